/*
 * Edits the shared list of daily reminders and writes it to preferences after every change. mList
 * is the same object as ExamApplication.listAlarm, so adds, removals and flag flips made here
 * change that shared list directly. Adding, tapping a time, deleting, switching mode and ticking
 * the box all end in save, unless a picked time is refused. save serializes the list under the
 * "alarm" key and then refreshes the view. pickTime serves both adding and editing, and refuses a
 * time another reminder already uses.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 学习提醒: the daily reminders AlarmReceiver rings (ExamApplication.listAlarm, kept in prefs
 * "alarm" as "H:M:isAlarm:state,..."). Add from the title button, tap a time to change it, long
 * press to delete; each one can be switched off and set to ring or vibrate.
 */
public class AlarmListActivity extends BaseActivity {
	private ListView mLvAlarm;
	private TextView mTvEmpty;
	private AlarmAdapter mAdapter = new AlarmAdapter();
	/**
	 * A reference to ExamApplication.listAlarm, not a copy.
	 */
	private List<TimerAlarm> mList = ExamApplication.listAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_alarm_list);
		setTitle("学习提醒");
		mLvAlarm = (ListView) findViewById(R.id.lv_alarm);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mLvAlarm.setAdapter(mAdapter);
		mLvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickTime(mList.get(position));
			}
		});
		mLvAlarm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Deletion waits for the dialog's right button; the position captured at the long
				// press is the one removed.
				new DialogUtils(AlarmListActivity.this, 2, "删除这个提醒？", new String[] { "取消", "删除" }, true,
						new OnDialogListener() {
							@Override
							public void onRightButton() {
								mList.remove(position);
								save();
							}
						});
				return true;
			}
		});
		getbtn_right().setText("添加");
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an analytics event before the picker opens.
				MobclickAgent.onEvent(AlarmListActivity.this, "V3_AlarmAdd");
				pickTime(null);
			}
		});
		refresh();
	}

	/** Asks a time for a new reminder (alarm null) or for the given one. */
	private void pickTime(final TimerAlarm alarm) {
		// A new reminder starts the picker at 22:30; an existing one starts at its own time.
		int hour = alarm == null ? 22 : alarm.Hour;
		int minute = alarm == null ? 30 : alarm.Minute;
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				for (TimerAlarm t : mList) {
					// The reminder being edited is skipped, so keeping its own time is allowed;
					// any other reminder at the same hour and minute blocks the change with a
					// toast and nothing is saved.
					if (t != alarm && t.Hour == hourOfDay && t.Minute == minuteOfHour) {
						MyToast.show(AlarmListActivity.this, "该时间已有提醒", Toast.LENGTH_SHORT);
						return;
					}
				}
				TimerAlarm t = alarm;
				// A new reminder starts switched on and in ring mode, and is appended only after
				// the time passed the duplicate check.
				if (t == null) {
					t = new TimerAlarm();
					t.isAlarm = true;
					t.state = true;
					mList.add(t);
				}
				t.Hour = hourOfDay;
				t.Minute = minuteOfHour;
				save();
			}
		}, hour, minute, true).show();
	}

	/** Writes the list to prefs "alarm" and shows it again. */
	private void save() {
		// Each reminder is written as Hour:Minute:isAlarm:state, joined by commas, without zero
		// padding; e.g. 7:05, on and vibrating gives "7:5:true:false", and an empty list writes an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mList.size(); i++) {
			TimerAlarm t = mList.get(i);
			if (i > 0) {
				sb.append(",");
			}
			sb.append(t.Hour).append(":").append(t.Minute).append(":").append(t.isAlarm).append(":").append(t.state);
		}
		MySharedPreferences.getMySharedPreferences(this).setValue("alarm", sb.toString());
		refresh();
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
		mTvEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	class AlarmAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_item_alarm, null);
			}
			final TimerAlarm t = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(String.format("%02d:%02d", t.Hour, t.Minute));
			TextView tvMode = (TextView) convertView.findViewById(R.id.tv_mode);
			// state true means ring (响铃), false means vibrate (振动).
			tvMode.setText(t.state ? "响铃" : "振动");
			tvMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					t.state = !t.state;
					save();
				}
			});
			CheckBox cbAlarm = (CheckBox) convertView.findViewById(R.id.cb_alarm);
			// Clearing the checked-change listener first means setChecked on a recycled row calls
			// no listener.
			cbAlarm.setOnCheckedChangeListener(null);
			cbAlarm.setChecked(t.isAlarm);
			// A click flips the reminder's own flag and saves; refresh then redraws the box from
			// that flag.
			cbAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					t.isAlarm = !t.isAlarm;
					save();
				}
			});
			return convertView;
		}
	}
}
