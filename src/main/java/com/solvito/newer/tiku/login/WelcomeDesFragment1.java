/*
 * Builds the first guide page: it inflates the layout, sets the icon and content images, and
 * starts the icon's frame animation as soon as the view is created.
 */
package com.solvito.newer.tiku.login;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvito.shuiwu.R;

public class WelcomeDesFragment1 extends Fragment {
	
	private ImageView Im_icon,Im_content;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_wel_des_fragment1, null);
		Im_icon = (ImageView) view.findViewById(R.id.Im_icon);
		Im_content = (ImageView) view.findViewById(R.id.Im_content);
		Im_icon.setImageResource(R.drawable.new_wel_one_loading);
		Im_content.setImageResource(R.drawable.new_wel_content_one);
		// The cast requires new_wel_one_loading to be an animation-list drawable; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable ad = (AnimationDrawable) Im_icon.getDrawable();  
		ad.start();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
