/*
 * Shows short, centered toast messages through one shared Toast. The Toast is reused, so a new
 * message replaces the visible text instead of stacking another toast.
 */
package com.lanvitix.echo.echo.utils;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvitix.echo.echo.base.BaseApplication;

public class CustomToast {

	private static Toast mToast;
	private static Handler mHandler = new Handler();

	private static Runnable cancelToastTask = new Runnable(){
		public void run(){
			mToast.cancel();
		}
	};

	public static void showToast(String msg){
		// Drops any pending cancel before showing, so a cancel queued for an earlier message does
		// not hide this one.
		mHandler.removeCallbacks(cancelToastTask);
		if(mToast!=null){
			mToast.setText(msg);
		}else{
			mToast = Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_SHORT);
			// Only the call that first creates the Toast schedules this cancel, 1000 ms after it
			// is posted.
			mHandler.postDelayed(cancelToastTask, 1000);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
}
