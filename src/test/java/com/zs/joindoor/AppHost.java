package com.zs.joindoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Runs the app as Android would on this host: the replacement server in-process, the
 * Application from the manifest, then each activity the app starts, built and resumed in turn.
 */
public class AppHost {
	public static final StubServer server = StubServer.start();

	/**
	 * The app's first start as a user goes through it: StartActivity, the hint gallery (a tap on
	 * its last page), the store choice (the first store), then HomeGroupActivity.
	 */
	public static HomeGroupActivity startApp() {
		StartActivity start = launch(StartActivity.class);
		Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		gallery.setSelection(3);
		waitUntil(() -> gallery.getSelectedView() != null);
		tap(gallery.getSelectedView().findViewById(R.id.first_hint_iv));
		MyStoresActivity stores = follow(MyStoresActivity.class);
		waitUntil(() -> find(stores.getWindow().getDecorView(), CheckBox.class) != null);
		find(stores.getWindow().getDecorView(), CheckBox.class).performClick();
		stores.findViewById(R.id.new_top_right_btn).performClick();
		return follow(HomeGroupActivity.class);
	}

	/**
	 * The activity tab's list once it shows an activity's row after its headers. Before the first
	 * reply the row there is the list's footer.
	 */
	public static ListView activityList(HomeGroupActivity home) {
		ListView list = (ListView) home.getLocalActivityManager().getActivity("Active").findViewById(R.id.cxactivity_list);
		waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount()
				&& list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_title) != null);
		return list;
	}

	/** A finger's tap on the view: down, then up at the same place. */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Starts an activity as the launcher or the app would. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		wifi();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		show(activity);
		return activity;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the app to start an activity of the given class and brings it up. */
	public static <T extends Activity> T follow(Class<T> cls) {
		return launch(cls, started(cls));
	}

	/** Waits for the app to start an activity of the given class; the intent it started it with. */
	public static Intent started(Class<? extends Activity> cls) {
		return started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
	}

	/** Waits for the app to start an activity that matches, passing over the others it started. */
	public static Intent started(Predicate<Intent> which) {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (which.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The host's network, named as a device names it (Robolectric's default has no type name). */
	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the app's worker threads finish and their replies land while the test's screens are
	 * still alive, so that none reaches the next test. A thread of the app's that waits in its
	 * own looper (the crash dialog's) has nothing left to do.
	 */
	public static void settle() {
		waitUntil(() -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey() != Thread.currentThread() && working(e.getValue())));
	}

	private static boolean working(StackTraceElement[] stack) {
		return Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.zs.joindoor."))
				&& Arrays.stream(stack).noneMatch(f -> f.getMethodName().equals("nativePollOnce"));
	}

	/** Prints the screen's class and the texts it shows. */
	public static void show(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + sb);
	}

	/** The first view of the given class in the tree. */
	public static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return sb.toString();
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb.toString();
	}
}
