package com.briladex.pet7;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the Android host's part for the game under Robolectric: starts AndroidLauncher, renders
 * frames on Robolectric's clock at 60 a second (as the GL thread would), turns the surface when the
 * game asks for another orientation, and feeds touches, keys, dialog answers, permission answers
 * and alarms. It also collects what the device was asked to show.
 */
public class Host {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == String.class) return "OpenGL ES 2.0";
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			});

	ActivityController<AndroidLauncher> controller;
	public AndroidLauncher activity;
	AndroidGraphics graphics;
	int width = 480, height = 800;
	long frames, downTime;
	final List<String> events = new ArrayList<>();
	Dialog lastDialog;
	int toasts, notifications;
	List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
	Object lastPermission;

	public Host() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public Host start() {
		// The game draws its chances from libGDX's shared generator: a fixed seed makes each run the same.
		MathUtils.random.setSeed(1);
		// A phone started again is held upright: the game turns the surface again when it asks.
		if (RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			RuntimeEnvironment.setQualifiers("+port");
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		width = 480;
		height = 800;
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, width, height);
		frame();
		return this;
	}

	/** Starts a player's game past its introduction (the keys a finished first launch leaves in "moy5"). */
	public Host startReturning() {
		RuntimeEnvironment.getApplication().getSharedPreferences("moy5", Context.MODE_PRIVATE).edit()
				.putBoolean("introductionCompleted", true).putBoolean("performFirstLaunchActions", false).commit();
		start();
		untilLoaded();
		play(3);
		return this;
	}

	/** Opens the menu wheel and its games (or rooms) window where they are not open yet, scrolls to the slot's row and taps its icon. */
	public void openFromMenu(boolean games, int slot) {
		Menu menu = game().menu;
		if (menu.appWindowOpen && (menu.appOrder == Menu.gameOrder) != games) {
			tap(240, 611);
			play(0.8f);
		}
		if (!menu.appWindowOpen) {
			if (!menu.open()) {
				tap(416, 84);
				play(1.2f);
			}
			tap(games ? 439 : 397, games ? 340 : 420);
			play(0.8f);
		}
		int row = slot / 4, col = slot % 4;
		for (int i = 0; i < 20 && iconY(row) < 250; i++) {
			drag(240, 250, 240, 520, 1);
			play(1.5f);
		}
		for (int i = 0; i < 20 && iconY(row) > 560; i++) {
			drag(240, 500, 240, 400, 1);
			play(1.5f);
		}
		tap(60 + 120 * col, iconY(row));
	}

	float iconY(int row) {
		try {
			return 520 - 95 * row + field(Menu.class, "menuPos").getFloat(game().menu);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public Main main() {
		return activity.main;
	}

	public Game game() {
		return activity.main.g;
	}

	/** One frame: 1/60 s passes on the clock, the UI thread runs what was posted, then the game renders. */
	public void frame() {
		frames++;
		ShadowSystemClock.advanceBy(Duration.ofMillis(frames % 3 == 0 ? 16 : 17));
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.isFinishing()) return;
		settleLoading();
		turnSurface();
		graphics.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asset managers load on their own threads, in wall time, while a frame here takes no time:
	 * a frame waits until the loading threads of the screen's asset managers have no work, so
	 * loading takes the same frames each run.
	 */
	void settleLoading() {
		Game g = main().g;
		for (Object owner : new Object[] {main().a, g == null ? null : g.app}) {
			ThreadPoolExecutor pool = loadingPool(owner);
			long end = System.currentTimeMillis() + 10000;
			while (pool != null && pool.getCompletedTaskCount() < pool.getTaskCount() && System.currentTimeMillis() < end)
				Thread.onSpinWait();
		}
	}

	static ThreadPoolExecutor loadingPool(Object owner) {
		try {
			for (Class<?> c = owner == null ? null : owner.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getType() != AssetManager.class) continue;
					f.setAccessible(true);
					Object manager = f.get(owner);
					if (manager == null) return null;
					Object executor = field(AssetManager.class, "executor").get(manager);
					return (ThreadPoolExecutor) field(AsyncExecutor.class, "executor").get(executor);
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public void play(float seconds) {
		for (int i = Math.round(seconds * 60); i > 0; i--) frame();
	}

	/** The game asks for an orientation; the device turns and the surface gets the new size. */
	void turnSurface() {
		int asked = activity.getRequestedOrientation();
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		boolean port = asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if ((land && width < height) || (port && width > height)) {
			int w = width;
			width = height;
			height = w;
			Configuration c = new Configuration(activity.getResources().getConfiguration());
			c.orientation = land ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			c.screenWidthDp = width;
			c.screenHeightDp = height;
			controller.configurationChange(c);
			graphics.onSurfaceChanged(GL, width, height);
		}
	}

	boolean landscape() {
		return width > height;
	}

	/** x, y in the game's own coordinates (480x800 or 800x480, y up). */
	public void touch(int action, float x, float y) {
		float px = x * width / (landscape() ? 800f : 480f);
		float py = height - y * height / (landscape() ? 480f : 800f);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, px, py, 0);
		graphics.getView().dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
		frame();
	}

	public void drag(float x1, float y1, float x2, float y2, float seconds) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		int n = Math.max(2, Math.round(seconds * 60));
		for (int i = 1; i <= n; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
		frame();
	}

	/** Holds a finger down at x, y for the given seconds. */
	public void hold(float x, float y, float seconds) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		play(seconds);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Holds the device tilted so that the accelerometer's x reads x (m/s²) until the next tilt (Robolectric has no sensor to send it). */
	public void tilt(float x) {
		try {
			((float[]) field(DefaultAndroidInput.class, "accelerometerValues").get(activity.getInput()))[0] = x;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void back() {
		View view = graphics.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		frame();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
		frame();
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses yes or no on the dialog on screen, typing the text first into its field if it has one. */
	public void dialog(boolean yes, String text) {
		Dialog d = dialog();
		if (d == null) throw new IllegalStateException("no dialog on screen");
		if (d instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) d;
			EditText field = find(shadowOf(alert).getView(), EditText.class);
			if (field != null && text != null) field.setText(text);
			alert.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (yes) {
			d.findViewById(R.id.btn_exit).performClick();
		} else {
			d.cancel();
		}
		frame();
		frame();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Answers the pending permission request. */
	public void permissions(boolean grant) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
		if (r == null) throw new IllegalStateException("no permission request");
		int[] results = new int[r.requestedPermissions.length];
		for (int i = 0; i < results.length; i++)
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		if (grant) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
		activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		frame();
	}

	/** Delivers the alarms that are set, as if their time had come. */
	public void alarms() {
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(am).getScheduledAlarms())) {
			PendingIntent pi = alarm.operation;
			Intent intent = shadowOf(pi).getSavedIntent();
			am.cancel(pi);
			new AlarmReceiver().onReceive(activity.getApplicationContext(), intent);
		}
		frame();
	}

	/** Closes the game as a user would (pause, stop, destroy) and, after the minutes away, starts it again and waits for its loading. */
	public void restart(int minutesAway) {
		controller.pause().stop().destroy();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutesAway));
		start();
		untilLoaded();
	}

	/** Plays until the loading screen has given way to the game (30 s at the most). */
	void untilLoaded() {
		for (int i = 0; i < 60 * 30 && !main().initializationDone; i++) frame();
	}

	/** What the device showed or was asked for since the last call: toasts, dialogs, permission requests, notifications, alarms, activities. */
	public String raised() {
		StringBuilder s = new StringBuilder();
		List<android.widget.Toast> shown = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toasts; i < shown.size(); i++)
			s.append(" toast[").append(ShadowToast.getTextOfLatestToast()).append(']');
		toasts = shown.size();
		Dialog d = dialog();
		if (d != null && d != lastDialog) s.append(" dialog[").append(describe(d)).append(']');
		lastDialog = d;
		Object p = shadowOf(activity).getLastRequestedPermission();
		if (p != null && p != lastPermission)
			s.append(" permissions").append(java.util.Arrays.toString(((org.robolectric.shadows.ShadowActivity.PermissionsRequest) p).requestedPermissions).replace("android.permission.", ""));
		lastPermission = p;
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		for (int i = notifications; i < all.size(); i++)
			s.append(" notification[").append(all.get(i).extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(all.get(i).extras.getCharSequence(Notification.EXTRA_TEXT)).append(']');
		notifications = all.size();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			// The game times its alarms with Calendar, which reads the machine's clock, not Robolectric's.
			if (!alarms.contains(a)) s.append(" alarm[in ").append(Math.round((a.getTriggerAtMs() - java.util.Calendar.getInstance().getTimeInMillis()) / 60000f)).append(" min, type ")
					.append(shadowOf(a.operation).getSavedIntent().getIntExtra("type", -1)).append(']');
		alarms = new ArrayList<>(shadowOf(am).getScheduledAlarms());
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			s.append(" activity[").append(started.getAction()).append(' ').append(started.getData());
			if (inner != null) s.append(" -> ").append(inner.getAction()).append(' ').append(inner.getType())
					.append(inner.hasExtra(Intent.EXTRA_STREAM) ? " with picture" : "");
			s.append(']');
		}
		if (activity.isFinishing()) s.append(" finishing");
		return s.toString();
	}

	static String describe(Dialog d) {
		StringBuilder s = new StringBuilder();
		if (d instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) d).getTitle(), message = shadowOf((AlertDialog) d).getMessage();
			if (title != null && title.length() > 0) s.append(title);
			if (message != null && message.length() > 0) s.append(s.length() > 0 ? " " : "").append(message);
		} else {
			TextView button = d.findViewById(R.id.btn_exit);
			s.append("exit dialog").append(button != null ? ": " + button.getText() : "");
		}
		return s.toString();
	}

	/** The screen: the running app's class, or the main room and its room with what is open in it. */
	public String screen() {
		Main m = main();
		if (m.screen == Main.LOADING) return "Loading";
		Game g = m.g;
		if (g.app != null) return g.app.getClass().getSimpleName() + (g.app.loadingAssets ? " (loading)" : "");
		String s = "MainRoom " + new String[] {"kitchen", "bathroom", "bedroom"}[g.mainRoom.room];
		if (g.mainRoom.kitchen.fridgeOpen) s += " +fridge";
		if (g.mainRoomShop.active) s += " +shop";
		if (g.menuWindowOpen()) s += " +window";
		if (g.menu != null && g.menu.open()) s += " +menu";
		return s;
	}

	public String status() {
		Main m = main();
		if (m.screen == Main.LOADING || m.g.stats == null) return screen();
		Game g = m.g;
		return String.format("%s | coins %d | level %d | hunger %.2f hygiene %.2f sleep %.2f | name %s", screen(), g.coins, g.stats.level,
				g.stats.stat[Stats.HUNGER], g.stats.stat[Stats.HYGIENE], g.stats.stat[Stats.SLEEP], g.name);
	}
}
