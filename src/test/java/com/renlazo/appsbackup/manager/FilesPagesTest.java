/*
 * Exercises the backup page (page 1) and the APK files page (page 2) of the manager over a fixed
 * set of files: two built APKs and an unreadable archive at the top of the backup folder, a text
 * file, and one APK in a subfolder. The backup page lists only the .apk files directly in the
 * folder. The files page finds every APK under the storage roots and lays the results out four to
 * a row. Both pages reload when selected again, so tests switch pages to force a rescan after
 * changing files or preferences.
 */
package com.renlazo.appsbackup.manager;

import static com.renlazo.appsbackup.AppsMainActivityTest.click;
import static com.renlazo.appsbackup.manager.ManagerTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.BitmapCache;
import com.renlazo.appsbackup.support.PrefsHelper;
import com.renlazo.appsbackup.support.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilesPagesTest {

	private NewAppManagementScreenActivity manager;

	/** Opens the manager on the given page over a backup folder of b.apk, a.apk, broken.apk and notes.txt. */
	private void openOn(int page) throws Exception {
		// The files are written after the manager has opened, so the select call at the end is
		// what lets the chosen page pick them up.
		manager = openManager();
		apk(new File(backupFolder, "b.apk"), "com.example.b");
		apk(new File(backupFolder, "a.apk"), "com.example.a");
		write(new File(backupFolder, "broken.apk"), "not an archive");
		write(new File(backupFolder, "notes.txt"), "notes");
		apk(new File(backupFolder, "old/c.apk"), "com.example.c");
		select(page);
	}

	private void select(int page) {
		((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(page);
		ShadowLooper.idleMainLooper();
	}

	private ListView backupList() {
		return (ListView) manager.findViewById(R.id.listViewBackupApps);
	}

	private View row(String name) {
		// Only rows currently laid out are searched, so a name that has no row on screen gives
		// null.
		for (int i = 0; i < backupList().getChildCount(); i++)
			if (((TextView) backupList().getChildAt(i).findViewById(R.id.appName)).getText().equals(name))
				return backupList().getChildAt(i);
		return null;
	}

	private void check(String... names) {
		for (String name : names)
			row(name).findViewById(R.id.checkBoxApps).performClick();
	}

	private View buttons() {
		// The root view covers the whole window, so click can find the page's buttons by label
		// from it.
		return manager.findViewById(R.id.headerBackupApps).getRootView();
	}

	/**
	 * Sizes are read from disk so the expected header total matches what the page measured.
	 */
	private long size(String... names) {
		long size = 0;
		for (String name : names)
			size += new File(backupFolder, name).length();
		return size;
	}

	@Test
	public void backupPageListsTheApksAtTheTopOfTheFolder() throws Exception {
		openOn(1);

		// Three rows: a.apk, b.apk and broken.apk. notes.txt is left out for its extension, and
		// old/c.apk for its depth.
		assertEquals(3, backupList().getChildCount());
		assertEquals("Total Backup Apps : 3,  Size : " + StorageUtils.formatSize(size("a.apk", "b.apk", "broken.apk")),
				((TextView) manager.findViewById(R.id.headerBackupApps)).getText().toString());
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row("a.apk").findViewById(R.id.appIcon)).getDrawable();
		BitmapDrawable none = (BitmapDrawable) ((ImageView) row("broken.apk").findViewById(R.id.appIcon)).getDrawable();
		// The unreadable archive falls back to the cached default APK bitmap, while a.apk shows an
		// icon of its own.
		assertSame(BitmapCache.getResourceBitmap(manager, R.drawable.icon_apk), none.getBitmap());
		assertNotSame(none.getBitmap(), icon.getBitmap());
		assertEquals(View.GONE, manager.findViewById(R.id.emptyViewForListBackupApps).getVisibility());

		// Emptying the folder and switching away and back forces a reload that finds nothing, so
		// the empty view appears.
		for (File file : backupFolder.listFiles())
			file.delete();
		select(0);
		select(1);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.emptyViewForListBackupApps).getVisibility());
	}

	@Test
	public void installOpensEachCheckedArchive() throws Exception {
		openOn(1);

		click(buttons(), "Install");
		// With nothing checked, Install only shows a toast. A checked archive that can't be read
		// shows a different toast and opens no dialog.
		assertEquals(manager.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
		check("broken.apk");
		click(buttons(), "Install");
		assertEquals(manager.getString(R.string.cant_install_this_app_from_here), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		check("a.apk", "b.apk");
		click(buttons(), "Install");
		ArrayList<String> asked = new ArrayList<String>();
		// One confirmation comes per checked file, in no fixed order, so the file name is cut out
		// of each message. For example, "Install a.apk ?" loses its first 8 and last 2 characters,
		// leaving a.apk.
		for (int i = 0; i < 2; i++) {
			String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			String name = message.substring("Install ".length(), message.length() - " ?".length());
			answer("INSTALL", DialogInterface.BUTTON_POSITIVE);
			Intent view = shadowOf(manager).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(new File(backupFolder, name)), view.getData());
			assertEquals("application/vnd.android.package-archive", view.getType());
			asked.add(name);
		}
		assertTrue(asked.contains("a.apk") && asked.contains("b.apk"));
		// After the last file, a finish dialog closes the run.
		assertEquals(manager.getString(R.string.install_finished),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer("FINISH", DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void deleteRemovesTheCheckedFilesAfterAsking() throws Exception {
		openOn(1);
		check("a.apk", "broken.apk");

		click(buttons(), "Delete");
		// Cancel on the confirm dialog deletes nothing, so all three rows remain.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancle).getRootView(), "Cancel");
		assertEquals(3, backupList().getChildCount());

		click(buttons(), "Delete");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to delete selected apps ?",
				((TextView) dialog.findViewById(R.id.deleteFileText)).getText().toString());
		// The ok button is pressed directly and the looper idled, since the deletion's toast and
		// the list refresh arrive through it.
		dialog.findViewById(R.id.ok).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(new File(backupFolder, "a.apk").exists());
		assertFalse(new File(backupFolder, "broken.apk").exists());
		assertTrue(new File(backupFolder, "b.apk").exists());
		assertEquals(manager.getString(R.string.apps_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backupList().getChildCount());
	}

	private ListView grid() {
		return (ListView) manager.findViewById(R.id.listViewAllApps);
	}

	private View cell(int index) {
		int[] cells = { R.id.bgColorLayout1, R.id.bgColorLayout2, R.id.bgColorLayout3, R.id.bgColorLayout4 };
		// Cell n sits in row n / 4 and column n % 4. For example, cell 5 is the second cell of row
		// 1.
		return grid().getChildAt(index / 4).findViewById(cells[index % 4]);
	}

	private String name(int index) {
		// A cell's second child is its name label; unused cells in the last row show an empty
		// name.
		return ((TextView) ((ViewGroup) cell(index)).getChildAt(1)).getText().toString();
	}

	@Test
	public void apkFilesPageFindsEveryApkUnderTheRootsSortedFourToARow() throws Exception {
		openOn(0);
		// An uppercase extension two folders deep still counts, and its icon is adaptive. The
		// hidden file is skipped while the hidden-files preference is off.
		File adaptive = apk(new File(root, "deep/er/C.APK"), "com.example.adaptive", "@mipmap/adaptive");
		write(new File(root, ".hidden.apk"), "h");
		select(2);

		// Five files (the three backups, old/c.apk and C.APK) need two rows of four.
		assertEquals("Total Apps : 5,  Size : " + StorageUtils.formatSize(size("a.apk", "b.apk", "broken.apk", "old/c.apk") + adaptive.length()),
				((TextView) manager.findViewById(R.id.headerAllApps)).getText().toString());
		assertEquals(2, grid().getChildCount());
		String[] names = { "a.apk", "b.apk", "broken.apk", "c.apk", "C.APK" };
		// Names are compared ignoring case, so the test doesn't fix which of c.apk and C.APK comes
		// first.
		for (int i = 0; i < 5; i++)
			assertTrue(name(i), name(i).equalsIgnoreCase(names[i]));
		// Cells 5 to 7 pad out the second row; they are blank and tapping them starts nothing.
		for (int i = 5; i < 8; i++) {
			assertEquals("", name(i));
			cell(i).performClick();
			assertNull(shadowOf(manager).getNextStartedActivity());
		}

		// With hidden files turned on, the rescan caused by switching pages includes .hidden.apk,
		// which then comes first.
		manager.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("hiddenFilesKey", true).commit();
		select(1);
		select(2);
		assertEquals(".hidden.apk", name(0));
	}

	@Test
	public void gridOpensOnTapAndSelectsAfterALongPress() throws Exception {
		openOn(2);
		View bar = manager.findViewById(R.id.bottomLayoutAllApps);

		// A plain tap outside selection mode opens the archive with the package archive type, and
		// the bottom bar stays hidden.
		cell(0).performClick();
		Intent view = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(backupFolder, "a.apk")), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(View.GONE, bar.getVisibility());

		cell(1).performLongClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The long press selected cell 1. These taps toggle cells instead of opening them: 2 on, 1
		// off, 0 on. That leaves a.apk and broken.apk selected and starts nothing.
		cell(2).performClick();
		cell(1).performClick();
		cell(0).performClick();
		assertNull(shadowOf(manager).getNextStartedActivity());
		click(bar, "Delete");
		// Yes deletes both files, leaves selection mode and rescans. Two files remain, b.apk and
		// old/c.apk, so the third cell is now blank.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok).getRootView(), "Yes");

		assertFalse(new File(backupFolder, "a.apk").exists());
		assertFalse(new File(backupFolder, "broken.apk").exists());
		assertTrue(new File(backupFolder, "b.apk").exists());
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(((TextView) manager.findViewById(R.id.headerAllApps)).getText().toString().startsWith("Total Apps : 2,"));
		assertEquals("", name(2));

		cell(0).performLongClick();
		// Back while selecting only clears the selection: the manager stays, the bar hides, the
		// highlight goes, and the next tap opens the file again.
		manager.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(manager.isFinishing());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) cell(0).getBackground()).getColor());
		cell(0).performClick();
		assertEquals(Uri.fromFile(new File(backupFolder, "b.apk")), shadowOf(manager).getNextStartedActivity().getData());
	}

	private ArrayList<Uri> shared() {
		// Share wraps the send-multiple intent in a chooser, so the inner intent is taken from the
		// chooser's extra.
		popup(manager, R.id.shareButtonPop);
		Intent chooser = shadowOf(manager).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void moreMenuSelectsUnselectsAndSharesTheFilesOfBothPages() throws Exception {
		openOn(1);
		// On the backup page, select all checks every row and share sends all three files.
		popup(manager, R.id.popSelectAll);
		assertTrue(((CheckBox) row("a.apk").findViewById(R.id.checkBoxApps)).isChecked());
		assertEquals(3, shared().size());

		select(2);
		// Four files fit in one row. Select all both shows the bar and colours every cell.
		assertEquals(1, grid().getChildCount());
		View bar = manager.findViewById(R.id.bottomLayoutAllApps);
		popup(manager, R.id.popSelectAll);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0xFF00FEFC, ((ColorDrawable) cell(3).getBackground()).getColor());
		ArrayList<Uri> files = shared();
		// The count is four here because the files page also finds old/c.apk in the subfolder.
		assertEquals(4, files.size());
		assertTrue(files.contains(Uri.fromFile(new File(backupFolder, "old/c.apk"))));

		// Unmark all hides the bar and clears the colour. Sharing with nothing selected then only
		// shows a toast.
		popup(manager, R.id.unMarkAll);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) cell(3).getBackground()).getColor());
		popup(manager, R.id.shareButtonPop);
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertEquals(manager.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());

		// While a rescan runs the grid is empty, so select all finds nothing to select.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		select(1);
		select(2);
		popup(manager, R.id.popSelectAll);
		assertEquals(manager.getString(R.string.nothing_to_select), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingFolderOrHandlerGivesTheCodesMessage() throws Exception {
		openOn(2);
		// With activity checking on, an intent that nothing resolves is not started. Both a tap
		// and an install confirmation then show the no-handler toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		cell(0).performClick();
		assertEquals(manager.getString(R.string.no_handler_for_this_file), ShadowToast.getTextOfLatestToast());
		select(1);
		check("a.apk");
		click(buttons(), "Install");
		answer("INSTALL", DialogInterface.BUTTON_POSITIVE);
		assertEquals(manager.getString(R.string.no_handler_for_this_file), ShadowToast.getTextOfLatestToast());

		// The folders are moved away and a plain file takes their place, so the backup folder
		// can't be created. A backup and a reload of the backup page then fail, each with its own
		// toast.
		File folders = backupFolder.getParentFile();
		assertTrue(folders.renameTo(new File(root, "moved")));
		write(folders, "a file where the folders were");
		select(0);
		InstalledAppsPageTest.check(manager, 0);
		click(buttons(), "Backup");
		assertEquals(manager.getString(R.string.failed_to_create_backup), ShadowToast.getTextOfLatestToast());
		select(1);
		assertEquals(manager.getString(R.string.failed_to_load_backup_files), ShadowToast.getTextOfLatestToast());
	}
}
