/*
 * Lists APK files from a FileItem vector. Each row shows the file name and selection checkbox at
 * once and loads the package icon from the archive on a background AsyncTask. Each row stores that
 * task in its tag so a later bind of the recycled row can cancel it. Checkbox changes are written
 * straight into the shared FileItem entries.
 */
package com.renlazo.appsbackup.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlazo.appsbackup.FileItem;
import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.BitmapCache;

import java.util.Vector;

public class AppListAdapter extends ArrayAdapter<View> {

	private Vector<FileItem> items = null;
	private PackageManager packageManager = null;
	private int sdkVersion = 0;

	public AppListAdapter(final Context context, int textViewResourceId,
			Vector<FileItem> files) {
		super(context, textViewResourceId);
		this.items = files;
		packageManager = getContext().getPackageManager();
		sdkVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.single_app_info_view, null);
		}

		// Cancels the task left from the row's previous position so its icon cannot land on this
		// one.
		if (convertView.getTag() != null) {
			((AsyncTask<?, ?, ?>) convertView.getTag()).cancel(true);
		}
		final ImageView icon = (ImageView) convertView.findViewById(R.id.appIcon);
		final TextView name = (TextView) convertView.findViewById(R.id.appName);
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.checkBoxApps);
		name.setText(items.get(position).getFile().getName());

		final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			protected void onPreExecute() {
				// The generic APK icon stays in place whenever no icon can be read from the
				// archive.
				icon.setImageBitmap(BitmapCache.getResourceBitmap(getContext(),
						R.drawable.icon_apk));
			};

			@Override
			protected Bitmap doInBackground(Void... params) {
				// Reads the archive's metadata; a file that is not a readable package gives null,
				// and the method then returns null.
				PackageInfo packageInfo = packageManager
						.getPackageArchiveInfo(items.get(position).getFile()
								.getAbsolutePath(),
								PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					// On FROYO and later the archive path is written into sourceDir and
					// publicSourceDir so that loadIcon resolves the icon against this archive.
					if (sdkVersion >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = items.get(position).getFile()
								.getAbsolutePath();
						appInfo.publicSourceDir = items.get(position).getFile()
								.getAbsolutePath();
					}
					final Drawable icon = appInfo.loadIcon(packageManager);
					// Only bitmap drawables yield a result; any other drawable type leaves the
					// placeholder.
					if (icon instanceof BitmapDrawable) {
						return ((BitmapDrawable) icon).getBitmap();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showBitmap(result);
			}

			protected void showBitmap(Bitmap result) {
				if (result != null) {
					icon.setImageBitmap(result);
				}
			}

		}.execute();

		// Detaching the listener before setChecked stops the previous position's listener from
		// flipping this item.
		checkBox.setOnCheckedChangeListener(null);

		if (items.get(position).isSelected()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items.get(position).setSelected(isChecked);
			}
		});

		convertView.setTag(task);

		return convertView;
	}
}
