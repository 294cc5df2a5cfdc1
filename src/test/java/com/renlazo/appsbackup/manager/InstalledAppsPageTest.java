/*
 * Covers the installed apps page (page 0) of the manager. It runs against three shadow-installed
 * packages: two user apps with built APKs in the cache folder, and one system app that must not be
 * listed. The app itself makes a third row. It checks the sorted list with sizes, backing up
 * checked APKs, uninstall confirmations, the more menu, the tab bar kept in step with the pager,
 * and Back while a backup shows progress. Rows are found by position, so each test relies on the
 * label order Alpha, apple, then the app's own label.
 */
package com.renlazo.appsbackup.manager;

import static com.renlazo.appsbackup.AppsMainActivityTest.click;
import static com.renlazo.appsbackup.AppsMainActivityTest.find;
import static com.renlazo.appsbackup.manager.ManagerTesting.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsPageTest {

	private File apple, alpha;

	@Before
	public void installApps() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		apple = apk(new File(dir, "apple.apk"), "com.example.apple");
		alpha = apk(new File(dir, "alpha.apk"), "com.example.alpha");
		install("com.example.apple", "apple", apple, false);
		install("com.example.alpha", "Alpha", alpha, false);
		// The system app reuses alpha's APK. Since the page leaves system apps out, only three
		// rows appear.
		install("com.example.system", "System", alpha, true);
	}

	private static ListView list(NewAppManagementScreenActivity manager) {
		return (ListView) manager.findViewById(R.id.listViewInstalledApps);
	}

	/**
	 * Package-private so FilesPagesTest can check a row on this page before it tries a backup.
	 */
	static void check(NewAppManagementScreenActivity manager, int... rows) {
		for (int row : rows)
			list(manager).getChildAt(row).findViewById(R.id.checkBoxApps).performClick();
	}

	private static String label(NewAppManagementScreenActivity manager, int row) {
		return ((TextView) list(manager).getChildAt(row).findViewById(R.id.appName)).getText().toString();
	}

	@Test
	public void listsTheUserAppsSortedByLabelWithTheirSizes() throws Exception {
		NewAppManagementScreenActivity manager = openManager();

		ListView list = list(manager);
		assertEquals(3, list.getChildCount());
		// The order shows the sort ignores case. A case-sensitive sort would put both capitalised
		// labels before apple, but here apple falls between them because its fourth letter l comes
		// before the s in Apps.
		assertEquals("Alpha", label(manager, 0));
		assertEquals("apple", label(manager, 1));
		assertEquals("Apps Backup & Restore", label(manager, 2));
		View row = list.getChildAt(1);
		assertEquals(StorageUtils.formatSize(apple.length()), ((TextView) row.findViewById(R.id.appInfoSize)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
		// The app's own APK size is read from its publicSourceDir so the expected total includes
		// it.
		long own = new File(manager.getApplicationInfo().publicSourceDir).length();
		assertEquals("Total Installed Apps : 3,  Size : " + StorageUtils.formatSize(apple.length() + alpha.length() + own),
				((TextView) manager.findViewById(R.id.headerInstalledApps)).getText().toString());
	}

	@Test
	public void backupCopiesTheCheckedApks() throws Exception {
		NewAppManagementScreenActivity manager = openManager();
		View page = manager.findViewById(R.id.headerInstalledApps).getRootView();

		click(page, "Backup");
		assertEquals(manager.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());

		// Rows 0 and 1 are Alpha and apple. Each is copied as its package name plus .apk, and the
		// bytes must match the source.
		check(manager, 0, 1);
		click(page, "Backup");

		assertArrayEquals(Files.readAllBytes(alpha.toPath()),
				Files.readAllBytes(new File(backupFolder, "com.example.alpha.apk").toPath()));
		assertArrayEquals(Files.readAllBytes(apple.toPath()),
				Files.readAllBytes(new File(backupFolder, "com.example.apple.apk").toPath()));
		// Exactly two files, so nothing else is written to the folder.
		assertEquals(2, backupFolder.list().length);
		assertEquals("Backup created to " + backupFolder + ".", ShadowToast.getTextOfLatestToast());
		((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// The backup page picks up the two new files when it is selected.
		assertEquals(2, ((ListView) manager.findViewById(R.id.listViewBackupApps)).getChildCount());

		// Back on the first page a reload runs; a backup tapped before it ends takes the rows shown.
		new File(backupFolder, "com.example.alpha.apk").delete();
		((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(0);
		// The pager is switched without idling, so the reload is still pending when Backup is
		// tapped. The backup then works from the rows on screen and recreates the deleted copy.
		click(page, "Backup");
		assertTrue(new File(backupFolder, "com.example.alpha.apk").exists());
	}

	@Test
	public void uninstallAsksForEachCheckedAppButThisOneThenReloads() throws Exception {
		NewAppManagementScreenActivity manager = openManager();
		View page = manager.findViewById(R.id.headerInstalledApps).getRootView();

		// Row 2 is the app itself, which can't be uninstalled from here: it gets a toast and no
		// dialog.
		check(manager, 2);
		click(page, "Uninstall");
		assertEquals(manager.getString(R.string.cant_uninstall_this_app_from_here), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		check(manager, 0, 1);
		click(page, "Uninstall");
		// Each checked app gets its own confirmation, in list order. Positive starts a delete
		// intent for that package; negative skips the app and starts nothing.
		assertEquals("Confirm to uninstall Alpha ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer("UNINSTALL", DialogInterface.BUTTON_POSITIVE);
		Intent delete = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.alpha", delete.getDataString());
		assertEquals("Confirm to uninstall apple ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer("UNINSTALL", DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		click(page, "Uninstall");
		answer("UNINSTALL", DialogInterface.BUTTON_POSITIVE);
		answer("UNINSTALL", DialogInterface.BUTTON_POSITIVE);
		// The shadow removes alpha before the finish dialog is confirmed, so the reload after
		// finishing lists two apps.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.alpha");
		answer("FINISH", DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list(manager).getChildCount());
		assertTrue(((TextView) manager.findViewById(R.id.headerInstalledApps)).getText().toString()
				.startsWith("Total Installed Apps : 2,"));
	}

	@Test
	public void moreMenuSelectsUnselectsAndSharesTheApks() throws Exception {
		NewAppManagementScreenActivity manager = openManager();

		popup(manager, R.id.popSelectAll);
		for (int i = 0; i < 3; i++)
			assertTrue(((CheckBox) list(manager).getChildAt(i).findViewById(R.id.checkBoxApps)).isChecked());
		popup(manager, R.id.shareButtonPop);
		Intent share = shadowOf(manager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, uris.size());
		// Shared URIs follow list order, alpha before apple.
		assertEquals(Uri.fromFile(alpha), uris.get(0));
		assertEquals(Uri.fromFile(apple), uris.get(1));

		popup(manager, R.id.unMarkAll);
		assertFalse(((CheckBox) list(manager).getChildAt(0).findViewById(R.id.checkBoxApps)).isChecked());
		popup(manager, R.id.shareButtonPop);
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertEquals(manager.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Dispatches a touch down and up at x, then idles so any page change the tap causes settles.
	 */
	private static void tap(View view, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tabsAndPagesMoveTogetherAndEachPageReloads() throws Exception {
		NewAppManagementScreenActivity manager = openManager();
		// The tab bar is taken as the second child of the container, by position.
		TabBarView tabs = (TabBarView) ((LinearLayout) manager.findViewById(R.id.container)).getChildAt(1);
		ViewPager pager = (ViewPager) manager.findViewById(R.id.viewPager);

		// A tap at the last pixel lands on the last tab and moves the pager to page 2. Storage
		// holds no APKs in this test, so the header shows zero.
		tap(tabs, tabs.getWidth() - 1);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Total Apps : 0,  Size : 0.0 ", ((TextView) manager.findViewById(R.id.headerAllApps)).getText());

		// Moving the pager updates the selected tab in the other direction.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, tabs.getSelectedTab());
		assertEquals("Total Backup Apps : 0,  Size : 0.0 ", ((TextView) manager.findViewById(R.id.headerBackupApps)).getText());
		popup(manager, R.id.popSelectAll);
		assertEquals(manager.getString(R.string.nothing_to_select), ShadowToast.getTextOfLatestToast());

		// A tap near the left edge goes back to the first tab and page.
		tap(tabs, 1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, tabs.getSelectedTab());
	}

	@Test
	public void backKeyKeepsTheManagerWhileTheProgressShowsAndBackButtonClosesIt() throws Exception {
		NewAppManagementScreenActivity manager = openManager();
		check(manager, 0);

		// find clicks without idling, so the backup's progress view is still showing when Back is
		// pressed.
		find(manager.findViewById(R.id.headerInstalledApps).getRootView(), "Backup").performClick();
		assertEquals(View.VISIBLE, manager.findViewById(R.id.customFillingPercntageView).getVisibility());
		// The back key is ignored while progress shows, but the on-screen Back button still closes
		// the manager.
		manager.onBackPressed();
		assertFalse(manager.isFinishing());
		click(manager.findViewById(R.id.container), "Back");
		assertTrue(manager.isFinishing());

		manager = openManager();
		// With no work running, the back key closes the manager straight away.
		manager.onBackPressed();
		assertTrue(manager.isFinishing());
	}
}
