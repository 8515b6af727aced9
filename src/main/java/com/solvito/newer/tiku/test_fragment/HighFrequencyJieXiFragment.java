package com.solvito.newer.tiku.test_fragment;

/**
 * 高频数据, 解析 page (jiexifragment of HighFrequencyFragmentActivity): the same parts, looked at in
 * self-study (ExamType 28 高频考点 / 27 高频错题).
 */
public class HighFrequencyJieXiFragment extends HighFrequencySyncFragment {

	@Override
	protected boolean isJieXi() {
		// The same parts are listed, but a tap opens the analysis with ExamType 28 or 27.
		return true;
	}
}
