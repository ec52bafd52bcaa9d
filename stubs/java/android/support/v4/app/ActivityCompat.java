package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's ActivityCompat (the support library is served only
 * as AARs): hands on to the platform's Activity.requestPermissions.
 */
public class ActivityCompat
{
	public static void requestPermissions (Activity activity, String[] permissions, int requestCode)
	{
		activity.requestPermissions(permissions, requestCode);
	}
}
