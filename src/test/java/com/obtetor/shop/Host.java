/*
 * Drives Android components under Robolectric much as the system would for the app under test.
 * launch builds an activity and pushes it onto a list that serves as the back stack. step advances
 * the main looper, starts the services and activities the app asked for through the application
 * shadow, and closes any finishing activity, so runUntil and run repeat step while polling a
 * condition. finish gives a for-result activity's result back to its caller and brings the
 * activity beneath back to the front. screenTexts and savePng read what the top activity shows.
 */
package com.obtetor.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/**
 * Plays the Android host's part under Robolectric: builds the activities and services that the app
 * starts, keeps the back stack with its results and lifecycle, and runs the main looper while the
 * server stand-in's replies arrive.
 */
public class Host {

	/**
	 * One port for the whole JVM: server() starts on it only once, so every Host and test class
	 * shares the same server and its state.
	 */
	public static final int PORT = 18480;
	private static ShopServer server;

	/** One activity on the back stack, with the intent that started it and who started it for a result. */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		/**
		 * The activity that was on top when this one launched, or null for the first entry; finish
		 * hands a result to it only while it is still on the stack.
		 */
		Activity caller;
		/**
		 * Set only by startActivity, when the intent matches the application's pending for-result
		 * start; launch alone leaves it false.
		 */
		boolean forResult;
	}

	/**
	 * Bottom first, top last; top() reads the last entry, so it throws on an empty stack.
	 */
	public final List<Entry> stack = new ArrayList<>();
	/**
	 * One instance per service class, created on its first start; later starts reuse it and only
	 * call onStartCommand again.
	 */
	public final Map<Class<?>, Service> services = new HashMap<>();
	/**
	 * The network saved by online(false) and put back by online(true); until an offline call has
	 * run it is null, so online(true) then leaves no active network.
	 */
	private NetworkInfo network;

	/** Starts the server stand-in once for this JVM, on the port that MUrls.SERVER names. */
	public static ShopServer server() {
		// Created lazily on first use; an IOException from starting becomes unchecked, so callers
		// such as @Before methods need no throws clause.
		if (server == null) {
			try {
				server = ShopServer.start(PORT);
			} catch (java.io.IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		return server;
	}

	/** Takes the device's network away (false), or gives back the one it had (true). */
	public void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the offline call records the network, so two offline calls in a row overwrite the
		// saved one with null.
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Starts the launcher activity as the system would. */
	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		Entry e = new Entry();
		e.intent = intent;
		e.caller = stack.isEmpty() ? null : top();
		if (e.caller != null) {
			// The old top is paused before the new one is built, as Android pauses the old
			// activity before the next one resumes.
			controllerOf(e.caller).pause();
		}
		e.controller = Robolectric.buildActivity(cls, intent);
		// The entry joins the stack before setup() drives create, start, resume and visible, so
		// the new activity is already the top while those run.
		stack.add(e);
		e.controller.setup();
		// A caller that finished itself while the new one started is left paused; step() later
		// closes it through finish(), which stops and destroys it.
		if (e.caller != null && !e.caller.isFinishing()) {
			controllerOf(e.caller).stop();
		}
		return (T) e.controller.get();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		// Searches from the top down, so the nearest matching activity wins; null if none matches.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).controller.get();
			if (cls.isInstance(a)) {
				return (T) a;
			}
		}
		return null;
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (Entry e : stack) {
			if (e.controller.get() == a) {
				return e.controller;
			}
		}
		// Matches by identity, so an activity already removed from the stack makes this throw.
		throw new IllegalStateException("not on the stack: " + a);
	}

	/** Runs the main looper and plays the host until the condition holds; false on time-out. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		// The deadline is wall time. Each round advances the looper's clock by 20 ms and also
		// sleeps 20 ms of real time, so the looper time that passes is at most about the wall
		// time. The condition is checked before the deadline, so a condition that turns true in
		// the last round still counts, and at least one step always runs.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The real sleep lets other threads, such as those waiting on the server's
				// answers, progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/** Runs the looper for a while, playing the host. */
	public void run(long millis) {
		// The condition never holds, so this always runs until the time-out, and the false result
		// is dropped.
		runUntil(() -> false, millis);
	}

	/** One round: run due tasks, then build what the app started and close what it finished. */
	public void step() {
		// Advances the paused main looper's clock by 20 ms, running delayed posts that fall due;
		// the loop below then handles what they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		boolean changed = true;
		// Repeats until a whole round finds nothing to start or close, since starting or finishing
		// one component can start or finish another.
		while (changed) {
			changed = false;
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				startActivity(next);
				changed = true;
			}
			// Only the topmost finishing activity is closed per round, then the loop breaks
			// because finish shifts the indices; the outer loop comes back for any others.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					finish(stack.get(i));
					changed = true;
					break;
				}
			}
			// Runs what the starts and closes just posted without moving the clock; if it starts
			// or finishes anything, the next round picks it up.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		try {
			// Only explicit intents are handled: the service class is loaded from the component's
			// name.
			Class<?> cls = Class.forName(component.getClassName());
			Service running = services.get(cls);
			if (running == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> serviceClass = (Class<? extends Service>) cls;
				running = Robolectric.buildService(serviceClass, intent).create().get();
				services.put(cls, running);
			}
			// Flags 0 and start id 1 on every call, so the service sees the same start id each
			// time.
			running.onStartCommand(intent, 0, 1);
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// an implicit intent (dialer, settings, share...): another app's screen, not built here
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		// A start counts as for a result only when the head of the application's for-result queue
		// holds this very intent object. It is then taken off, so the next start is compared with
		// the following entry.
		ShadowActivity.IntentForResult forResult = shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivityForResult();
		boolean isForResult = forResult != null && forResult.intent == intent;
		if (isForResult) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		}
		// Keeps the last index of an activity of this class, so clear-top goes back to the newest
		// copy.
		int existing = -1;
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).controller.get().getClass() == cls) {
				existing = i;
			}
		}
		// Clear-top applies for FLAG_ACTIVITY_CLEAR_TOP or a singleTask launch mode. Without
		// either, or with no instance on the stack, a new instance is pushed even if one exists.
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| launchMode(cls) == ActivityInfo.LAUNCH_SINGLE_TASK;
		if (existing >= 0 && clearTop) {
			// Every entry above the reused one is destroyed without giving a result to its caller.
			// Example: a stack of Home, List, Detail and a clear-top intent for Home gives
			// existing 0, which removes Detail and then List; Home then gets onNewIntent and
			// restarts.
			while (stack.size() > existing + 1) {
				Entry above = stack.remove(stack.size() - 1);
				above.controller.pause().stop().destroy();
			}
			ActivityController<? extends Activity> c = stack.get(existing).controller;
			c.newIntent(intent);
			c.restart().start().resume();
			return;
		}
		launch(cls, intent);
		// Set after launch returns, since launch always makes a fresh Entry with the mark false.
		stack.get(stack.size() - 1).forResult = isForResult;
	}

	/**
	 * Reads the manifest's launch mode through the package manager; a class it does not know
	 * counts as standard (multiple).
	 */
	private static int launchMode(Class<?> cls) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode;
		} catch (PackageManager.NameNotFoundException ex) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	private void finish(Entry e) {
		int index = stack.indexOf(e);
		stack.remove(index);
		e.controller.pause();
		// Computed after removal: the entry was the top when its old index equals the new size.
		// Example: finishing index 2 of 3 entries leaves size 2, so wasTop is true.
		boolean wasTop = index == stack.size();
		// A result is given only for a for-result start whose caller is still on the stack;
		// entryOf returns null for a caller already gone, and the list holds no null. The request
		// intent passed back is the one that started this entry.
		if (e.forResult && e.caller != null && stack.contains(entryOf(e.caller))) {
			ShadowActivity finished = shadowOf(e.controller.get());
			shadowOf(e.caller).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
		}
		// Only a newly exposed top is resumed, and only if it is not finishing itself; a finishing
		// one waits for the next round of step().
		if (wasTop && !stack.isEmpty()) {
			Entry back = stack.get(stack.size() - 1);
			if (!back.controller.get().isFinishing()) {
				back.controller.restart().start().resume();
			}
		}
		// Stop and destroy come after the activity below has resumed, in Android's order where the
		// closed screen stops after the next one shows.
		e.controller.stop().destroy();
	}

	private Entry entryOf(Activity a) {
		for (Entry e : stack) {
			if (e.controller.get() == a) {
				return e;
			}
		}
		return null;
	}

	/** The texts that the top activity (and a showing dialog) show, one per line. */
	public String screenTexts() {
		StringBuilder out = new StringBuilder();
		collectTexts(top().getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("[dialog]\n");
			collectTexts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	/**
	 * Depth-first in child order, and an invisible or gone view hides its whole subtree. An
	 * EditText with no text gives its hint instead. Each text is trimmed, blank ones are skipped
	 * and every kept one ends in a newline, so tests can match neighbouring rows as one substring.
	 */
	public static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if ((shown == null || shown.length() == 0) && text instanceof EditText) {
				shown = text.getHint();
			}
			if (shown != null && shown.toString().trim().length() > 0) {
				out.append(shown.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	/** Lays the top activity out at a phone's size and saves what it draws as a PNG. */
	public void savePng(File file) {
		View decor = top().getWindow().getDecorView();
		int width = 480;
		int height = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
