package com.ixbevo.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fl.chat.MyUserInfo;
import com.fl.common.AppSingleton;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The Android host's part under Robolectric, shared by the tests and the start: the device (SD
 * card, GPS fix, geocoder), a small activity manager that launches the activities the app
 * starts, keeps them as a back stack (the top one has window focus), and hands results back when
 * one finishes, and the services the app starts or binds.
 */
public final class Host {
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;
		/** Whether it was started: one that finishes in onCreate is not. */
		boolean started;

		Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	private static final List<Entry> stack = new ArrayList<>();
	/** The services running, by class. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static Application processApp;
	private static int startId;

	static {
		// As on Android, URL.getContent() gives the reply's stream; the JDK would decode an image
		// reply itself into an ImageProducer, which the app casts to an InputStream.
		try {
			URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// Set by an earlier sandbox of this JVM.
		}
	}

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A phone with its SD card mounted, a media player, a GPS fix and a geocoder that knows the
	 * place.
	 */
	public static void prepareDevice(double latitude, double longitude, String city, String province) {
		stack.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The media player plays any sound file, each for two seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowDeviceGeocoder.city = city;
		ShadowDeviceGeocoder.province = province;
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		moveTo(latitude, longitude);
	}

	/** The GPS reports a new fix. */
	public static void moveTo(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
	}

	/** Starts the manifest's launcher. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(intent);
	}

	public static Activity launch(Intent intent) {
		open(intent, null, -1);
		settle();
		return top();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T top(Class<T> cls) {
		Activity top = top();
		if (!cls.isInstance(top)) {
			fail("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()) + ", wanted "
					+ cls.getSimpleName());
		}
		return (T) top;
	}

	/** True when an activity of this class is open, on top or under others. */
	public static boolean isOpen(Class<? extends Activity> cls) {
		return opened(cls) != null;
	}

