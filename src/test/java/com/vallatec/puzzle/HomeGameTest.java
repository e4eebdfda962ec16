/*
 * Finds the start activity the way the system does, from the package's launcher intent, checks
 * that it names HomeGame and builds it from that intent. The root and startButton helpers locate
 * views by child position. The tests check the home screen's background, centring and art, and
 * that tapping Start requests Game while HomeGame stays unfinished.
 */
package com.vallatec.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and taps Start into Game.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGameTest {

	private HomeGame launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.vallatec.puzzle");
		assertNotNull("no launcher activity in the manifest", intent);
		// Class.forName throws if the manifest names a class that cannot be loaded.
		Class<?> start = Class.forName(intent.getComponent().getClassName());
		assertEquals(HomeGame.class, start);
		return Robolectric.buildActivity(HomeGame.class, intent).setup().get();
	}

	private ViewGroup root(HomeGame home) {
		return (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Button startButton(HomeGame home) {
		return (Button) root(home).getChildAt(0);
	}

	@Test
	public void launchShowsStartButtonCentredOnBlack() throws Exception {
		HomeGame home = launch();
		assertEquals(Color.BLACK, ((ColorDrawable) root(home).getBackground()).getColor());
		Button start = startButton(home);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) start.getLayoutParams();
		// The rules array is indexed by layout verb, and TRUE marks the centring rule as set.
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertNotNull("start art not loaded", ((BitmapDrawable) start.getBackground()).getBitmap());
	}

	@Test
	public void startOpensGameAndStaysBelow() throws Exception {
		HomeGame home = launch();
		startButton(home).performClick();
		// The shadow records the intent instead of launching it; if nothing was started this is
		// null and the next line throws.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Game.class.getName(), next.getComponent().getClassName());
		assertFalse(home.isFinishing());
		// Building Game from the recorded intent shows that it starts from what Home sends.
		Game game = Robolectric.buildActivity(Game.class, next).setup().get();
		assertFalse(game.isFinishing());
	}
}
