/*
 * Hosts the libGDX game Main as an Android activity and implements Communicator, so the game can
 * reach platform services: dialogs, toasts, permission requests, scheduled notifications, sharing,
 * Baidu banner and interstitial ads, and Umeng analytics. onCreate builds a RelativeLayout holding
 * the game view, creates Main and PvP and links them, starts the SDKs, and preloads an
 * interstitial. postConstruct records the ad-removal flag and then adds the banner. Calls that
 * touch views are moved onto the UI thread through runOnUiThread or gameView.post. Scheduled
 * notifications go out as alarms that AlarmReceiver turns into notifications.
 */
package com.briladex.pet7;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.briladex.interfaces.Communicator;
import com.briladex.interfaces.ConfirmInterface;
import com.briladex.misc.Language;
import com.briladex.multiplayer.PvP;
import com.briladex.self.plugin.AppActivity;
import com.briladex.utils.NotificationHelper;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AndroidLauncher extends AndroidApplication implements Communicator
{

	/**
	 * These are request codes for permission prompts, which onRequestPermissionsResult matches to
	 * choose the callback.
	 */
	private static final int	PERM_MIC = 48939593;
	private static final int	PERM_STORAGE = 2346124;
	private static final int	PERM_MULTIPLE = 68744;

    Main main;
    PvP multiplayer;
	/**
	 * This is the application context, which showToast uses.
	 */
	Context context;
    boolean removedAds;
    /**
     * setOrientation sets this when it asks for a rotation, so the next configuration change can
     * adjust the banner.
     */
    boolean shouldChangeBannerOrientation;
    RelativeLayout layout;
    RelativeLayout.LayoutParams adParams;
    AdView adView;
    View gameView;
    
    /**
     * These are the same three product ids as IABItem.ITEMS.
     */
    static final String [] CONSUMABLES = new String[] { "coins0", "coins1", "coins2" };

	@Override
	public void cancelNotification ()
	{
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both ids are cancelled, so a pending gift notification and a care reminder are cleared
		// together.
		manager.cancel(AlarmReceiver.NOTIF_ID);
		manager.cancel(AlarmReceiver.NOTIF_GIFT_ID);
	}

	public void changeBannerOrientation ()
	{
	}

	@Override
	public void checkBannerObedience ()
	{
	}

	@Override
	public void confirm (final ConfirmInterface confirmInterface, final String question)
	{
		// The dialog has to be built on the UI thread, so it is posted to the game view.
		gameView.post(new Runnable()
		{
			@Override
			public void run ()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
				builder.setMessage(question);
				builder.setPositiveButton(Language.YES, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick (DialogInterface dialog, int id)
					{
						// Each button reports the answer to the game first and then dismisses the
						// dialog.
						confirmInterface.yes();
						dialog.cancel();
					}
				});
				builder.setNegativeButton(Language.NO, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick (DialogInterface dialog, int id)
					{
						confirmInterface.no();
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	@Override
	public int getAPI ()
	{
		return Build.VERSION.SDK_INT;
	}

	@Override
    public String getLanguage()
    {
        // This returns only the language code of the default locale, for example "zh", without the
        // country.
        return Locale.getDefault().getLanguage();
    }
    
    @Override
	public String getPackage ()
	{
		return getApplicationContext().getPackageName();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The banner is adjusted only after setOrientation has requested a rotation, and only
        // while ads are still shown.
        if(shouldChangeBannerOrientation && !removedAds)
        	changeBannerOrientation();
    }
    
    @Override
    public void onDestroy ()
    {
        super.onDestroy();
    }
    
    @Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
			case PERM_MIC:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The kitchen is told only when the microphone grant succeeded. An empty
					// result from a cancelled prompt is ignored.
					main.g.mainRoom.kitchen.onMicPermissionGranted();
				}
			}
			break;
			case PERM_STORAGE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					main.g.paint.onStoragePermissionGranted();
				}
			}
			break;
			case PERM_MULTIPLE:
				// This connects whatever the user answered.
				multiplayer.connect();
				break;
        }
    }

	@Override
	public void openURL (String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	@Override
	public void postConstruct (boolean removedAds)
	{
		this.removedAds = removedAds;
		// The flag is stored before the banner is loaded.
		loadBannerAd();
	}

	@Override
	public void purchaseItem (String id)
	{
	}
	
	@Override
	public void requestPermissionMicrophone ()
	{
        // The prompt appears only when the permission is missing. If it is already granted, no
        // callback follows.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        	ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, PERM_MIC);
	}
	
	@Override
	public void requestPermissionStorage ()
	{
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        	ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERM_STORAGE);
	}
	
	boolean gotPermission(String s)
	{
		return ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED;
	}
	
	@Override
	public void requestPermissions ()
	{
		List<String> list = new ArrayList<String>();
		// Only the missing permissions are requested. With microphone granted and storage missing,
		// just storage is asked for. With both granted, nothing is requested, so
		// onRequestPermissionsResult never runs and multiplayer.connect is not triggered from
		// here.
		if (!gotPermission(Manifest.permission.RECORD_AUDIO))
			list.add(Manifest.permission.RECORD_AUDIO);
		if (!gotPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (list.size() > 0)
			ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), PERM_MULTIPLE);
	}
	
	@Override
	public void sendAnalyticsData (String category, String data)
	{
	}
	
	@Override
	public void setNotification (String title, String text, int minutesFromNow, int type)
	{
		Calendar cal = Calendar.getInstance();
		// The trigger time is wall-clock time, so minutesFromNow of 30 fires thirty minutes after
		// this call. RTC_WAKEUP wakes the device for it.
		cal.add(Calendar.MINUTE, minutesFromNow);
		Intent intent = new Intent(AndroidLauncher.this, AlarmReceiver.class);
		intent.putExtra("title", "我的宠物7");
		intent.putExtra("text", text);
		intent.putExtra("type", type);
		// The request code follows the same split as the notification ids. Because
		// AlarmManager.set cancels any alarm already set for an equal PendingIntent, scheduling a
		// hygiene reminder replaces a pending hunger one, while a gift alarm stays separate.
		// FLAG_UPDATE_CURRENT carries the new extras over.
		int id = (type==NotificationHelper.GIFT)?AlarmReceiver.NOTIF_GIFT_ID:AlarmReceiver.NOTIF_ID;
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	@Override
	public void setOrientation (boolean portrait)
	{
		int orientation = getResources().getConfiguration().orientation;
		// A rotation is requested only when the current orientation differs. Landscape uses the
		// sensor variant, so either landscape direction is accepted.
		if(orientation != (portrait?Configuration.ORIENTATION_PORTRAIT:Configuration.ORIENTATION_LANDSCAPE))
		{
			shouldChangeBannerOrientation = true;
			setRequestedOrientation(portrait?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	@Override
	public void share (String dialogTitle, String title, String text, String pngLocalLocation)
	{
		// An image is attached only when a path is given and that file exists in external storage.
		// Otherwise a plain text share is sent.
		boolean shareImage = pngLocalLocation != null && Gdx.files.external(pngLocalLocation).exists();
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		if(shareImage)
			sharingIntent.setType("image/png");
		else
			sharingIntent.setType("text/plain");
		// The subject and text go out in both cases, and the stream extra is added only for
		// images.
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		if(shareImage)
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Gdx.files.external(pngLocalLocation).file()));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the target app under dialogTitle.
		startActivity(Intent.createChooser(sharingIntent, dialogTitle));
	}
	
	@Override
	public void showRewardedVideo ()
	{
	}
	
	@Override
	public void showToast (final String message, final boolean longDuration)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				// Toasts must be shown from the UI thread, hence runOnUiThread.
				Toast.makeText(context, message, longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
			}
		});
	}

	void loadBannerAd ()
	{
		try {
			runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// The AdView is created on the UI thread because it is a view.
					adView = new AdView(AndroidLauncher.this, adBannerId);
					// The banner spans the full width at its natural height and is aligned to the
					// top of the screen.
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Banner sits at the top of the screen
					rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// It is added after the game view, so it draws on top of the game.
					if (layout != null)
						layout.addView(adView, rllp);
				}
			});
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int response, Intent data)
	{
		super.onActivityResult(requestCode, response, data);
		// Activity results are passed on to the multiplayer component, which onCreate creates.
		multiplayer.onActivityResult(requestCode, response, data);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
        layout = new RelativeLayout(this);
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// Main is created first because PvP takes it in its constructor. setPvPCom then links Main
		// back to PvP.
		main = new Main(this);
		multiplayer = new PvP(this, main);
		main.setPvPCom(multiplayer);
		gameView = initializeForView(main);
		layout.addView(gameView);

        setContentView(layout);
        
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(this);
        AppActivity.init(this);
        // The app id is registered before any Baidu ad is created, and that includes the
        // interstitial below and the banner from loadBannerAd.
        AdView.setAppSid(this, appid);

        interAd = new InterstitialAd(this, adInterId);
        interAd.setListener(new InterstitialAdListener() {
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");

            }

            public void onAdPresent() {
            	Log.i("InterstitialAd", "onAdPresent");
            }

            public void onAdFailed(String arg0) {
            	Log.i("InterstitialAd", "onAdFailed");
            	// After a failure or a dismissal a new ad is loaded, so one can be ready for the
            	// next showInterstitial call.
            	interAd.loadAd();
            }

            public void onAdDismissed() {
            	Log.i("InterstitialAd", "onAdDismissed");
            	interAd.loadAd();
            }

            public void onAdClick(InterstitialAd arg0) {
            	Log.i("InterstitialAd", "onAdClick");
            }
        });
        // The first interstitial is preloaded at startup.
        interAd.loadAd();
        // This starts the Baidu update check in its silent mode.
        BDAutoUpdateSDK.silenceUpdateAction(this);
	}
	
	private void removeBannerView ()
	{
	}

	public static String appid = "YOUR_BAIDU_APP_SID";
	private static String adBannerId = "YOUR_BANNER_AD_ID";
	private static String adInterId = "YOUR_INTERSTITIAL_AD_ID";
	public static String adSplashId = "YOUR_SPLASH_AD_ID";
	public static InterstitialAd interAd;
	
	@Override
	public void showInterstitial ()
	{
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// If no ad is ready yet, the call only starts loading, so a later call can
					// show it.
					boolean isReady = interAd.isAdReady();
					if (isReady) {
						interAd.showAd(AndroidLauncher.this);
					} else {
						interAd.loadAd();
					}
				}
			});
		}catch (Exception e) {
			
		}

	}
	
	@Override
	protected void onPause ()
	{
		super.onPause();
		// The pause and resume calls are passed on to Umeng for session tracking.
		UMGameAgent.onPause(this);
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	public String[] getListingDetails ()
	{
		return null;
	}

	@Override
	public boolean exitapp() {
		// This hands exiting to AppActivity and reports true to the game.
		AppActivity.existByThread();
		return true;
	}

	@Override
	public void showBanner() {
	}

	@Override
	public void showBanners(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No banner exists until loadBannerAd has run on the UI thread, so the null case
				// does nothing.
				if (adView != null) {
					// GONE hides the banner and also frees its layout space. Any running animation
					// is cleared before the change.
					int visability = show ? adView.VISIBLE : adView.GONE;
					adView.clearAnimation();
					adView.setVisibility(visability);
				}
			}
		});
	}
}
