/*
 * Shows one of two stacked fragment containers, a sync (刷题) view and an analysis (解析) view, and
 * lets the user switch between them from a popup opened by the title bar's right button. The
 * chosen mode is saved under "GAOPIN_Index", so the next visit opens the same view, and the popup
 * is told the restored index. A tip image appears only on the first visit, tracked by a boolean
 * preference. Umeng session tracking follows onResume and onPause, and activity results are passed
 * on to the fragments.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.inter.OnPopupListener;
import com.solvito.newer.tiku.tools.PopupWindowUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.MySharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HighFrequencyFragmentActivity extends BaseFragmentActivity {

	private View mTitleLayout;
	private View mSyncFragment;
	private View mJieXiFragment;
	private ImageView mTipSyncBookIm;
	private PopupWindowUtils mPopupWindowUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_hightfragment_frequency);
		findViewById();
		setTitle("高频数据");

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void findViewById() {
		mTipSyncBookIm = (ImageView) getContentView().findViewById(R.id.tip_sync_book_im);
		mTitleLayout = getContentView().findViewById(R.id.title_layout);
		mSyncFragment = getContentView().findViewById(R.id.syncfragment);
		mJieXiFragment = getContentView().findViewById(R.id.jiexifragment);
		//是否进入过，进入过就不再显示提示图
		MySharedPreferences mMySharedPreferences = MySharedPreferences.getMySharedPreferences(getApplicationContext());
		// The default of true makes the tip show on the very first visit; the flag is written
		// false straight away, so the tip never returns on later visits even if it is never
		// tapped.
		boolean mIs_Special_First = mMySharedPreferences.getbooleanValue("Is_Sepecial_First",true);
		if(mIs_Special_First){
			mTipSyncBookIm.setVisibility(View.VISIBLE);
			mMySharedPreferences.setbooleanValue("Is_Sepecial_First", false);
		}
		// Tapping the tip hides it for the rest of this visit.
		mTipSyncBookIm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipSyncBookIm.setVisibility(View.GONE);
			}
		});
		
		// The default is 2. 0 (stored by onShuaTi) selects the sync view, and any other value
		// selects the analysis view.
		int mCurrent_Index = MySharedPreferences.getMySharedPreferences(HighFrequencyFragmentActivity.this).getIntValue("GAOPIN_Index", 2);
		if (mCurrent_Index == 0) {
		    selectShuaTi();
		} else {
		    selectJieXi();
		}

		// Each popup choice switches the visible container and saves 0 or 2, so the view picked
		// here is the one restored on the next onCreate.
		mPopupWindowUtils = new PopupWindowUtils(HighFrequencyFragmentActivity.this, 
		    new OnPopupListener() {
		    	@Override
			public void onShuaTi() {
			    super.onShuaTi();
			    selectShuaTi();
			    MySharedPreferences.getMySharedPreferences(HighFrequencyFragmentActivity.this).setIntValue("GAOPIN_Index", 0);
			}
		    	@Override
			public void onJieXi() {
			    super.onJieXi();
			    selectJieXi();
			    MySharedPreferences.getMySharedPreferences(HighFrequencyFragmentActivity.this).setIntValue("GAOPIN_Index", 2);
			}
		});
		mPopupWindowUtils.GonePattern(1);
		// Passing the restored index keeps the popup's marked mode in step with the container
		// shown by the branch above.
		mPopupWindowUtils.RefreshState(mCurrent_Index);
		
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setText("模式");
		getbtn_right().setDrawRight(R.attr.new_arrow_down);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    MobclickAgent.onEvent(HighFrequencyFragmentActivity.this, "V3_HighFrequencyFragmentActivity_model");
			    // The same button both opens and closes the popup.
			    if (mPopupWindowUtils.isShowing()) {
				mPopupWindowUtils.dismiss();
			    } else {
				mPopupWindowUtils.PopupWindowShow(getbtn_right());
			    }
			}
		});
	}
	/**
	 * selectJieXi and selectShuaTi always leave exactly one of the two containers visible.
	 */
	protected void selectJieXi() {
	    mSyncFragment.setVisibility(View.GONE);
	    mJieXiFragment.setVisibility(View.VISIBLE);
	}
	
	protected void selectShuaTi() {
	    mSyncFragment.setVisibility(View.VISIBLE);
	    mJieXiFragment.setVisibility(View.GONE);
	}

	// Forwards results to every attached fragment
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Only fragments managed directly by this activity's manager get the result; fragments
		// nested inside them are not reached by this loop.
		final List<Fragment> fragmentList = fragmentManager.getFragments();
		for (int i = 0; i < fragmentList.size(); i++) {
				Fragment fragment = fragmentList.get(i);
				fragment.onActivityResult(requestCode, resultCode, data);
			}

		}


}
