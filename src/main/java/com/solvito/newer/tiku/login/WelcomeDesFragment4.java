/*
 * Builds the fourth guide page by inflating the layout shared with page 1 and setting its icon and
 * content images to the page-four drawables; it keeps no state and reads no arguments.
 */
package com.solvito.newer.tiku.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvito.shuiwu.R;

/**
 * Guide page 4: an icon and a picture, laid out like page 1.
 */
public class WelcomeDesFragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework adds the returned view to container.
		View view = inflater.inflate(R.layout.new_wel_des_fragment1, null);
		((ImageView) view.findViewById(R.id.Im_icon)).setImageResource(R.drawable.new_wel_icon_four);
		((ImageView) view.findViewById(R.id.Im_content)).setImageResource(R.drawable.new_wel_content_four);
		return view;
	}
}
