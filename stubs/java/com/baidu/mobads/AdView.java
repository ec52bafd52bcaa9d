package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for Baidu's ad SDK banner view, which has no Maven artifact: an empty view; no ad is
 * loaded or shown, and the SDK itself is not rebuilt here.
 */
public class AdView extends View
{
	public AdView (Activity activity, String placeId)
	{
		super(activity);
	}

	public static void setAppSid (Context context, String appSid)
	{
	}
}
