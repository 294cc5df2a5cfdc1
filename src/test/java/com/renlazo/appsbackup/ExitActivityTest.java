/*
 * Checks the exit screen that the home screen opens for a result when Back is pressed. It covers
 * the four promotion tiles, which shift to later entries on each opening and open their own store
 * page, and the result codes that decide whether the home screen finishes. Frames are paused so
 * the pulsing tile animation moves only when a test advances the clock. The tile offset is kept in
 * the exit screen's own preferences, and one test writes it directly to jump the rotation.
 */
package com.renlazo.appsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	/**
	 * Tile views in screen order; a tile's index in this array is the offset added to the starting
	 * entry.
	 */
	private static final int[] TILES = { R.id.imageViewAdOne, R.id.imageViewAdTwo, R.id.imageViewAdThree,
			R.id.imageViewAdFour };

	@Before
	public void holdFrames() {
		// The tiles pulse for as long as the screen shows: frames run only when a test moves the clock.
		ShadowChoreographer.setPaused(true);
	}

	/** Presses Back on the home screen and opens the exit screen that it asks for. */
	private ExitActivity openExit(Activity home) {
		home.onBackPressed();
		// Back must start the exit screen for a result with its request code. The test then builds
		// that screen from the same intent, as the system would.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ExitActivity.exitRequestCode, asked.requestCode);
		return Robolectric.buildActivity(ExitActivity.class, asked.intent).setup().get();
	}

	private void assertTilesFrom(ExitActivity exit, int first, String... packages) {
		// Drawables in rotation order. There are only five, so when the start is near the end the
		// later tiles are checked by package alone. For example, with first = 3, tiles 0 and 1 use
		// entries 3 and 4, and tiles 2 and 3 skip the image check.
		int[] images = { R.drawable.ad_2048, R.drawable.ad_calculator, R.drawable.ad_color_strip, R.drawable.ad_dots,
				R.drawable.ad_pengben };
		for (int i = 0; i < 4; i++) {
			ImageView tile = (ImageView) exit.findViewById(TILES[i]);
			if (first + i < images.length)
				assertEquals(images[first + i], shadowOf(tile.getDrawable()).getCreatedFromResId());
			tile.performClick();
			// Each tile click starts one market intent, and it is consumed here so the next tile's
			// check sees its own.
			Intent market = shadowOf(exit).getNextStartedActivity();
			assertEquals("market://details?id=" + packages[i], market.getDataString());
		}
	}

	@Test
	public void tilesMoveByThreeEachOpeningAndOpenTheirOwnPackage() throws Exception {
		Activity home = AppsMainActivityTest.launch();

		ExitActivity exit = openExit(home);
		assertTilesFrom(exit, 1, "com.example.powerfulcalculatorunitconvertor", "com.example.colorstriplivewallpaper",
				"com.example.connectingdots", "com.example.sokoban");
		Animation zoomIn = exit.findViewById(TILES[0]).getAnimation();
		// Fifty 16 ms steps, about 800 ms, let the zoom-in run its course. Afterwards the tile
		// carries a different animation, which shows the pulse goes on.
		for (int frame = 0; frame < 50; frame++)
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		assertNotNull(exit.findViewById(TILES[0]).getAnimation());
		assertNotSame(zoomIn, exit.findViewById(TILES[0]).getAnimation());

		exit = openExit(home);
		assertTilesFrom(exit, 3, "com.example.connectingdots", "com.example.sokoban", "com.exampledev.photoblur",
				"com.exampledev.smscollection");

		// Writing the counter directly makes the next opening start the rotation from the first
		// entry again.
		RuntimeEnvironment.getApplication().getSharedPreferences("ExitActivity", Context.MODE_PRIVATE).edit()
				.putLong("exit_ad_count", 27).commit();
		exit = openExit(home);
		assertTilesFrom(exit, 0, "com.example.game2048", "com.example.powerfulcalculatorunitconvertor",
				"com.example.colorstriplivewallpaper", "com.example.connectingdots");
	}

	@Test
	public void exitFinishesTheHomeScreenAndCancelKeepsIt() throws Exception {
		Activity home = AppsMainActivityTest.launch();

		ExitActivity exit = openExit(home);
		exit.findViewById(R.id.imageViewCancel).performClick();
		assertEquals(ExitActivity.resultCancel, shadowOf(exit).getResultCode());
		assertTrue(exit.isFinishing());
		// The exit screen's result code is handed to the home screen by hand so that its result
		// handling runs. Cancel must leave home open, and exit must finish it.
		shadowOf(home).receiveResult(new Intent(home, ExitActivity.class), shadowOf(exit).getResultCode(), null);
		assertFalse(home.isFinishing());

		exit = openExit(home);
		exit.findViewById(R.id.imageViewExit).performClick();
		assertEquals(ExitActivity.resultExit, shadowOf(exit).getResultCode());
		shadowOf(home).receiveResult(new Intent(home, ExitActivity.class), shadowOf(exit).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
