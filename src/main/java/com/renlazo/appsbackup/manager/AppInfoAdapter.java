/*
 * Shows one row per AppItem with its formatted size, a selection checkbox, and a label and icon
 * that a background AsyncTask fetches from the PackageManager. Each recycled row keeps its running
 * task in its tag so that the next bind can cancel it. The busy flag decides whether a placeholder
 * icon and text appear while that task runs. The checkbox writes straight back into the shared
 * AppItem vector, which also drives getCount.
 */
package com.renlazo.appsbackup.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlazo.appsbackup.AppItem;
import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.BitmapCache;
import com.renlazo.appsbackup.support.StorageUtils;

import java.util.Vector;

public class AppInfoAdapter extends ArrayAdapter<View> {

	private Vector<AppItem> items = null;
	private PackageManager packageManager = null;
	private boolean busy = false;

	public AppInfoAdapter(final Context context, int textViewResourceId,
			Vector<AppItem> files) {
		super(context, textViewResourceId);
		this.items = files;
		packageManager = getContext().getPackageManager();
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

		// A reused row may still have a label and icon task running for its previous position;
		// cancelling it keeps that task's onPostExecute from overwriting this row.
		if (convertView.getTag() != null) {
			((AsyncTask<?, ?, ?>) convertView.getTag()).cancel(true);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.appIcon);
		final TextView name = (TextView) convertView.findViewById(R.id.appName);
		final CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.checkBoxApps);
		final TextView info = (TextView) convertView.findViewById(R.id.appInfoSize);
		info.setVisibility(View.VISIBLE);

		// A size of zero shows an empty label instead of a formatted zero.
		if (items.get(position).getSize() != 0) {
			info.setText(StorageUtils.formatSize(items.get(position).getSize()));
		} else {
			info.setText("");
		}

		final AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {

			protected void onPreExecute() {
				// While busy, the row keeps whatever icon and name it already shows instead of
				// flashing the placeholder.
				if (!AppInfoAdapter.this.isBusy()) {
					icon.setImageBitmap(BitmapCache.getResourceBitmap(
							getContext(), R.drawable.icon_apk));
					name.setText("App Name");
				}
			};

			@Override
			protected Object[] doInBackground(Void... params) {
				return new Object[] { packageManager
						.getApplicationLabel(items.get(position).getAppInfo()),
						packageManager.getApplicationIcon(items.get(position)
								.getAppInfo()) };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				showInfo(result);
			}

			protected void showInfo(Object[] result) {
				super.onPostExecute(result);
				name.setText("" + result[0]);
				icon.setImageDrawable((Drawable) result[1]);
			}

		}.execute();

		// Dropping the old listener first keeps setChecked below from writing into the previous
		// position's item when the view is recycled.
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

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

}