	/** The open activity of this class, on top or under others, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T opened(Class<T> cls) {
		for (Entry entry : stack) {
			if (cls.isInstance(entry.controller.get()) && !entry.controller.get().isFinishing()) {
				return (T) entry.controller.get();
			}
		}
		return null;
	}

	/** Runs the main looper, launches what was started and closes what finished, until calm. */
	public static void settle() {
		newApplication();
		for (boolean changed = true; changed;) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& app().getPackageName().equals(next.getComponent().getPackageName())) {
				Activity caller = null;
				int requestCode = -1;
				for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
					ShadowActivity.IntentForResult forResult = shadowOf(stack.get(i).controller.get())
							.getNextStartedActivityForResult();
					if (forResult != null && forResult.intent.filterEquals(next)) {
						caller = stack.get(i).controller.get();
						requestCode = forResult.requestCode;
					}
				}
				open(next, caller, requestCode);
				changed = true;
			}
			for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null;) {
				startService(service);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity activity = stack.get(i).controller.get();
				// On Android a tab's finish() is its group's finishFromChild(), which finishes the group.
				Activity tab = activity instanceof ActivityGroup ? ((ActivityGroup) activity).getCurrentActivity() : null;
				if (tab != null && tab.isFinishing() && !activity.isFinishing()) {
					activity.finishFromChild(tab);
				}
				if (activity.isFinishing()) {
					close(i);
					changed = true;
				}
			}
		}
	}

	/**
	 * Runs a service the app started, as the system would: one instance, built and created on its
	 * first start, then given each start; its binder answers the app's bindService.
	 */
	private static void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !app().getPackageName().equals(component.getPackageName())) {
			return;
		}
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class),
						intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			services.put(component.getClassName(), controller);
		}
		shadowOf(app()).setComponentNameAndServiceForBindService(component, controller.get().onBind(intent));
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	/**
	 * A test's new application is the app started anew in the same process, where the services
	 * still run: the user signed in before has signed out, as SettingActivity's logout does.
	 */
	private static void newApplication() {
		if (processApp != app()) {
			processApp = app();
			MyUserInfo.clearInstance();
			AppSingleton.isLoginChanged = true;
		}
	}

	/** Settles and waits, for background work, until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; screen: " + texts(top()));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The device's clock runs while waiting, for the app's delayed work on any thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits until the screen on top shows this text. */
	public static void awaitText(String text) {
		await(text, () -> texts(top()).contains(text));
	}

	/** Waits until the latest toast says this text. */
	public static void awaitToast(String text) {
		await(text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Back, as the device's key gives it to the screen on top. */
	public static void back() {
		top().onBackPressed();
		settle();
	}

	private static void open(Intent intent, Activity caller, int requestCode) {
		ComponentName component = intent.getComponent();
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			launchMode = app().getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			fail("not in the manifest: " + component.getClassName());
		}
		boolean reuse = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity existing = stack.get(i).controller.get();
			boolean singleTop = i == stack.size() - 1 && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
			if (existing.getClass().getName().equals(component.getClassName()) && (reuse || singleTop)) {
				while (stack.size() - 1 > i) {
					top().finish();
					close(stack.size() - 1);
				}
				stack.get(i).controller.newIntent(intent);
				return;
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.windowFocusChanged(false).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(component), intent);
		Entry entry = new Entry(controller, caller, requestCode);
		stack.add(entry);
		// As on Android, an activity that finishes in onCreate is neither started nor resumed.
		if (!controller.create().get().isFinishing()) {
			controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
			entry.started = true;
		}
	}

	private static void close(int index) {
		Entry entry = stack.remove(index);
		Activity activity = entry.controller.get();
		ShadowActivity shadow = shadowOf(activity);
		if (entry.caller != null && entry.requestCode >= 0) {
			shadowOf(entry.caller).receiveResult(entry.controller.getIntent(), shadow.getResultCode(),
					shadow.getResultIntent());
		}
		if (entry.started) {
			// The screen on top loses window focus before it pauses.
			if (index == stack.size()) {
				entry.controller.windowFocusChanged(false);
			}
			entry.controller.pause().stop();
		}
		entry.controller.destroy();
		if (index == stack.size() && !stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.resume().windowFocusChanged(true);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(ComponentName component) {
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The texts a user sees on the activity's screen, in order. */
	public static List<String> texts(Activity activity) {
		return activity == null ? new ArrayList<String>() : texts(activity.getWindow().getDecorView());
	}

	/** The visible texts under a view, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// What the screen shows: a masked password shows as dots.
			CharSequence text = textView.getTransformationMethod() == null ? textView.getText()
					: textView.getTransformationMethod().getTransformation(textView.getText(), textView);
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The visible view showing exactly this text. */
	public static View viewWithText(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		if (found == null) {
			fail("no \"" + text + "\" on screen: " + texts(activity));
		}
		return found;
	}

	/** The visible view under this one that shows exactly this text. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the visible view showing this text (or an icon described so) on the screen on top: the
	 * first one a touch would reach (itself clickable, a label in a clickable row, or in a list's
	 * item), else the first one.
	 */
	public static void tap(String text) {
		if (!tapIn(top().getWindow().getDecorView(), text)) {
			viewWithText(top(), text).performClick();
			settle();
		}
	}

	/** Taps what a touch on this text would reach under root (a dialog's or popup's too); false if none. */
	public static boolean tapIn(View root, String text) {
		View target = tappable(root, text);
		if (target != null && target.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
			int position = list.getPositionForView(target);
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		} else if (target != null) {
			target.performClick();
		}
		settle();
		return target != null;
	}

	/** The content of the popup window showing, or null. */
	public static View popup() {
		android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** Taps the view showing this text in the popup window showing. */
	public static void tapPopup(String text) {
		find(popup(), text).performClick();
		settle();
	}

	private static View tappable(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.isClickable() || v.getParent() instanceof android.widget.AdapterView) {
					return v;
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = tappable(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the field with this id on the screen on top. */
	public static void type(int id, String text) {
		((android.widget.EditText) view(id)).setText(text);
	}

	/** Taps the view with this id on the screen on top. */
	public static void click(int id) {
		view(id).performClick();
		settle();
	}

	/**
	 * The view with this id on the screen on top, or in the tab it shows: a tab's window is a
	 * namespace of its own, which the group's findViewById does not enter.
	 */
	private static View view(int id) {
		View view = top().findViewById(id);
		return view != null ? view : shownScreen().findViewById(id);
	}

	/** The screen on top, or the tab it shows when it is a group of tabs. */
	private static Activity shownScreen() {
		Activity screen = top();
		return screen instanceof ActivityGroup ? ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity()
				: screen;
	}

	/**
	 * The camera or the gallery (other apps) answers the last request of the screen on top, or of
	 * the tab it shows, with a w x h JPEG it made: written where the request asks for it
	 * (EXTRA_OUTPUT: a photo or a crop, at the crop's outputX x outputY when asked), else handed
	 * over as the file's Uri (a picked picture).
	 */
	public static void answerPicture(int w, int h) {
		Activity screen = shownScreen();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		android.net.Uri out = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		if (request.intent.getIntExtra("outputX", 0) > 0 && request.intent.getIntExtra("outputY", 0) > 0) {
			w = request.intent.getIntExtra("outputX", 0);
			h = request.intent.getIntExtra("outputY", 0);
		}
		java.io.File file = out != null ? new java.io.File(out.getPath())
				: new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + System.nanoTime() + ".jpg");
		picture(file, w, h, 0x2980b9);
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
				out != null ? null : new Intent().setData(android.net.Uri.fromFile(file)));
		settle();
	}

	/** A w x h JPEG of one colour, as a camera writes a photo; its folders are made. */
	public static java.io.File picture(java.io.File file, int w, int h, int rgb) {
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		try {
			javax.imageio.ImageIO.write(image, "jpg", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file;
	}
}
