/*
 * Shows a province list and, once a province is tapped, that province's cities; tapping a city
 * stores the choice in ExamApplication and returns it to the caller. execute() loads the area JSON
 * on a worker thread, using the text cached in ExamApplication when there is any, and passes the
 * parsed provinces to mHanlder, which fills mProviceInfoList on the handler's thread. Both
 * adapters read the activity's lists directly, so the lists are changed in place and then
 * notifyDataSetChanged is called. mCheckProvinceId picks the highlighted province row, and
 * ExamApplication.getCityID() picks the checked city row.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorRelativeLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CityInfo;
import com.solvito.tiku.info.ProviceInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPhoneAreaActivity extends BaseActivity {
	private ListView mLvProvice;
	private MyDialog mMyDialog;
	private LayoutInflater mInflater;
	private List<ProviceInfo> mProviceInfoList;
	private ListView mLvCity;
	private List<CityInfo> mCityInfos;
	private CityAdapter mCityAdapter;
	private ProviceAdapter mProviceAdapter;
	/**
	 * Province from the most recent province tap. It is copied into ExamApplication only when a
	 * city is then tapped, so leaving without picking a city keeps the stored province unchanged.
	 */
	private int provinceID;
	private String province;
	/**
	 * ID of the province row drawn as checked. It starts at ExamApplication.getProvinceID() and
	 * then follows each province tap.
	 */
	private int mCheckProvinceId;
	/**
	 * msg.what codes the worker posts to mHanlder; they only need to differ from each other.
	 */
	private final int Success = 111;
	private final int Failed = 222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_select_area_phone);
		// Views must be found before initView attaches adapters to them. initView must also create
		// mMyDialog and the lists before execute shows the dialog and the worker posts results.
		findViewById();
		initView();
		execute();
		onListViewClick();
	}

	private void onListViewClick() {
		mLvProvice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLvCity.getVisibility() == View.GONE) {
					mLvCity.setVisibility(View.VISIBLE);
				}
				// mCityInfos is the same list CityAdapter reads, so it is refilled in place rather
				// than replaced.
				mCityInfos.clear();
				mCityInfos.addAll(mProviceInfoList.get(position).cityList);
				mCityAdapter.notifyDataSetChanged();
				provinceID = mProviceInfoList.get(position).ProvinceID;
				province = mProviceInfoList.get(position).Province;
				mCheckProvinceId = provinceID;
				// Redraws the province rows so the check moves to the tapped row, and so the rows
				// switch to background highlighting now that the city list is visible.
				mProviceAdapter.notifyDataSetChanged();
			}
		});

		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mCityInfos only has rows after a province tap, so provinceID and province are
				// already set when this runs.
				ExamApplication.setCityID(mCityInfos.get(position).CityID);
				ExamApplication.setCityName(mCityInfos.get(position).City);
				ExamApplication.setProvinceID(provinceID);
				ExamApplication.setProvince(province);
				mCityAdapter.notifyDataSetChanged();
				Intent intent = getIntent();
				// Example: province "A" and city "B" give the extra "A B". The province part is
				// read back from ExamApplication after being set just above.
				intent.putExtra("cityname", ExamApplication.getProvince() + " " + mCityInfos.get(position).City);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});
	}

	private void findViewById() {
		mLvProvice = (ListView) getContentView().findViewById(R.id.lv_provice);
		mLvCity = (ListView) getContentView().findViewById(R.id.lv_city);
	}

	private void initView() {
		mMyDialog = new MyDialog(SelectPhoneAreaActivity.this, R.style.dialog);
		mInflater = getLayoutInflater();

		mProviceInfoList = new ArrayList<ProviceInfo>();
		mCityInfos = new ArrayList<CityInfo>();
		mCityAdapter = new CityAdapter();
		mProviceAdapter = new ProviceAdapter();
		mLvProvice.setAdapter(mProviceAdapter);
		mLvCity.setAdapter(mCityAdapter);

		setTitle("选择报考地");
		mCheckProvinceId = ExamApplication.getProvinceID();
	}

	private void execute() {
		mMyDialog.setTextTip("正在获取考区");
		mMyDialog.show();
		// Download and parsing run off the main thread, and results reach the UI only through
		// mHanlder messages.
		Utils.executeTask(new Runnable() {
			private String getAreaList() {
				String url = getString(R.string.url_province_city_list);
				return url;
			}

			@Override
			public void run() {
				String url = getAreaList();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String downloadContent = ExamApplication.getPhoneAreaContent(); // 先获取缓存，首次获取则从网络下载
					boolean bCache = false;
					// bCache becomes true when nothing was cached, which means the text parsed
					// below came fresh from the network.
					if (downloadContent.equals("")) {
						bCache = true;
						downloadContent = httpDownload.getContent();
					}
					JSONObject jsonObject = new JSONObject(downloadContent);
					List<ProviceInfo> proviceInfoList = new ArrayList<ProviceInfo>();
					// Only MsgCode 1 is treated as valid. Any other code reports Failed.
					if (jsonObject.optInt("MsgCode") == 1) {
						// getJSONArray throws when AreaModels or a CityList is missing, which
						// lands in the catch and posts Failed; the opt getters fall back to
						// defaults instead of throwing.
						JSONArray jsonArray = jsonObject.getJSONArray("AreaModels");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonProvice = jsonArray.getJSONObject(i);
							ProviceInfo proviceInfo = new ProviceInfo();
							proviceInfo.Province = jsonProvice.optString("Province");
							proviceInfo.ProvinceID = jsonProvice.optInt("ProvinceID");

							JSONArray jsonArryCity = jsonProvice.getJSONArray("CityList");
							List<CityInfo> cityInfosList = new ArrayList<CityInfo>();
							for (int j = 0; j < jsonArryCity.length(); j++) {
								JSONObject jsonCity = jsonArryCity.getJSONObject(j);
								CityInfo cityInfo = new CityInfo();
								cityInfo.City = jsonCity.optString("City");
								cityInfo.CityID = jsonCity.optInt("CityID");
								cityInfosList.add(cityInfo);
							}
							proviceInfo.cityList = cityInfosList;
							proviceInfoList.add(proviceInfo);
						}
						Message msg = new Message();
						msg.what = Success;
						msg.obj = proviceInfoList;
						// The list is posted first and the raw text is cached afterwards, so only
						// content whose MsgCode is 1 is ever cached.
						mHanlder.sendMessage(msg);
						ExamApplication.setPhoneAreaContent(downloadContent);
					} else {
						mHanlder.sendEmptyMessage(Failed);
					}
					// When the list came from the cache, a second download runs to refresh the
					// cache for later visits. The new text replaces the cache only if its MsgCode
					// is 1, and the rows already shown are not updated.
					if (!bCache) {
						downloadContent = httpDownload.getContent();
						jsonObject = new JSONObject(downloadContent);
						if (jsonObject.optInt("MsgCode") == 1) {
							ExamApplication.setPhoneAreaContent(downloadContent);
						}
					}
				} catch (Exception e) {
					// Any network or JSON error ends here, so a Failed message still dismisses the
					// dialog.
					mHanlder.sendEmptyMessage(Failed);
					e.printStackTrace();
					Log.v("Exam8Exception", "exception = " + e.toString());
				}

			}
		});
	}
	
	/**
	 * Rows for mProviceInfoList; item IDs are ProvinceID values rather than positions.
	 */
	class ProviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProviceInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProviceInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mProviceInfoList.get(position).ProvinceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set the check mark's visibility and the
			// text color to overwrite the previous row's state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem, null);
			}
			ColorRelativeLayout re = (ColorRelativeLayout) convertView.findViewById(R.id.re_main);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_select);
			ColorTextView textView = (ColorTextView) convertView.findViewById(R.id.tv_select);
			ProviceInfo proviceInfo = mProviceInfoList.get(position);
			textView.setText(proviceInfo.Province);
			if (proviceInfo.ProvinceID == mCheckProvinceId) {
				imageView.setVisibility(View.VISIBLE);
				textView.setColorResource(R.attr.new_wenzi_cheng);
			} else {
				imageView.setVisibility(View.GONE);
				textView.setColorResource(R.attr.new_wenzi_shen);

			}

			// Once the city list is visible, no province row shows a check mark; the checked
			// province is marked by its background instead.
			if (mLvCity.getVisibility() == View.VISIBLE) {
				imageView.setVisibility(View.GONE);
				if (proviceInfo.ProvinceID == mCheckProvinceId) {
					re.setBackgroundResource(R.attr.new_wenzi_qian);
				} else {
					re.setBackgroundResource(R.attr.new_color1_selector);
				}
			}
			return convertView;
		}

	}
	/**
	 * Rows for mCityInfos, with positions as item IDs. The checked row is the one whose CityID
	 * equals ExamApplication.getCityID().
	 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCityInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem, null);
			}
			CityInfo cityInfo = mCityInfos.get(position);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.re_main);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_select);
			ColorTextView textView = (ColorTextView) convertView.findViewById(R.id.tv_select);
			textView.setText(cityInfo.City);
			if (cityInfo.CityID == ExamApplication.getCityID()) {
				imageView.setVisibility(View.VISIBLE);
				textView.setColorResource(R.attr.new_wenzi_cheng);
			} else {
				imageView.setVisibility(View.GONE);
				textView.setColorResource(R.attr.new_wenzi_shen);
			}
			return convertView;
		}

	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds the activity, normally the main
	 * thread, so handleMessage can update views posted from the worker.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				@SuppressWarnings("unchecked")
				List<ProviceInfo> listProvice = (List<ProviceInfo>) msg.obj;
				// An empty province list is treated like a failure: a toast shows and the current
				// rows stay as they are.
				if (listProvice == null || listProvice.size() == 0) {
					MyToast.show(SelectPhoneAreaActivity.this, "省级列表加载失败", 0);
				} else {
					mProviceInfoList.clear();
					mProviceInfoList.addAll(listProvice);
					mProviceAdapter.notifyDataSetChanged();
				}
				break;
			case Failed:
				mMyDialog.dismiss();
				MyToast.show(SelectPhoneAreaActivity.this, "省级列表加载失败", 0);
				break;
			}
		}
	};
}
