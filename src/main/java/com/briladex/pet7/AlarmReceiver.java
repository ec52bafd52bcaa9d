/*
 * Receives the alarm broadcast that AndroidLauncher.setNotification schedules and turns its title,
 * text and type extras into a status bar notification that opens the game when tapped.
 */
package com.briladex.pet7;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.briladex.utils.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Gift notifications use their own id, so one can show beside a care reminder, while every
     * other type shares NOTIF_ID and replaces whichever reminder came before it.
     */
    protected static final int NOTIF_ID = 65481235;
    protected static final int NOTIF_GIFT_ID = 5328475;

    @Override
    public void onReceive(Context context, Intent intent)
    {
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("title");
		String text = bundle.getString("text");
		int type = bundle.getInt("type");
		// The hunger icon is the default, so any type other than hygiene, sleep or gift keeps it.
		int id = R.drawable.notif_hung;
		if(type == NotificationHelper.HYGIENE) id = R.drawable.notif_hyg;
		else if(type == NotificationHelper.SLEEP) id = R.drawable.notif_sleep;
		else if(type == NotificationHelper.GIFT) id = R.drawable.notif_gift;
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncher.class), 0))
		        .setContentTitle(title)
		        .setContentText(text)
		        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                id))
		        .setLights(0xff00ff00, 500, 500)
		        .setSmallIcon(id)
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setAutoCancel(true);
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id that is already showing replaces that notification instead of adding
		// a second one.
		mNotifyMgr.notify((type==NotificationHelper.GIFT)?NOTIF_GIFT_ID:NOTIF_ID, mBuilder.build());
    }
}
