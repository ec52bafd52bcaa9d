package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the Android support library's ContextCompat (the support library is served only
 * as AARs): hands on to the platform's Context.checkPermission for this process.
 */
public class ContextCompat
{
	public static int checkSelfPermission (Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
