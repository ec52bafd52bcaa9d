/*
 * Every call goes straight to Notification.Builder, so it needs an API level that has it, unlike
 * the support library, which also serves older levels.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the Android support library's NotificationCompat (the support library is served
 * only as AARs): its Builder hands each call on to the platform's Notification.Builder.
 */
public class NotificationCompat
{
	public static class Builder
	{
		final Notification.Builder builder;

		@SuppressWarnings("deprecation")
		public Builder (Context context)
		{
			builder = new Notification.Builder(context);
		}

		public Builder setContentIntent (PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setContentTitle (CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText (CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setLargeIcon (Bitmap icon)
		{
			builder.setLargeIcon(icon);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setLights (int argb, int onMs, int offMs)
		{
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setSmallIcon (int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setSound (Uri sound)
		{
			builder.setSound(sound);
			return this;
		}

		public Builder setAutoCancel (boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification build ()
		{
			return builder.build();
		}
	}
}
