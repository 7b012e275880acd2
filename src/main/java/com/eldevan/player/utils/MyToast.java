/*
 * Shows a short toast centred on screen, using a view inflated from the my_toast layout with the
 * given text placed in its message TextView.
 */
package com.eldevan.player.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevan.player.R;

public class MyToast {
	public static void show(Context context,String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(text);
		Toast toast = new Toast(context);
		// Centred, with a y offset of 10 applied to that position.
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
