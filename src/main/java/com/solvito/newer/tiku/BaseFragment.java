package com.solvito.newer.tiku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.shuiwu.R;

/**
 * Base of the program's fragments. A subclass hands its view to setContentView in onCreateView and
 * returns super.onCreateView: a frame that also holds a loading view and an empty/retry view.
 * <p>
 * onFirstUserVisible runs the first time the fragment is seen (in a ViewPager: when its page is
 * selected; otherwise once its activity is created); onUserVisible each time it is seen again
 * (page selected again, shown again, or resumed while visible).
 */
public class BaseFragment extends Fragment {
	private View mContentView;
	private View mLoadingView;
	private View mEmptyView;
	private TextView mEmptyText;
	private Button mEmptyButton;
	private boolean mPrepared = false;
	/**
	 * Cleared by the first userVisible, so onFirstUserVisible runs at most once per fragment
	 * instance.
	 */
	private boolean mFirstVisible = true;
	/**
	 * The first onResume is skipped. onActivityCreated or setUserVisibleHint already reports that
	 * first appearance.
	 */
	private boolean mFirstResume = true;

	public void setContentView(View view) {
		mContentView = view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.new_fragment_base, container, false);
		mLoadingView = root.findViewById(R.id.base_fragment_loading);
		mEmptyView = root.findViewById(R.id.base_fragment_empty);
		mEmptyText = (TextView) root.findViewById(R.id.base_empty_text);
		mEmptyButton = (Button) root.findViewById(R.id.base_empty_button);
		if (mContentView != null) {
			// The same content view can come back when the view is created again, for example when
			// a ViewPager rebuilds the page. It must be detached from its old frame first, or
			// addView throws.
			if (mContentView.getParent() != null) {
				((ViewGroup) mContentView.getParent()).removeView(mContentView);
			}
			((FrameLayout) root.findViewById(R.id.base_fragment_content)).addView(mContentView);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPrepared = true;
		// This covers a fragment outside a ViewPager, whose visible hint is true by default.
		if (getUserVisibleHint()) {
			userVisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before onActivityCreated is ignored here. onActivityCreated picks it
		// up later through getUserVisibleHint.
		if (isVisibleToUser && mPrepared) {
			userVisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment counts as seen again only if its page is also the visible one.
		if (!hidden && mPrepared && getUserVisibleHint()) {
			userVisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFirstResume) {
			mFirstResume = false;
		} else if (!mFirstVisible && getUserVisibleHint() && !isHidden()) {
			onUserVisible();
		}
	}

	private void userVisible() {
		if (mFirstVisible) {
			mFirstVisible = false;
			onFirstUserVisible();
		} else {
			onUserVisible();
		}
	}

	/** The fragment is seen for the first time: load its data here. */
	public void onFirstUserVisible() {
	}

	/** The fragment is seen again. */
	public void onUserVisible() {
	}

	/** Loading view over the whole fragment (the content is hidden), or hides it. */
	public void showHideLoading(boolean show) {
		// Before onCreateView the views do not exist, so the call does nothing.
		if (mLoadingView == null) {
			return;
		}
		if (show) {
			mEmptyView.setVisibility(View.GONE);
			setContentVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
		} else {
			mLoadingView.setVisibility(View.GONE);
			// The empty view keeps precedence: the content is not revealed while the empty view is
			// showing.
			if (mEmptyView.getVisibility() != View.VISIBLE) {
				setContentVisibility(View.VISIBLE);
			}
		}
	}

	/** type 0: as showHideLoading(show); otherwise the content stays shown under the loading view. */
	public void showHideLoading(boolean show, int type) {
		showHideLoading(show);
		if (show && type != 0) {
			setContentVisibility(View.VISIBLE);
		}
	}

	/** Empty view with msg ("" = loading failed); with a listener it gets a retry button. */
	public void showHideEmpty(boolean show, String msg, OnFragmentClick click) {
		showHideEmpty(show, msg, "重新加载", click);
	}

	/** Empty view with msg and, with a listener, a button saying btnText. */
	public void showHideEmpty(boolean show, String msg, String btnText, final OnFragmentClick click) {
		if (mEmptyView == null) {
			return;
		}
		if (!show) {
			mEmptyView.setVisibility(View.GONE);
			return;
		}
		mLoadingView.setVisibility(View.GONE);
		setContentVisibility(View.GONE);
		// Only "" switches to the network-failure text. Any other message is shown as given.
		mEmptyText.setText("".equals(msg) ? "加载失败，请检查网络后重试" : msg);
		if (click == null) {
			mEmptyButton.setVisibility(View.GONE);
		} else {
			mEmptyButton.setVisibility(View.VISIBLE);
			mEmptyButton.setText(btnText);
			// The listener is replaced on every call, so only the latest click handler fires.
			mEmptyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click.onClick();
				}
			});
		}
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/** Shows (hiding the loading and empty views) or hides the content. */
	public void showContentView(boolean show) {
		if (mLoadingView == null) {
			return;
		}
		if (show) {
			mLoadingView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}
		setContentVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loading and empty views take the upper half of the screen, for a fragment taller than what
	 * is seen of it (the chapter lists in Study's sliding panel).
	 */
	public void setLoadingHeight() {
		if (mLoadingView == null) {
			return;
		}
		// For example, a 1920-pixel-high screen gives 960 pixels.
		int height = getResources().getDisplayMetrics().heightPixels / 2;
		// This changes the inflated layout params in place. requestLayout then applies the change.
		mLoadingView.getLayoutParams().height = height;
		mEmptyView.getLayoutParams().height = height;
		mLoadingView.requestLayout();
		mEmptyView.requestLayout();
	}

	private void setContentVisibility(int visibility) {
		if (mContentView != null) {
			mContentView.setVisibility(visibility);
		}
	}
}
