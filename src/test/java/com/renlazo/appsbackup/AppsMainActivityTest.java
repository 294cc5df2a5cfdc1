/*
 * Drives the launcher screen under Robolectric. Each test launches it through the package
 * manager's launch intent, then checks several things: the folders it makes on external storage,
 * the backup path it stores, the rate prompt over repeated launches, and the intents its home
 * buttons send. The static launch, find and click helpers are shared with the exit screen and
 * manager tests, which reach the manager the same way a user does. Preferences persist between
 * launches inside one test, and that is what lets the rate prompt count launches.
 */
package com.renlazo.appsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.renlazo.appsbackup.manager.NewAppManagementScreenActivity;
import com.renlazo.appsbackup.support.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsMainActivityTest {

	private File root;

	@Before
	public void mountStorage() {
		// Every test starts with storage mounted. The storage-less test overrides this before
		// launching, and root is read here so that test can still build paths under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
	}

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() throws Exception {
		// Reading the launcher from the manifest, rather than naming a class, checks which
		// activity the app really opens. If no launcher is declared, getLaunchIntentForPackage
		// yields null and the next line fails.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.renlazo.appsbackup");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and the first layout, so the returned screen has
		// already done its launch-time work.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Finds the one clickable view under root with the given text. */
	public static View find(View root, String text) {
		// findViewsWithText matches any view whose text contains the label, ignoring case. The
		// loop below keeps only clickable views whose text is exactly the label, and it walks from
		// the end so that removals don't shift the indices still to visit.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (int i = found.size() - 1; i >= 0; i--)
			if (!found.get(i).isClickable() || !((TextView) found.get(i)).getText().toString().equals(text))
				found.remove(i);
		// The label doubles as the failure message. Zero matches and two matches both fail here,
		// so a label must name one button.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	public static void click(View root, String text) {
		find(root, text).performClick();
		// Idling runs whatever the click posted to the main looper, so callers can assert on its
		// effects straight away.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startCreatesTheFoldersAndStoresTheBackupPath() throws Exception {
		Activity activity = launch();

		assertTrue(activity instanceof AppsMainActivity);
		File backup = new File(root, "AppsBackupRestore/Backup");
		assertTrue(backup.isDirectory());
		assertTrue(new File(root, "AppsBackupRestore/Apps").isDirectory());
		assertEquals(backup.getAbsolutePath(), PrefsHelper.getStringPref("appsBackupFolder", activity));
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertTrue(((LinearLayout) activity.findViewById(R.id.llForFacebookLike)).getChildAt(0) instanceof LikeView);
	}

	@Test
	public void withoutStorageAStoredPathIsKeptAndNothingElseIsMade() throws Exception {
		// With storage removed, the launch falls back to the stored path. It still creates that
		// folder and an Apps sibling beside it, but not the default folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File stored = new File(root, "old/Backup");
		PrefsHelper.putStringPref("appsBackupFolder", stored.getAbsolutePath(), RuntimeEnvironment.getApplication());

		Activity activity = launch();

		assertTrue(stored.isDirectory());
		assertTrue(new File(root, "old/Apps").isDirectory());
		assertFalse(new File(root, "AppsBackupRestore").exists());
		assertEquals(stored.getAbsolutePath(), PrefsHelper.getStringPref("appsBackupFolder", activity));
	}

	private Dialog rateDialogAtLaunch() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		launch();
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog counts only if it differs from the one seen before this launch and is still
		// showing. That way a prompt left over from an earlier launch is not taken for a new one.
		return latest != before && latest != null && latest.isShowing() ? latest : null;
	}

	@Test
	public void rateDialogComesAtTheThirdLaunchAndRatingEndsIt() throws Exception {
		// Launches one and two show nothing; the third shows the prompt.
		assertNull(rateDialogAtLaunch());
		assertNull(rateDialogAtLaunch());
		Dialog dialog = rateDialogAtLaunch();

		click(dialog.getWindow().getDecorView(), "Rate Apps Backup & Restore");

		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.renlazo.appsbackup", market.getDataString());
		assertFalse(dialog.isShowing());
		// Seven quiet launches after rating show that rating ends the prompt for good rather than
		// deferring it.
		for (int i = 0; i < 7; i++) assertNull(rateDialogAtLaunch());
	}

	@Test
	public void noThanksEndsThePromptsAndRemindLaterWaitsSixLaunches() throws Exception {
		rateDialogAtLaunch();
		rateDialogAtLaunch();
		// Remind later is chosen at launch three. Launches four to eight stay quiet and launch
		// nine shows the prompt again, six launches later.
		click(rateDialogAtLaunch().getWindow().getDecorView(), "Remind me later");
		for (int i = 0; i < 5; i++) assertNull(rateDialogAtLaunch());
		Dialog dialog = rateDialogAtLaunch();

		click(dialog.getWindow().getDecorView(), "No, thanks");

		for (int i = 0; i < 7; i++) assertNull(rateDialogAtLaunch());
	}

	@Test
	public void homeButtonsSendTheirIntents() throws Exception {
		Activity activity = launch();
		View content = activity.findViewById(android.R.id.content);

		click(content, "Manage apps");
		Intent manage = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAppManagementScreenActivity.class.getName(), manage.getComponent().getClassName());
		// A cancelled result coming back from the manager must leave the home screen open.
		shadowOf(activity).receiveResult(manage, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());

		click(content, "More apps");
		assertEquals("market://search?q=pub:Example+Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
		click(content, "Rate");
		assertEquals("market://details?id=com.renlazo.appsbackup", shadowOf(activity).getNextStartedActivity().getDataString());
		click(content, "Share");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Only the tail of the shared text is checked, so any wording before it may change.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renlazo.appsbackup"));
	}
}
