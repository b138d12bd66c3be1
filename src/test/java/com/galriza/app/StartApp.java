/*
 * Runs as a JUnit test to start the app by hand. It starts server.Server, points the JVM's HTTP
 * proxy at it, resolves the launcher activity from the manifest and builds it under Robolectric. A
 * wall-clock loop then idles the main looper in steps and builds each activity the app starts from
 * its queued intent, so the screens follow one another as the app drives them. Each screen is
 * drawn at 480 by 800 into a numbered PNG and its visible texts are printed. The server is stopped
 * even when a step throws.
 */
package com.galriza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric and follows the screens it opens for a few seconds, writing a PNG of
 * each screen and printing the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port comes from the start.port system property, or 0 when unset. The proxy below is
		// set to whatever port the server returns.
		int port = server.Server.start(Integer.getInteger("start.port", 0));
		// Routes the app's HTTP requests through the local server by making it the JVM's HTTP
		// proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		File dir = new File(System.getProperty("screens.dir", "screens"));
		dir.mkdirs();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			// Builds the resolved class by name; setup takes it through create, start and resume.
			Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
			int shown = 1;
			capture(screen, new File(dir, shown + "-" + screen.getClass().getSimpleName() + ".png"));
			// Wall-clock end time, 8 seconds by default through start.seconds. The app's own clock
			// moves only through the idling below.
			long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// A short real sleep lets work on background threads move on between looper steps.
				Thread.sleep(20);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Only intents with a component are followed; any other started intent is taken
				// off the queue and dropped.
				if (next != null && next.getComponent() != null) {
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					// Half a second of looper time lets the new screen settle before it is drawn.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
					capture(screen, new File(dir, ++shown + "-" + screen.getClass().getSimpleName() + ".png"));
				}
			}
		} finally {
			server.Server.stop();
		}
	}

	/**
	 * Lays the whole window out at exactly 480 by 800 pixels, draws it into a bitmap of that size
	 * and writes it as a PNG. The native graphics mode set on the class is what makes the drawing
	 * carry real pixels.
	 */
	private static void capture(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + screen.getClass().getName() + " -> " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass counts, buttons and edit fields included; empty texts are not
		// printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
