/*
 * Searches the questions of the current subject on top of BaseListActivity. The search button
 * stores the trimmed text in mKeyword and calls reload(). getUrl puts the subject, the URL-encoded
 * keyword and the page number into url_search, and parse takes both the rows and the total page
 * count from SearchSubjectInfoParser. Each row shows the question rendered from HTML with its
 * paper name and number, and a tap opens a dialog with the question as plain text.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.SearchSubjectInfo;
import com.solvito.tiku.json.SearchSubjectInfoParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 搜题: questions of the current subject that contain the words typed (url_search, 20 a page);
 * a tap shows the whole question.
 */
public class SearchSubjectActivity extends BaseListActivity<SearchSubjectInfo> {
	private EditText mEtSearch;
	/**
	 * Set on every press of the search button, before the empty check, and read by getUrl for each
	 * page requested.
	 */
	private String mKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("搜题");
		mEtSearch = (EditText) findViewById(R.id.et_search);
		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeyword = mEtSearch.getText().toString().trim();
				// Blank input shows a toast and does not call reload().
				if (mKeyword.length() == 0) {
					MyToast.show(SearchSubjectActivity.this, "请输入要搜索的内容", Toast.LENGTH_SHORT);
					return;
				}
				MobclickAgent.onEvent(SearchSubjectActivity.this, "V3_SearchSubject");
				// The soft keyboard is hidden before reloading, so the list is not covered by it.
				Utils.hideSoftInputFromWindow(SearchSubjectActivity.this);
				reload();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_activity_search_subject;
	}

	@Override
	protected String getUrl(int page) {
		try {
			// URLEncoder with UTF-8 writes spaces as + and other characters outside the safe set
			// as percent bytes, so a b becomes a+b.
			return String.format(getString(R.string.url_search), ExamApplication.getSubjectID(),
					URLEncoder.encode(mKeyword, "UTF-8"), page);
		} catch (Exception e) {
			// UTF-8 is always supported, so the checked exception is rethrown unchecked and getUrl
			// keeps the base signature.
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<SearchSubjectInfo> parse(String content) throws Exception {
		HashMap<String, Object> map = new SearchSubjectInfoParser().parser(content);
		// A reply the parser cannot read, or one without SearchInfoList, returns null.
		if (map == null || map.get("SearchInfoList") == null) {
			return null;
		}
		// The base class's mPageCount is taken from TotalPageCount; this cast throws if that entry
		// is missing or is not an Integer.
		mPageCount = (Integer) map.get("TotalPageCount");
		return (List<SearchSubjectInfo>) map.get("SearchInfoList");
	}

	@Override
	protected void bindRow(RowHolder holder, SearchSubjectInfo item) {
		// The question is stored as HTML, so it is rendered through Html.fromHtml rather than
		// shown as raw markup.
		holder.title.setText(Html.fromHtml(item.getQuestionContent()));
		holder.content.setText(item.getPaperName() + " 第" + item.getOrderNumber() + "题");
		holder.time.setVisibility(View.GONE);
	}

	@Override
	protected String getEmptyText() {
		return "没有找到相关的题目";
	}

	@Override
	protected void onRowClick(SearchSubjectInfo item) {
		// The dialog gets the question flattened to plain text and the same paper and number line
		// that the row shows, with a single 知道了 button.
		new DialogUtils(this, 1, Html.fromHtml(item.getQuestionContent()).toString(),
				item.getPaperName() + " 第" + item.getOrderNumber() + "题", new String[] { "知道了", "" }, true,
				new OnDialogListener());
	}
}
