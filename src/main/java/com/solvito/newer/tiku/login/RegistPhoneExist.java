/*
 * Lets a user whose phone number is already registered bind it and then finish signing in. The
 * bind button shows a progress dialog and runs BindingRunable on a worker, which posts the
 * registration mobile and its context and hands the server's MsgCode to mHandler. A code of 1
 * makes the handler start postUserMsgRunnable, which posts area, city, chosen subjects and subject
 * level. Only when that second post also returns 1 is the app marked logged in and the main screen
 * opened; any other outcome dismisses the dialog and shows a failure toast.
 */
package com.solvito.newer.tiku.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机号存在 -以手机号登陆后 还没有绑定手机号
 */
public class RegistPhoneExist extends BaseActivity implements View.OnClickListener {

	private ImageView mImageUserHead;
	private TextView mUserName;
	private Button mBtnDinding;
	private MyDialog mMyDialog;
	
	/**
	 * Built once in initView and shown by onBackPressed instead of the default back behaviour.
	 */
	private BangdingBackDialog mBangdingBackDialog;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, normally the main thread; both runnables post here from workers, so dialogs,
	 * toasts and navigation run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The bind succeeded; the progress dialog is deliberately left showing while the
			// profile upload runs as the second step.
			case 1:
				
				Utils.executeTask(new postUserMsgRunnable());
				
				break;
			
			// Usable as a case label because the field is final with a constant initializer;
			// reached only when postUserMsgRunnable gets MsgCode 1.
			case UpdateUserInfoSuccess:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(RegistPhoneExist.this);
				
				break;
				
			// Takes the -1 sent on exceptions and any other MsgCode from either request, e.g. a
			// bind reply of 0.
			default:
				mMyDialog.dismiss();
				MyToast.show(RegistPhoneExist.this, "手机号绑定失败!", Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	
	/**
	 * Has to differ from 1, which the handler already treats as a successful bind.
	 */
	private final int UpdateUserInfoSuccess = 273;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_regist_phone_exist);
		findViewById();
		initView();
	}

	private void findViewById() {
		mBtnDinding = (Button) getContentView().findViewById(R.id.btn_binding);
		mImageUserHead = (ImageView) getContentView().findViewById(R.id.image_user_head);
		mUserName = (TextView) getContentView().findViewById(R.id.userName);
		
	}

	private void initView() {
		mBtnDinding.setOnClickListener(this);
		mBangdingBackDialog = new BangdingBackDialog(this, R.style.dialog);
		mMyDialog = new MyDialog(RegistPhoneExist.this, R.style.dialog);
		mMyDialog.setTextTip("正在绑定");
		mUserName.setText(ExamApplication.getAccountInfo().userName);
		ExamApplication.imageLoader.displayImage(ExamApplication.getPortrait(), mImageUserHead,Utils.optionshead);
		setTitle("立即登录");
	};

	/**
	 * Confirms leaving the binding step: the positive button finishes the whole activity, cancel
	 * only closes the dialog and keeps the user here.
	 */
	class BangdingBackDialog extends Dialog implements View.OnClickListener {
		private TextView btnPositive ;
		private TextView btnCancel ;

		public BangdingBackDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_banding_back_dialog);
			// The user must pick one of the two buttons; tapping outside does nothing.
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById() {
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnCancel = (TextView) findViewById(R.id.btn_cancel);
			btnPositive.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				MyToast.show(RegistPhoneExist.this, "重新注册", Toast.LENGTH_SHORT);
				RegistPhoneExist.this.finish();
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_binding:
			onBtnBinding();
			break;
		default:
			break;
		}
		
	}

	/**
	 * super is not called, so back never closes the screen directly; leaving happens only through
	 * the dialog's positive button.
	 */
	@Override
	public void onBackPressed() {
		mBangdingBackDialog.show();
	}
	
	private void onBtnBinding(){
		mMyDialog.show();
		Utils.executeTask(new BindingRunable());
	}
	
	/**
	 * The JSON reply's MsgCode becomes the handler's message code as is; optInt yields 0 when the
	 * field is missing, which falls to the failure branch.
	 */
	class BindingRunable implements  Runnable{
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> RegMobileMap = new HashMap<String, String>();
			RegMobileMap.put("key", "Mobile");
			RegMobileMap.put("value", ExamApplication.getRegMobile());
			HashMap<String, String> MobileContextMap = new HashMap<String, String>();
			MobileContextMap.put("key", "MobileContext");
			MobileContextMap.put("value", ExamApplication.getMobileContext());
			maPlist.add(RegMobileMap);
			maPlist.add(MobileContextMap);
			try {
				String result = HttpUtil.post(getString(R.string.url_bindding_phone),maPlist);
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode"));
			} catch (Exception e) {
				e.printStackTrace();
				// Network or JSON errors send -1 so the dialog is still dismissed.
				mHandler.sendEmptyMessage(-1);
			}
		}
	}
	
	
	/**
	 * Second step after binding; MsgCode 1 maps to UpdateUserInfoSuccess, anything else, including
	 * exceptions, to -1.
	 */
	class postUserMsgRunnable implements Runnable {
		public postUserMsgRunnable() {
		}
		@Override
		public void run() {
			Message msg = new Message();
			// Comma-joins the subject IDs with no trailing comma: IDs 3, 7 and 9 give "3,7,9"; a
			// null or empty list sends "".
			String examSubjects = "";
			List<ExamSubject> slidingMenuEaxmList = StaticMemberUtils.geSlidingMenuExamList();
			if (slidingMenuEaxmList != null) {
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {
					ExamSubject slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					examSubjects = examSubjects + slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects = examSubjects + ",";
					}
				}
			}
			int EnterAreaId = ExamApplication.getProvinceID();
			int CityID = ExamApplication.getCityID();
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId + "");
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");
			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects + "");
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level + "");
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws when MsgCode is absent, and the catch turns that into -1.
				int resultCode = jsonObject.getInt("MsgCode");
				if (resultCode == 1) {
					mHandler.sendEmptyMessage(UpdateUserInfoSuccess);
				}else{
					mHandler.sendEmptyMessage(-1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}

	}

	

}
