package com.briladex.self.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.briladex.pet7.R;

/**
 * The BACK key's exit path on Android: a dialog whose button quits the game. BACK or a tap
 * outside closes it and play goes on.
 */
public class AppActivity
{
	static Activity activity;

	public static void init (Activity activity)
	{
		AppActivity.activity = activity;
	}

	public static void existByThread ()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				final Dialog dialog = new Dialog(activity, R.style.exit_dialog_style);
				dialog.setContentView(R.layout.exitdialog);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						dialog.dismiss();
						activity.finish();
					}
				});
				dialog.show();
			}
		});
	}
}
