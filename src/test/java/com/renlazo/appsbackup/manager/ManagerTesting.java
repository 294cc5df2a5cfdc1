/*
 * Shared setup for the manager tests. openManager mounts storage, runs background tasks inline,
 * launches the home screen and follows its Manage apps button. It records the storage root and the
 * stored backup folder in static fields that the test classes read, so those fields are only
 * meaningful after openManager has run in the current test. The file helpers build real APKs with
 * aapt so the app can parse their packages and icons, and install registers packages with the
 * shadow package manager. answer and popup press dialog and menu items, then idle the looper so
 * their results are visible when they return.
 */
package com.renlazo.appsbackup.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.renlazo.appsbackup.AppsMainActivityTest;
import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Opens the manager as the home screen does, and makes the APKs and apps that it works on. */
class ManagerTesting {

	static File root;
	static File backupFolder;

	/** Mounts storage, starts the home screen and opens the manager that its button asks for. */
	static NewAppManagementScreenActivity openManager() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// Background work runs as it is handed on, so a test sees its result once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity home = AppsMainActivityTest.launch();
		// Read after the launch, because the launch is what stores the path.
		backupFolder = new File(PrefsHelper.getStringPref("appsBackupFolder", home));
		AppsMainActivityTest.click(home.findViewById(android.R.id.content), "Manage apps");
		Intent manage = shadowOf(home).getNextStartedActivity();
		NewAppManagementScreenActivity manager = Robolectric
				.buildActivity(NewAppManagementScreenActivity.class, manage).setup().get();
		// The idle lets the first page's load post its rows before tests look at the list.
		ShadowLooper.idleMainLooper();
		return manager;
	}

	/** Writes the text into the file, making its folders. */
	static void write(File file, String text) throws Exception {
		// Any missing parent folders are made first; FileWriter then replaces an existing file's
		// contents.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** Builds a real APK of the given package with Debian's aapt. */
	static File apk(File file, String packageName) throws Exception {
		return apk(file, packageName, "@drawable/icon_apk");
	}

	/** Builds a real APK of the given package and icon; @mipmap/adaptive is an adaptive icon. */
	static File apk(File file, String packageName, String icon) throws Exception {
		// Each build uses its own temporary folder holding a minimal manifest and an adaptive icon
		// resource, so either the default icon or the adaptive one can be named.
		File dir = Files.createTempDirectory("apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\"><application android:icon=\"" + icon + "\"/></manifest>");
		write(new File(dir, "res/mipmap-anydpi-v26/adaptive.xml"),
				"<adaptive-icon xmlns:android=\"http://schemas.android.com/apk/res/android\"><background"
						+ " android:drawable=\"@android:color/white\"/><foreground android:drawable=\"@drawable/icon_apk\"/></adaptive-icon>");
		file.getParentFile().mkdirs();
		// The app's res folder is a second resource source so @drawable/icon_apk resolves.
		// --auto-add-overlay lets it add resources the first folder lacks, -I links against the
		// framework resources at that path, and -f overwrites an existing output.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S", dir + "/res", "-S",
				"src/main/res", "--auto-add-overlay", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F",
				file.getPath()).inheritIO().start();
		// A nonzero exit fails the test here, before a missing or partial archive can be used.
		assertEquals(0, aapt.waitFor());
		return file;
	}

	/** Installs an app whose APK lies at sourceDir. */
	static void install(String packageName, String label, File sourceDir, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both source fields point at the given file, so whichever one the app reads, it finds the
		// built APK.
		info.applicationInfo.sourceDir = sourceDir.getPath();
		info.applicationInfo.publicSourceDir = sourceDir.getPath();
		// FLAG_SYSTEM marks a system app; otherwise the flags are zero.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Presses a button of the latest alert dialog, which has the given title. */
	static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title first makes a test fail if a different dialog is on top.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the more menu and presses one of its items. */
	static void popup(NewAppManagementScreenActivity manager, int item) {
		// The More button is found by label in the manager's container, and the item is then
		// looked up in the latest popup window's content.
		AppsMainActivityTest.click(manager.findViewById(R.id.container), "More");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		ShadowLooper.idleMainLooper();
	}
}
