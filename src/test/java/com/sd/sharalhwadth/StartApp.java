/*
 * Launches MainActivity under Robolectric with the server rule running and waits for the news list
 * to fill. It then lays the window out at 480 by 800, prints every visible text and saves the
 * window as a PNG.
 */
package com.sd.sharalhwadth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here: MainActivity in Robolectric against the server stand-in. Prints the texts
 * on screen and saves a screenshot to target/start-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The rule starts a new server process before start() runs and stops it afterwards, so the
	 * activity's network calls get answers.
	 */
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A timeout here is not fatal: the message is printed and the screen is still dumped, so
		// an empty list shows up in the output.
		try {
			StubServer.waitFor(() -> !MainActivityTest.rows(activity, R.id.scrollview_news).isEmpty());
		} catch (AssertionError e) {
			System.out.println("(the news list is still empty)");
		}
		View decor = activity.getWindow().getDecorView();
		// Measure and layout must run before draw, or the views have no size; the exact 480 by 800
		// specs match the bitmap.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		System.out.println("On screen:");
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static void print(View view) {
		// A hidden view ends the walk for its whole subtree, so texts inside a hidden container
		// are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
