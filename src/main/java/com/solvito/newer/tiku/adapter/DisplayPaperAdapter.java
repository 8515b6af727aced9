/*
 * Shows one DisplayPapersView page per question item in a ViewPager. Each page is given the shared
 * map, the whole item list and its own item. Live pages are tracked by position in soft
 * references, added on instantiate and dropped on destroy. The refresh methods therefore reach
 * only pages that exist and have not been garbage collected.
 */
package com.solvito.newer.tiku.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.newer.tiku.view.DisplayPapersView;
import com.solvito.tiku.info.PaperXiaoTiInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayPaperAdapter extends PagerAdapter 
{
	/**
	 * paperXiaoTiInfoList and mPaperXiaoTiInfoList hold the same list given to the constructor.
	 */
	private List<PaperXiaoTiInfo> paperXiaoTiInfoList;
	private Activity mActivity;
	/**
	 * Passed unchanged to every page's initview.
	 */
	private HashMap<String, Object> hashMap;
	private  List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	private List<DisplayPapersView> mDisPlayPapersViewList;
	private HashMap<Integer, SoftReference<DisplayPapersView>> hashViews = null;

	public DisplayPaperAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList, HashMap<String, Object> hashMap,Activity mActivity)
	{
		super();
		this.mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		this.mActivity = mActivity;
		this.mDisPlayPapersViewList = new ArrayList<DisplayPapersView>();
		this.hashMap = hashMap;
		this.paperXiaoTiInfoList = paperXiaoTiInfoList;

		hashViews = new HashMap<Integer, SoftReference<DisplayPapersView>>();
	}

	@Override
	public int getCount() 
	{
		return mPaperXiaoTiInfoList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		if (view == object) 
			return true;
		else 
			return false;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		DisplayPapersView displayView = new DisplayPapersView(mActivity);
		container.addView(displayView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		displayView.initview(hashMap, mPaperXiaoTiInfoList,mPaperXiaoTiInfoList.get(position));
		// Recorded so the refresh calls can find this page later. The soft reference lets the view
		// be collected without this map holding it.
		hashViews.put(position, new SoftReference<DisplayPapersView>(displayView));
		return displayView;
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Drops the entry so refreshes stop reaching a page the pager has removed.
		hashViews.remove(position);
		container.removeView((View) object);
	}

	//刷新
	public void refreshDisplayPapersView(int position)
	{
		 // The position argument is not used: every tracked page whose view is still reachable
		 // gets refreshModeUI.
		 Iterator<Map.Entry<Integer, SoftReference<DisplayPapersView>>> entryKeyIterator = hashViews.entrySet().iterator();
		 while (entryKeyIterator.hasNext()) 
		 {
			 Map.Entry<Integer, SoftReference<DisplayPapersView>> e = entryKeyIterator.next();
			 DisplayPapersView nowView;
			 SoftReference<DisplayPapersView> value = e.getValue();
			 if(value!=null)
			 {
				 nowView = value.get();
				 if(nowView!=null)
					 nowView.refreshModeUI();
			 	
			 }

		 }

	
	}
	

	public void refreshAnserCartView(int position)
	{
	try
	{
	
		 // If no page is tracked at this position, get returns null. The exception from
		 // dereferencing it is caught below, so the call then only prints a stack trace.
		 DisplayPapersView nowView = hashViews.get(position).get();
		
		if(nowView!=null)	
		nowView.refrshAnserCart();
	}
	catch(Exception e)
	{
		
		e.printStackTrace();
	}
	}

}
