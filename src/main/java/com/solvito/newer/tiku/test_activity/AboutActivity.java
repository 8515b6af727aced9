/*
 * Shows an about screen with contact text from resources, a QQ group number that is cached in
 * shared preferences and refreshed from a server, the app version, and an update status from the
 * Umeng update agent. onCreate binds the views, fills in cached and resource text, then starts the
 * QQ lookup, an update check and a server check that may tag this device for push. The two worker
 * tasks return their results to the main thread, the QQ result through mHandler and the push
 * tagging through runOnUiThread. Clicking the version row runs the update check again and can show
 * a dialog, and the other buttons open feedback, the market listing or a web page.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	
	private TextView mTextQQ;
	private TextView mBtnVersion;

	private Button mBtnComment;
	private Button mBtnFeed;
	private Button mBtnChanQuan;
	private RelativeLayout mLinUpdateVisiton;
	private TextView mVersionState;
	
	/**
	 * The what code that QQGroupRunnable puts on its message and that mHandler matches; messages
	 * with any other code are ignored.
	 */
	private final int Sucess = 273;
	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * mTextQQ. It caches the number under QQ_Group before showing it, so initView can show it at
	 * once on the next visit even if that later request fails.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Sucess:
				String strQQ = msg.obj.toString();
				MySharedPreferences.getMySharedPreferences(AboutActivity.this).setValue("QQ_Group",strQQ);
				mTextQQ.setText("QQ交流群："+strQQ);
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_about);
		setTitle("关于");
		findViewById();
		initView();
		initData();
		checkUpdate();
		setJpushTag();
	}
	
	/**检测更新*/
	private void checkUpdate() {
		// This listener only changes the status label: code 0 or 1 picks its text, and any other
		// code leaves the label as laid out.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					mVersionState.setText("升级新版本");
					break;

				case 1: // has no update
					mVersionState.setText("已是最新版本");
					break;

				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * 设置tag
	 */
	private void setJpushTag() {
		// The registered mobile number fills the placeholder in the resource URL format.
		String url = String.format(getString(R.string.url_jpush_name),ExamApplication.getRegMobile());
		Log.v("JpushTag","url = "+url);
			// The network call runs on a new thread. Any failure, including a reply that is not
			// JSON, is caught and only printed, so no tag is set.
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						HttpDownload httpDownload = new HttpDownload(url);
						String httpContent = httpDownload.getContent();
						JSONObject jsonObject = new JSONObject(httpContent);
						Log.v("JpushTag","httpContent = "+httpContent);
						// Both MsgCode and Exist must be 1. optInt gives 0 for a missing key, so a
						// partial reply does nothing.
						if(jsonObject.optInt("MsgCode") == 1 && jsonObject.optInt("Exist")  == 1){
							runOnUiThread(new Runnable() {
								
								
								@Override
								public void run() {
									// Only a tag set is passed, holding one fixed tag, and the
									// result code from the callback is only logged.
									Set<String> tagSet = new LinkedHashSet<String>();  
									tagSet.add("白名单");
									
									JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet,new TagAliasCallback() {
										
										@Override
										public void gotResult(int arg0, String arg1, Set<String> arg2) {
											Log.v("JpushTag","arg0 = "+arg0);
										}
									});
									
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
	}
	
	/**
	 * Must run after setContentLayout, because it looks up views in that layout. The handler and
	 * initView both depend on mTextQQ being set here.
	 */
	private void findViewById(){
		mTextQQ = (TextView) findViewById(R.id.text_QQ);
		mBtnVersion = (TextView) findViewById(R.id.btn_version);
		
		mBtnComment = (Button) findViewById(R.id.btn_goodcomment);
		mBtnFeed = (Button) findViewById(R.id.btn_feekback);
		mBtnChanQuan = (Button) findViewById(R.id.btn_chanquan);
		mLinUpdateVisiton = (RelativeLayout) findViewById(R.id.lin_update_visiton);
		mVersionState = (TextView) findViewById(R.id.version_state);
		
		// Shows the version code, not the version name.
		mBtnVersion.setText("版本v"+Utils.getVersionCode(this));
		
		mLinUpdateVisiton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AboutActivity.this,"V3_mBtnVersion");
				onClickVersion();
			}
		});
		
		
		mBtnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(AboutActivity.this,"V3_mBtnComment");
				onClickAppGood();
			}
		});
		
		mBtnFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(AboutActivity.this,"V3_mBtnFeed");
				Intent intent = new Intent(AboutActivity.this,SuggestionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		
		mBtnChanQuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	/**
	 * The resource strings are parsed as HTML before they are shown, so their markup renders.
	 */
	private void initView() {
		((TextView)findViewById(R.id.text_phone_number)).setText(Html.fromHtml(getResources().getString(R.string.about_tel)));
		((TextView)findViewById(R.id.text_netpage)).setText(Html.fromHtml(getResources().getString(R.string.about_netpage)));
		((TextView)findViewById(R.id.text_weibo)).setText(Html.fromHtml(getResources().getString(R.string.about_weibo)));
		
		// An empty default means nothing is cached yet, and the layout's own text stays until the
		// server answers.
		String strQQGroup = MySharedPreferences.getMySharedPreferences(this).getValue("QQ_Group", "");
		if (!strQQGroup.equals("")) {
			mTextQQ.setText("QQ交流群："+strQQGroup);
		}
	}
	
	private void initData() {
		// Hands the lookup to Utils.executeTask. Its result reaches the screen only through
		// mHandler.
		Utils.executeTask(new QQGroupRunnable());
	}
	
	class QQGroupRunnable implements Runnable{

		public QQGroupRunnable() {
		}

		@Override
		public void run() {
			// The secure code is built from the fixed name GetArticleList and is appended to the
			// end of the URL.
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQQURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				String content = download.getContent();
				JSONObject json = new JSONObject(content);
				// The fields must sit inside GetFeedBackContactResult. getJSONObject throws when
				// that key is absent, and the catch below absorbs it.
				json = json.getJSONObject("GetFeedBackContactResult");
				String S = json.optString("S");
				// optString gives an empty string when S is missing, so only an explicit "1" posts
				// the message.
				if (S.equals("1")) {
					Message msg = new Message();
					msg.what = Sucess;
					msg.obj = json.optString("QQ");
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Formats the resource URL with the subject parent, then appends md5 directly with no
		 * separator.
		 */
		private String getQQURL(String md5) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(getString(R.string.url_feed_backcontact),VersionConfig.getSubjectParent()));
			sb.append(md5);
			return sb.toString();
		}
	}
	
	/**
	 * Opens a fixed web page through a generic VIEW intent, using the same slide animation as the
	 * feedback screen.
	 */
	public void openNetPage(View v){
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");  
		Uri content_url =  Uri.parse("http://examplesite.example");  
		intent.setData(content_url);  
		startActivity(intent);  
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
	
	/**
	 * Same as openNetPage, but for a fixed Weibo page.
	 */
	public void openWeibo(View v){
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");  
		Uri content_url =  Uri.parse("http://weibo.com/exampleaccount");  
		intent.setData(content_url);  
		startActivity(intent);  
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	public void yingyong(View v){
		IntentUtil.startRecommendActivity(this);
	}

	/**
	 * Drops the wifi-only limit so the check runs on any network. Auto popup is turned off so the
	 * listener decides what to show: code 0 opens the update dialog, 1 and 3 show the
	 * latest-version toast, and 2 shows the no-wifi toast.
	 */
	private void onClickVersion() {
		MyToast.show(this, "正在检查版本", 0);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		UmengUpdateAgent.setUpdateAutoPopup(false); // 设置不为自动更新，确保下面的这个函数能够弹出对话框
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
					break;
				case 1: // has no update
					MyToast.show(AboutActivity.this, "已是最新版本", 0);
					break;
				case 2: // none wifi
					MyToast.show(AboutActivity.this, "没有wifi连接， 只在wifi下更新", 0);
					break;
				case 3: // time out
					MyToast.show(AboutActivity.this, "已是最新版本", 0);
					break;
				}
			}
		});
	}

	/**
	 * Builds a market scheme URI from this app's own package name so a store app opens its
	 * listing. FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
	 */
	private void onClickAppGood() {

		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
}
