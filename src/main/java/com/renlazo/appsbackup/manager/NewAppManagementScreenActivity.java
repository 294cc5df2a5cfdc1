/*
 * Runs a three-page screen for managing user-installed apps and their APK backups: page 0 lists
 * installed non-system apps, page 1 lists the .apk files in the configured backup folder, and page
 * 2 lists APK files that StorageUtils finds across storage. Each page loads when the pager selects
 * it. The installed and all-storage lists load through AsyncTasks that swap in a new vector and
 * adapter on the UI thread, while the backup folder is listed synchronously. The shared vectors
 * installedApps, backupApps and allBackupApps hold the items and their selection flags, which the
 * button handlers and the popup menu read from whichever page is current. Backups copy APKs into
 * the backup folder, while install and uninstall walk the selection one confirmation dialog at a
 * time and hand each package to the system through intents.
 */
package com.renlazo.appsbackup.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlazo.appsbackup.AppItem;
import com.renlazo.appsbackup.CustomFillingCircleView;
import com.renlazo.appsbackup.CustomImageViewForGridList;
import com.renlazo.appsbackup.FileItem;
import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.PrefsHelper;
import com.renlazo.appsbackup.support.StorageUtils;
import com.renlazo.appsbackup.support.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NewAppManagementScreenActivity extends Activity implements StoragePaths {

	/**
	 * Action bar at the bottom of the all-apps page. It is shown while grid selection is active
	 * and hidden when that selection ends, is cleared, or the page reloads.
	 */
	private LinearLayout bottomAllAppsLayout = null;

	private TextView allAppsHeader = null;
	private TextView installedAppsHeader = null;
	private TextView backupAppsHeader = null;

	/**
	 * Shared progress indicator for loads and backups. onBackPressed treats it being visible as a
	 * task in progress and does not close the screen then.
	 */
	private CustomFillingCircleView progressView = null;

	private LinearLayout container = null;

	private ViewPager viewPager = null;
	private TabBarView tabBar = null;

	private View installedAppsView = null;
	private View backupAppsView = null;
	private View allAppsView = null;

	/**
	 * Starts as an empty vector, so selection checks made before the first scan finishes simply
	 * find nothing. Each scan replaces it with a new vector.
	 */
	private Vector<AppItem> installedApps = new Vector<AppItem>();
	/**
	 * Null until page 1 is first selected. loadBackupApps rebuilds it on each visit and after a
	 * delete.
	 */
	private Vector<FileItem> backupApps = null;
	/**
	 * Null until the first all-apps scan completes, and set back to null at the start of each
	 * rescan. The page-2 branches of shareSelected, selectAll and unselectAll treat that null as
	 * an empty list.
	 */
	private Vector<FileItem> allBackupApps = null;

	/**
	 * Path read from the appsBackupFolder preference in onCreate. It is used both as the directory
	 * listed on page 1 and as the target of backups.
	 */
	private String backupFolder = "";

	private ListView installedAppsList = null;
	private ListView backupAppsList = null;
	private ListView allAppsList = null;

	/**
	 * Display size in pixels, captured in onCreate and used as the layout size of each of the
	 * three pager pages.
	 */
	private int screenWidth = 0;

	private int screenHeight = 0;

	/**
	 * When true, no folders are created and copyFile opens no output file, so backups and folder
	 * listing work only with what already exists.
	 */
	private boolean createDisabled = false;

	private String emptyText = "";

	/**
	 * Running sum of installed APK sizes in bytes. Zero means the sum has not been taken yet,
	 * which is how showInstalledApps chooses the branch that fills the header. uninstallChain
	 * resets it to zero before reloading.
	 */
	private long totalSize = 0;

	private TextView emptyAllAppsView = null;
	
	private TextView emptyInstalledView = null;
	
	private TextView emptyBackupView = null;

	/**
	 * Cached in onCreate before any loader runs. The background task in loadInstalledApps and the
	 * label comparator both use it.
	 */
	private PackageManager packageManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_app_management_screen);

		// Metrics must be read before the init methods below, which size each page from
		// screenWidth and screenHeight.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		// init progressbar
		progressView = (CustomFillingCircleView) findViewById(R.id.customFillingPercntageView);

		// initializing linearlayout
		container = (LinearLayout) findViewById(R.id.container);

		// initializing viewpager
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Tab taps are forwarded to the pager with a smooth scroll. The page listener in
		// setupPager sends each change back to the tab bar, so both stay in step.
		tabBar = new TabBarView(this) {
			@Override
			protected void setSelectedTabOnPager(int index) {
				viewPager.setCurrentItem(index, true);
			}
		};

		tabBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Inserted at index 1, so the tab bar sits after the container's first child rather than
		// at the end.
		container.addView(tabBar, 1);

		// Read before any list loads, because both loadBackupApps and the backup button build
		// their File from it.
		backupFolder = PrefsHelper.getStringPref("appsBackupFolder", this);

		packageManager = getPackageManager();

		// Pages are inflated first, because setupPager needs the three views and loadInstalledApps
		// later needs installedAppsList and its header.
		initInstalledView();
		initBackupView();
		initAllAppsView();

		setupPager();

		// The page listener fires only on a change of page, so page 0, which is shown first, is
		// loaded here directly.
		loadInstalledApps();
	}

	/**
	 * Only passes the result to the superclass. No request codes are handled here.
	 */
	@SuppressLint({ "NewApi" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the overflow menu under the tapped view. Because the popup is focusable and
	 * outside-touchable, a tap elsewhere closes it. Each option dismisses the popup before acting
	 * on the current page.
	 */
	public void moreButton(View view) {
		final PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View v = LayoutInflater.from(this).inflate(R.layout.popup_menu_more_more, null);
		popupWindow.setContentView(v);
		LinearLayout popSelectAll = (LinearLayout) v.findViewById(R.id.popSelectAll);
		LinearLayout unMarkAll = (LinearLayout) v.findViewById(R.id.unMarkAll);
		LinearLayout shareButtonPop = (LinearLayout) v.findViewById(R.id.shareButtonPop);

		popSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				popupWindow.dismiss();
				selectAll();
			}
		});
		unMarkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				popupWindow.dismiss();
				unselectAll();
			}
		});
		shareButtonPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				popupWindow.dismiss();
				shareSelected();
			}
		});
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Collects the selected entries of the current page as file URIs: a FileItem shares its own
	 * file, and an AppItem shares the APK at its sourceDir. An empty or unloaded page returns
	 * silently, while a page with items but no selection shows a toast.
	 */
	protected void shareSelected() {
		Vector<?> vector = null;
		if (viewPager.getCurrentItem() == 0) {
			vector = installedApps;
		} else if (viewPager.getCurrentItem() == 1) {
			vector = backupApps;
		} else if (viewPager.getCurrentItem() == 2) {
			vector = allBackupApps;
		}
		if (vector == null || vector.size() == 0)
			return;

		ArrayList<Uri> selectedFileList = new ArrayList<Uri>();

		// The vector is wildcard-typed because the pages hold different item types, so each
		// element is tested with instanceof.
		for (Object object : vector) {
			if (object instanceof FileItem) {
				if (((FileItem) object).isSelected())
					selectedFileList.add(Uri.fromFile(((FileItem) object).getFile()));
			} else if (object instanceof AppItem) {
				if (((AppItem) object).isSelected())
					selectedFileList.add(Uri.fromFile(new File(((AppItem) object).getAppInfo().sourceDir)));
			}
		}
		if (selectedFileList.size() != 0)
			shareFiles(selectedFileList);
		else
			Toast.makeText(getApplicationContext(), R.string.nothing_selected, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends all URIs in one ACTION_SEND_MULTIPLE intent with a wildcard type, through a chooser so
	 * the user picks the receiving app. The flag grants receivers read access to the URIs.
	 */
	public void shareFiles(ArrayList<Uri> uris) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("*/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(shareIntent, "Share files using :"));
	}

	/**
	 * Clears every selection flag on the current page, then repaints the rows attached to the
	 * list. Page 2 also leaves selection mode, locks selection and hides its action bar. Pages 0
	 * and 1 just untick each visible row's checkbox. Unlike selectAll, an empty page gets no
	 * toast.
	 */
	protected void unselectAll() {
		Vector<?> vector = null;
		ListView listView = null;
		if (viewPager.getCurrentItem() == 0) {
			vector = installedApps;
			listView = installedAppsList;
		} else if (viewPager.getCurrentItem() == 1) {
			vector = backupApps;
			listView = backupAppsList;
		} else if (viewPager.getCurrentItem() == 2) {
			vector = allBackupApps;
			listView = allAppsList;
		}
		if (vector == null || vector.size() == 0) {
			return;
		}

		for (Object object : vector) {
			if (object instanceof FileItem) {
				((FileItem) object).setSelected(false);
			} else if (object instanceof AppItem) {
				((AppItem) object).setSelected(false);
			}
		}

		if (viewPager.getCurrentItem() == 2) {
			FolderGridAdapter adapter = ((FolderGridAdapter) listView.getAdapter());
			adapter.setSelectionMode(false);
			if (allAppsList.getAdapter() != null)
				((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(true);
			bottomAllAppsLayout.setVisibility(View.GONE);
			// getChildCount covers only the rows currently laid out, not the whole list. Each grid
			// row has four cells, and a cell is reset only if its Integer tag is below the item
			// count. With 10 items, cells tagged 10 or 11 in the last row are skipped.
			for (int i = 0; i < listView.getChildCount(); i++) {
				View v = listView.getChildAt(i);
				// image 1 and bg
				LinearLayout bg = (LinearLayout) v.findViewById(R.id.bgColorLayout1);
				CustomImageViewForGridList imageView = (CustomImageViewForGridList) v
						.findViewById(R.id.folderImageView1);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(false);
					bg.setBackgroundColor(Color.TRANSPARENT);
				}
				// image 2 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout2);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView2);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(false);
					bg.setBackgroundColor(Color.TRANSPARENT);
				}
				// image 3 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout3);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView3);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(false);
					bg.setBackgroundColor(Color.TRANSPARENT);
				}
				// image 4 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout4);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView4);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(false);
					bg.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} else {
			// Each list row is expected to contain a checkBoxApps view, and only attached rows are
			// visited.
			for (int i = 0; i < listView.getChildCount(); i++) {
				CheckBox cb = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxApps);
				cb.setChecked(false);
			}
		}
	}

	/**
	 * Mirrors unselectAll: it marks every item selected and, on page 2, enters selection mode,
	 * locks selection and shows the action bar. An empty or unloaded page shows a toast instead.
	 */
	protected void selectAll() {
		Vector<?> vector = null;
		ListView listView = null;
		if (viewPager.getCurrentItem() == 0) {
			vector = installedApps;
			listView = installedAppsList;
		} else if (viewPager.getCurrentItem() == 1) {
			vector = backupApps;
			listView = backupAppsList;
		} else if (viewPager.getCurrentItem() == 2) {
			vector = allBackupApps;
			listView = allAppsList;
		}
		if (vector == null || vector.size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.nothing_to_select, Toast.LENGTH_SHORT).show();
			return;
		}
		for (Object object : vector) {
			if (object instanceof FileItem) {
				((FileItem) object).setSelected(true);
			} else if (object instanceof AppItem) {
				((AppItem) object).setSelected(true);
			}
		}

		if (viewPager.getCurrentItem() == 2) {
			FolderGridAdapter adapter = ((FolderGridAdapter) listView.getAdapter());
			adapter.setSelectionMode(true);
			if (allAppsList.getAdapter() != null)
				((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(true);
			bottomAllAppsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < listView.getChildCount(); i++) {
				View v = listView.getChildAt(i);
				// image 1 and bg
				LinearLayout bg = (LinearLayout) v.findViewById(R.id.bgColorLayout1);
				CustomImageViewForGridList imageView = (CustomImageViewForGridList) v
						.findViewById(R.id.folderImageView1);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(true);
					// Selected cells get this fixed background colour, which unselectAll sets back
					// to transparent.
					bg.setBackgroundColor(0xFF00FEFC);
				}
				// image 2 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout2);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView2);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(true);
					bg.setBackgroundColor(0xFF00FEFC);
				}
				// image 3 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout3);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView3);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(true);
					bg.setBackgroundColor(0xFF00FEFC);
				}
				// image 4 and bg
				bg = (LinearLayout) v.findViewById(R.id.bgColorLayout4);
				imageView = (CustomImageViewForGridList) v.findViewById(R.id.folderImageView4);

				if ((Integer) bg.getTag() < vector.size()) {
					imageView.setSelectedToDraw(true);
					bg.setBackgroundColor(0xFF00FEFC);
				}

			}
		} else {
			for (int i = 0; i < listView.getChildCount(); i++) {
				CheckBox cb = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxApps);
				cb.setChecked(true);
			}
		}
	}

	@SuppressLint("NewApi")
	private void loadInstalledApps() {

		// Each call builds a fresh vector off the UI thread. It replaces installedApps and the
		// adapter only in onPostExecute, on the UI thread, so taps meanwhile act on the rows shown.
		new AsyncTask<Void, Void, Long>() {

			// Filled only inside doInBackground and published to installedApps in onPostExecute,
			// so the background thread never writes the field the UI reads.
			private Vector<AppItem> apps = new Vector<AppItem>();

			@Override
			protected Long doInBackground(Void... params) {
				List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(
						PackageManager.GET_META_DATA);
				Iterator<ApplicationInfo> it = installedApplications.iterator();
				while (it.hasNext()) {
					ApplicationInfo appInfo = it.next();
					// Apps with the FLAG_SYSTEM bit are left out, so the page lists only
					// user-installed apps.
					if (isSystemApp(appInfo))
						continue;
					// Each item compares by application label, ignoring case. For example, alpha
					// is placed before Beta.
					AppItem appItem = new AppItem() {
						@Override
						public int compareItems(AppItem other) {
							return packageManager.getApplicationLabel(getAppInfo()).toString()
									.compareToIgnoreCase(packageManager.getApplicationLabel(other.getAppInfo())
											.toString());
						}
					};
					appItem.setAppInfo(appInfo);
					apps.add(appItem);
				}
				// Sorting happens here in the background, so the vector reaches onPostExecute
				// already ordered. The Long result is not used.
				Collections.sort(apps);
				return 0L;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A null icon shows the progress view without the backup icon that the backup task
				// sets.
				progressView.setVisibility(View.VISIBLE);
				progressView.setIcon(null);
			}

			@Override
			protected void onPostExecute(Long result) {
				installedApps = apps;
				progressView.reset();
				progressView.setVisibility(View.GONE);
				// showInstalledApps then computes the sizes and builds the adapter on the UI
				// thread.
				showInstalledApps();
			}

		}.execute();
	}

	/**
	 * Fills each AppItem's size from the length of its public APK, then attaches a new
	 * AppInfoAdapter over installedApps. When totalSize is zero it also sums the sizes into the
	 * header. Otherwise it refreshes the per-item sizes and leaves the header and the total as
	 * they were.
	 */
	private void showInstalledApps() {
		if (totalSize == 0) {
			installedAppsHeader.setText("Calculating..");
			for (int i = 0; i < installedApps.size(); i++) {
				AppItem appItem = installedApps.get(i);
				try {
					ApplicationInfo applicationInfo = null;
					try {
						// The package is looked up again by name. If it is gone by now,
						// NameNotFoundException leaves applicationInfo null and the size stays 0.
						applicationInfo = packageManager.getApplicationInfo(appItem.getAppInfo().packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					File installedFile = null;
					if (applicationInfo != null) {
						// Only the APK at publicSourceDir is measured, and a missing file also
						// gives a size of 0.
						installedFile = new File(applicationInfo.publicSourceDir);
					}
					long appSize = 0;
					if (installedFile != null && installedFile.exists()) {
						appSize = installedFile.length();
					}
					installedApps.get(i).setSize(appSize);
					// Running total. With two apps of 5,000,000 and 3,000,000 bytes, the header
					// ends on 8,000,000 bytes, passed through StorageUtils.formatSize.
					totalSize = totalSize + appSize;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							installedAppsHeader.setText("Total Installed Apps : " + installedApps.size()
									+ ",  Size : " + StorageUtils.formatSize(totalSize));
						}
					});
					// On the last item, the adapter still attached from an earlier call, if any,
					// is marked busy and refreshed. The new adapter is attached only after the
					// loop.
					if (i == installedApps.size() - 1 && installedAppsList.getAdapter() != null)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((AppInfoAdapter) installedAppsList.getAdapter()).setBusy(true);
								((AppInfoAdapter) installedAppsList.getAdapter()).notifyDataSetChanged();
								installedAppsList.getParent().requestLayout();
							}
						});
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}
		} else
			for (int i = 0; i < installedApps.size(); i++) {
				// This branch repeats the size lookup for each item but neither adds to totalSize
				// nor rewrites the header.
				AppItem appItem = installedApps.get(i);
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = packageManager.getApplicationInfo(appItem.getAppInfo().packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				File installedFile = null;
				if (applicationInfo != null) {
					installedFile = new File(applicationInfo.publicSourceDir);
				}
				long appSize = 0;
				if (installedFile != null && installedFile.exists()) {
					appSize = installedFile.length();
				}
				installedApps.get(i).setSize(appSize);
				if (i == installedApps.size() - 1 && installedAppsList.getAdapter() != null)
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((AppInfoAdapter) installedAppsList.getAdapter()).setBusy(true);
							((AppInfoAdapter) installedAppsList.getAdapter()).notifyDataSetChanged();
							installedAppsList.getParent().requestLayout();
						}
					});
			}

		// A new adapter is created on every call over the current installedApps vector. The empty
		// view takes over when that vector is empty.
		AppInfoAdapter installedAppListAdapter = new AppInfoAdapter(this, R.layout.single_app_info_view, installedApps);
		installedAppsList.setAdapter(installedAppListAdapter);
		
		installedAppsList.setEmptyView(emptyInstalledView);
	}

	/**
	 * Lists the backup folder synchronously on the UI thread, keeping only regular files whose
	 * name ends in exactly .apk and summing their lengths for the header. A missing folder is
	 * created first unless createDisabled is set. backupApps is reset to an empty vector either
	 * way, but the header and adapter are replaced only when the folder exists, and otherwise a
	 * toast reports the failure.
	 */
	private void loadBackupApps() {

		long backupTotalBytes = 0;

		backupApps = new Vector<FileItem>();

		File backupLocation = new File(backupFolder);

		if (!backupLocation.exists() && !createDisabled) {
			backupLocation.mkdirs();
		}

		if (backupLocation.exists()) {
			File[] backupFolderList = backupLocation.listFiles();
			// listFiles returns null on an I/O error or when the path is not a directory, and the
			// list then stays empty.
			if (backupFolderList != null) {
				for (File file : backupFolderList) {
					if (!file.isDirectory()) {
						// The extension is the text from the last dot, and the match is
						// case-sensitive. app.apk gives .apk and is kept, while app.APK,
						// app.apk.bak and a name without a dot are all skipped.
						int pos = file.getName().lastIndexOf(".");
						String ext = "";
						if (pos != -1) {
							ext = file.getName().substring(pos);
						}
						if (ext.equals(".apk")) {
							backupTotalBytes = backupTotalBytes + file.length();
							backupApps.add(new FileItem(file));
						}
					}
				}
			}
			backupAppsHeader
					.setText("Total Backup Apps : " + backupApps.size() + ",  Size : " + StorageUtils.formatSize(backupTotalBytes));
			AppListAdapter backupAppListAdapter = new AppListAdapter(this, R.layout.single_app_info_view, backupApps);
			backupAppsList.setAdapter(backupAppListAdapter);
			backupAppsList.setEmptyView(emptyBackupView);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_load_backup_files),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tests one bit of the flags field. For example, flags with FLAG_SYSTEM set return true
	 * whatever other bits are present.
	 */
	private boolean isSystemApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Inflates page 0 at screen size and finds its header, list and empty view.
	 */
	private void initInstalledView() {
		installedAppsView = LayoutInflater.from(this).inflate(R.layout.apps_installed_view, null);
		installedAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

		installedAppsHeader = (TextView) installedAppsView.findViewById(R.id.headerInstalledApps);
		installedAppsList = (ListView) installedAppsView.findViewById(R.id.listViewInstalledApps);
		emptyInstalledView = (TextView) installedAppsView.findViewById(R.id.emptyViewForListInstalledApps);

		// Any change of scroll state clears the adapter's busy flag, which showInstalledApps sets
		// after it refreshes sizes.
		installedAppsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (installedAppsList.getAdapter() != null)
					((AppInfoAdapter) installedAppsList.getAdapter()).setBusy(false);
			}
		});

	}

	/**
	 * Inflates page 1 and finds its views. Its adapter is set later by loadBackupApps.
	 */
	private void initBackupView() {
		backupAppsView = LayoutInflater.from(this).inflate(R.layout.apps_backup_view, null);
		backupAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

		backupAppsHeader = (TextView) backupAppsView.findViewById(R.id.headerBackupApps);
		backupAppsList = (ListView) backupAppsView.findViewById(R.id.listViewBackupApps);
		emptyBackupView = (TextView) backupAppsView.findViewById(R.id.emptyViewForListBackupApps);

	}

	/**
	 * Inflates page 2 and finds its header, grid list, bottom action bar and empty view.
	 */
	private void initAllAppsView() {
		allAppsView = LayoutInflater.from(this).inflate(R.layout.apps_all_apps_view, null);
		allAppsView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

		allAppsHeader = (TextView) allAppsView.findViewById(R.id.headerAllApps);
		allAppsList = (ListView) allAppsView.findViewById(R.id.listViewAllApps);
		bottomAllAppsLayout = (LinearLayout) allAppsView.findViewById(R.id.bottomLayoutAllApps);
		emptyAllAppsView = (TextView) allAppsView.findViewById(R.id.emptyViewForListAllApps);
		// Any change of scroll state unlocks grid selection. selectAll, unselectAll,
		// onBackPressed, the all-apps delete handler and the adapter's onSelectionFinished hook
		// lock it again.
		allAppsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (allAppsList.getAdapter() != null)
					((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(false);
			}
		});
	}

	// Pager Adapter
	private void setupPager() {
		// The order here fixes the indexes 0, 1 and 2 that every current-page check in this class
		// relies on.
		Vector<View> pages = new Vector<View>();
		pages.add(installedAppsView);
		pages.add(backupAppsView);
		pages.add(allAppsView);

		ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each page reloads from scratch whenever it is selected, so returning to a page
				// rescans it.
				if (position == 0)
					loadInstalledApps();
				else if (position == 1)
					loadBackupApps();
				else if (position == 2)
					loadAllApps();
				tabBar.setSelectedTab(position);
			}
		});
	}

	/**
	 * Scans storage for APK files in the background, sums their sizes and sorts them by name. It
	 * then publishes the vector and a new FolderGridAdapter on the UI thread. The adapter's
	 * onSelectionFinished hook locks selection and shows the action bar when the adapter reports
	 * that selection has finished.
	 */
	protected void loadAllApps() {

		// The old grid, list and action bar are cleared before the background scan, so stale entries
		// are not shown or acted on while it runs.
		bottomAllAppsLayout.setVisibility(View.GONE);
		allAppsList.setAdapter(null);
		allBackupApps = null;

		new AsyncTask<Void, Void, Long>() {

			private Vector<FileItem> files = null;

			@Override
			protected Long doInBackground(Void... params) {
				long size = 0;
				files = loadBackupFiles();
				for (Iterator<FileItem> iterator = files.iterator(); iterator.hasNext();) {
					FileItem fileItem = iterator.next();
					// Sizes are summed in the background, and the total comes back as the task
					// result for the header.
					size += fileItem.getFile().length();
				}
				sortByName(files);
				return size;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressView.setVisibility(View.VISIBLE);
				progressView.setIcon(null);
			}

			@Override
			protected void onPostExecute(Long result) {
				// Published only here on the UI thread, so handlers that run during the scan see
				// the null set before it started.
				allBackupApps = files;
				progressView.reset();
				progressView.setVisibility(View.GONE);
				allAppsHeader.setText("Total Apps : " + allBackupApps.size() + ",  Size : "
						+ StorageUtils.formatSize(result));

				FolderGridAdapter folderAdapter = new FolderGridAdapter(NewAppManagementScreenActivity.this,
						R.layout.folder_grid_view, allBackupApps) {

					@Override
					protected void onSelectionFinished() {
						if (allAppsList.getAdapter() != null)
							((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(true);
						bottomAllAppsLayout.setVisibility(View.VISIBLE);
					}
				};
				allAppsList.setAdapter(folderAdapter);
				allAppsList.setEmptyView(emptyAllAppsView);
			}
		}.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Storage paths are detected again on every resume, not only on first start.
		StorageUtils.detectStoragePaths(this);
	}

	/**
	 * Runs on the background thread of loadAllApps. Unless the hiddenFilesKey preference reads
	 * true, files whose trimmed name starts with a dot are left out of a new vector. Otherwise the
	 * finder's vector is returned as it is.
	 */
	protected Vector<FileItem> loadBackupFiles() {
		Vector<FileItem> files = StorageUtils.findApkFiles(this, "loadFromEveryWhere");

		if (!PrefsHelper.getBooleanPref("hiddenFilesKey", getApplicationContext())) {
			Vector<FileItem> visibleFiles = new Vector<FileItem>();
			for (Iterator<FileItem> iterator = files.iterator(); iterator.hasNext();) {
				FileItem fileItem = iterator.next();

				if (!fileItem.getFile().getName().trim().startsWith(".")) {
					visibleFiles.add(fileItem);
				}
			}
			return visibleFiles;
		}

		return files;
	}

	/**
	 * In the background, copies the APK of each selected installed app into the backup folder as
	 * the package name plus .apk, advancing the progress view after each copy. If no app is
	 * selected, or the folder cannot be made, only a toast is shown.
	 */
	public void backUpInstalledAppsButton(View view) {

		if (!hasSelectedInstalled()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final File backupDir = new File(backupFolder);

		if (!backupDir.exists() && !createDisabled)
			backupDir.mkdirs();

		if (backupDir.exists()) {

			// progress percentage added per copied app
			final float ratio = 100.0F / countSelectedInstalled();

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					float fraction = 0;
					boolean status = true;
					for (Iterator<AppItem> iterator = installedApps.iterator(); iterator.hasNext();) {
						AppItem appItem = iterator.next();
						if (!appItem.isSelected())
							continue;
						File inputFile = new File(appItem.getAppInfo().sourceDir);
						// The file name comes from the trimmed package name, so a second backup of
						// the same package writes over the first.
						File outputFile = new File(backupDir, appItem.getAppInfo().packageName.trim() + ".apk");
						try {
							copyFile(inputFile, outputFile);
						} catch (Exception ex) {
							// A failed copy marks the whole run as not completed, but the loop
							// goes on with the remaining apps.
							status = false;
						}
						fraction += ratio;
						// With 3 selected apps, each step adds about 33.33, giving 33, 66 and then
						// 99 or 100 after the int cast, depending on float rounding.
						progressView.setValue((int) fraction);
					}
					return status;
				}

				@Override
				protected void onPreExecute() {
					progressView.setVisibility(View.VISIBLE);
					progressView.setIcon("backupIc");
				}

				@Override
				protected void onPostExecute(Boolean result) {
					progressView.reset();
					progressView.setVisibility(View.GONE);
					// Success requires that no selected copy threw.
					if (result)
						Toast.makeText(getApplicationContext(),
								("Backup created to " + backupFolder + "."), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(), R.string.operation_not_completed, Toast.LENGTH_SHORT)
								.show();
				}
			}.execute();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_create_backup),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies a file, or a directory tree recursively, in 2048-byte chunks. Directories are created
	 * only when createDisabled is false. Each regular file opens its input first, so a missing
	 * source throws before any output exists.
	 */
	public void copyFile(File inputFile, File outputFile) throws IOException, NullPointerException {
		if (inputFile.isDirectory()) {
			if (!outputFile.exists() && !createDisabled)
				outputFile.mkdir();
			String[] array = inputFile.list();
			if (array != null) {
				for (String filename : array) {
					copyFile(new File(inputFile, filename), new File(outputFile, filename));
				}
			}
		} else {
			int read = 0;

			InputStream in = new FileInputStream(inputFile);
			OutputStream out = null;

			try {
				if (!createDisabled) {
					out = new FileOutputStream(outputFile);

					byte[] buffer = new byte[2048];

					// Copying stops when read returns -1 at the end of the stream.
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				}
			} catch (IOException e) {
				// A failed open, read or write still closes both streams before the error goes on.
				in.close();
				if (out != null)
					out.close();
				throw e;
			}

			in.close();

			out.flush();
			out.close();
		}
	}

	/**
	 * Counts the selected installed apps and returns them as a float for the percentage step in
	 * backUpInstalledAppsButton. That caller checks hasSelectedInstalled first, so the count is at
	 * least 1 there.
	 */
	private float countSelectedInstalled() {
		int selected = 0;
		for (Iterator<AppItem> iterator = installedApps.iterator(); iterator.hasNext();) {
			AppItem appItem = iterator.next();
			if (appItem.isSelected())
				++selected;
		}
		return selected;
	}

	/**
	 * On page 2 in selection mode, back leaves selection mode: it locks selection, hides the
	 * action bar, clears every item's flag and refreshes the grid. Otherwise the screen closes
	 * only while the progress view is hidden, so back is ignored during a load or a backup.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() == 2) {
			if (allAppsList.getAdapter() != null)
				if (((FolderGridAdapter) allAppsList.getAdapter()).isSelectionMode()) {
					if (allAppsList.getAdapter() != null)
						((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(true);
					bottomAllAppsLayout.setVisibility(View.GONE);
					((FolderGridAdapter) allAppsList.getAdapter()).setSelectionMode(false);
					for (Iterator<FileItem> iterator = allBackupApps.iterator(); iterator.hasNext();) {
						FileItem fileItem = iterator.next();
						fileItem.setSelected(false);
					}
					((FolderGridAdapter) allAppsList.getAdapter()).notifyDataSetChanged();
				} else if (progressView.getVisibility() == View.GONE)
					finish();
				else;
			else if (progressView.getVisibility() == View.GONE)
				finish();
			else;
		} else if (progressView.getVisibility() == View.GONE)
			finish();
	}

	/**
	 * Gathers the selected installed apps and starts the uninstall chain. A single selection that
	 * is this app itself is refused with a toast, while in a larger selection uninstallChain skips
	 * it instead.
	 */
	public void uninstallAppsButton(View view) {

		if (!hasSelectedInstalled()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Vector<AppItem> appsToRemove = new Vector<AppItem>();
		for (Iterator<AppItem> iterator = installedApps.iterator(); iterator.hasNext();) {
			AppItem appItem = iterator.next();
			if (appItem.isSelected())
				appsToRemove.add(appItem);
		}

		if (appsToRemove.size() == 1) {
			if (appsToRemove.get(0).getAppInfo().packageName.equals(getApplicationInfo().packageName)) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.cant_uninstall_this_app_from_here), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		uninstallChain(appsToRemove, 0);
	}

	/**
	 * Walks the list one index per step, skipping this app's own package and showing a
	 * confirmation dialog for any other. Yes launches the system ACTION_DELETE screen for that
	 * package and at once shows the next dialog. No closes the dialog and ends the chain, with no
	 * finish dialog and no reload. Past the end, a finish dialog resets totalSize and reloads the
	 * list when confirmed.
	 */
	private void uninstallChain(final Vector<AppItem> appItems, final int index) {
		if (index < appItems.size()) {
			if (appItems.get(index).getAppInfo().packageName.equals(getApplicationInfo().packageName))
				uninstallChain(appItems, index + 1);
			else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("UNINSTALL");
				dialog.setMessage("Confirm to uninstall " + packageManager.getApplicationLabel(appItems.get(index).getAppInfo()) + " ?");
				dialog.setCancelable(false);
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DELETE);
						// The data is a package: URI built from the package name, which
						// ACTION_DELETE uses to pick the app.
						intent.setData(Uri.parse("package:" + appItems.get(index).getAppInfo().packageName));
						startActivity(intent);
						uninstallChain(appItems, index + 1);
					}
				});
				dialog.setNegativeButton("No", null);
				dialog.show();
			}
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("FINISH");
			dialog.setMessage(getResources().getString(R.string.uninstall_finished));
			dialog.setCancelable(false);
			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Zero makes the next showInstalledApps sum the sizes and rewrite the header.
					totalSize = 0;
					loadInstalledApps();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Returns true at the first selected installed app, and false when none is selected or the
	 * list is empty.
	 */
	private boolean hasSelectedInstalled() {
		for (Iterator<AppItem> iterator = installedApps.iterator(); iterator.hasNext();) {
			AppItem appItem = iterator.next();
			if (appItem.isSelected())
				return true;
		}
		return false;
	}

	/**
	 * Gathers the selected page 1 backup files and starts the install chain. For a single file,
	 * the archive is parsed first, and an unreadable APK or one for this app's own package is
	 * refused with a toast. Larger selections leave that filtering to installChain.
	 */
	public void installAppsButton(View view) {
		if (!hasSelectedBackup()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Vector<FileItem> appsToInstall = new Vector<FileItem>();
		for (Iterator<FileItem> iterator = backupApps.iterator(); iterator.hasNext();) {
			FileItem appItem = iterator.next();
			if (appItem.isSelected())
				appsToInstall.add(appItem);
		}
		
		if(appsToInstall.size()==1){
			PackageInfo info = packageManager.getPackageArchiveInfo(appsToInstall.get(0).getFile().getAbsolutePath(), 0);
			
			if(info!=null && !info.applicationInfo.packageName.equals(getApplicationInfo().packageName)){
				installChain(appsToInstall, 0);
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_install_this_app_from_here), Toast.LENGTH_SHORT).show();
			}
			
		}else{
			installChain(appsToInstall, 0);
		}
	}

	/**
	 * Follows the same one-index-per-step walk as uninstallChain. Files that fail to parse, or
	 * that carry this app's package, are skipped silently. Yes hands the file to openFile and
	 * moves on, and No ends the chain. The finish dialog here only closes and reloads nothing.
	 */
	private void installChain(final Vector<FileItem> appsToInstall, final int index) {
		if (index < appsToInstall.size()) {
			
			PackageInfo info = packageManager.getPackageArchiveInfo(appsToInstall.get(index).getFile().getAbsolutePath(), 0);
			
			if(info == null || info.applicationInfo.packageName.equals(getApplicationInfo().packageName))
				installChain(appsToInstall, index + 1);
			else{
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("INSTALL");
				dialog.setMessage("Install " + appsToInstall.get(index).getFile().getName() + " ?");
				dialog.setCancelable(false);
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openFile(appsToInstall.get(index).getFile());
						installChain(appsToInstall, index + 1);
					}
				});
				dialog.setNegativeButton("No", null);
				dialog.show();
			}
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("FINISH");
			dialog.setMessage(getResources().getString(R.string.install_finished));
			dialog.setPositiveButton("Ok", null);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Opens the file with an ACTION_VIEW intent whose MIME type is looked up from its extension.
	 * If no activity handles it, a toast is shown instead.
	 */
	private void openFile(File fileObj) {

		MimeTypeMap mime = MimeTypeMap.getSingleton();

		Intent intent = new Intent(Intent.ACTION_VIEW);

		String ext = StorageUtils.getFileExtension(fileObj.getAbsolutePath());
		// The first character is dropped, because MimeTypeMap takes the extension without a
		// leading dot.
		ext = ext.substring(1);
		String type = mime.getMimeTypeFromExtension(ext);

		intent.setDataAndType(Uri.fromFile(fileObj), type);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.no_handler_for_this_file), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Same test as hasSelectedInstalled, but over backupApps.
	 */
	private boolean hasSelectedBackup() {
		for (Iterator<FileItem> iterator = backupApps.iterator(); iterator.hasNext();) {
			FileItem appItem = iterator.next();
			if (appItem.isSelected())
				return true;
		}
		return false;
	}

	/**
	 * Same test again, over allBackupApps, the page 2 list.
	 */
	private boolean hasSelectedAll() {
		for (Iterator<FileItem> iterator = allBackupApps.iterator(); iterator.hasNext();) {
			FileItem appItem = iterator.next();
			if (appItem.isSelected())
				return true;
		}
		return false;
	}

	/**
	 * Before deleting the selected backup files, asks in a full-screen translucent dialog that
	 * dims the screen behind it to 0.7. loadBackupApps relists the folder from disk afterwards, so
	 * the page shows whatever files remain.
	 */
	public void deleteBackUpAppsButton(View view) {
		if (!hasSelectedBackup()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		dialog.setContentView(R.layout.dialog_delete);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;

		TextView txtInfo = (TextView) dialog.findViewById(R.id.deleteFileText);
		txtInfo.setText("Do you want to delete selected apps ?");

		Button buttonYes = (Button) dialog.findViewById(R.id.ok);
		Button buttonNo = (Button) dialog.findViewById(R.id.cancle);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deletes by the selection flags still set on backupApps. A file that fails to
				// delete stays on disk and reappears in the relisted folder.
				for (Iterator<FileItem> iterator = backupApps.iterator(); iterator.hasNext();) {
					FileItem appItem = iterator.next();
					if (appItem.isSelected())
						appItem.getFile().delete();
				}

				Toast.makeText(NewAppManagementScreenActivity.this,
						NewAppManagementScreenActivity.this.getResources().getString(R.string.apps_deleted),
						Toast.LENGTH_LONG).show();
				loadBackupApps();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Fills empty display names with the file name, then orders the vector in place by name,
	 * ignoring case, with a pairwise exchange sort that is quadratic in the list size. For the
	 * names b, A and c, i=0 swaps b and A to give A, b, c, and no later pair is out of order.
	 */
	public void sortByName(Vector<FileItem> listToSort) {
		for (FileItem backupApp : listToSort) {
			if(backupApp.getName().equals(""))
				backupApp.setName(backupApp.getFile().getName());
				
		}

		for (int i = 0; i < listToSort.size() - 1; i++) {
			for (int j = i + 1; j < listToSort.size(); j++) {
				FileItem item1 = listToSort.get(i);
				FileItem item2 = listToSort.get(j);
				if (item1.getName().compareToIgnoreCase(item2.getName()) > 0) {
					listToSort.set(i, item2);
					listToSort.set(j, item1);
				}
			}
		}
	}

	/**
	 * Works like deleteBackUpAppsButton but on the page 2 list. After deleting, it locks
	 * selection, hides the action bar and reruns the full storage scan.
	 */
	public void deleteButtonAllApps(View view) {
		if (!hasSelectedAll()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_selected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		dialog.setContentView(R.layout.dialog_delete);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;

		TextView txtInfo = (TextView) dialog.findViewById(R.id.deleteFileText);
		txtInfo.setText("Do you want to delete selected apps ?");

		Button buttonYes = (Button) dialog.findViewById(R.id.ok);
		Button buttonNo = (Button) dialog.findViewById(R.id.cancle);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				for (Iterator<FileItem> iterator = allBackupApps.iterator(); iterator.hasNext();) {
					FileItem appItem = iterator.next();
					if (appItem.isSelected())
						appItem.getFile().delete();
				}

				Toast.makeText(NewAppManagementScreenActivity.this,
						NewAppManagementScreenActivity.this.getResources().getString(R.string.apps_deleted),
						Toast.LENGTH_LONG).show();
				if (allAppsList.getAdapter() != null)
					((FolderGridAdapter) allAppsList.getAdapter()).setSelectionLocked(true);
				bottomAllAppsLayout.setVisibility(View.GONE);
				loadAllApps();
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Closes the screen at once, without the progress check that onBackPressed makes.
	 */
	public void backButton(View view) {
		finish();
	}

}
