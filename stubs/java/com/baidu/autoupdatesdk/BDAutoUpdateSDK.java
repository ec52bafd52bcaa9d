package com.baidu.autoupdatesdk;

import android.content.Context;

/**
 * Stand-in for Baidu's app update service SDK (no Maven artifact): no update check is made.
 */
public class BDAutoUpdateSDK
{
	public static void silenceUpdateAction (Context context)
	{
	}
}
