package com.solvito.tiku.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.shuiwu.R;

/**
 * A short toast in the app's own rounded box, shown in the middle of the screen.
 */
public class CustomToast {

	public static void show(Context context, String text) {
		// Without a context no toast is shown, and nothing is thrown.
		if (context == null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.view_custom_toast, null);
		((TextView) view.findViewById(R.id.tv_toast)).setText(text);
		// The application context keeps the toast from holding on to the calling activity.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
