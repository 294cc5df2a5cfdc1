/*
 * Lays files out as a grid of four cells per list row. Each list position binds vector entries
 * 4·pos to 4·pos+3 and blanks the cells past the end. Directory cells get a fixed icon, while file
 * cells load an APK icon on a background AsyncTask kept in the image's tag. A tap opens the file,
 * or toggles its selection once selection mode is on. A long press switches selection mode on,
 * toggles the cell and then calls the subclass's onSelectionFinished; selected cells get a cyan
 * background and a selection mark.
 */
package com.renlazo.appsbackup.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlazo.appsbackup.CustomImageViewForGridList;
import com.renlazo.appsbackup.FileItem;
import com.renlazo.appsbackup.R;
import com.renlazo.appsbackup.support.BitmapCache;
import com.renlazo.appsbackup.support.StoragePaths;

import java.io.File;
import java.util.Vector;

public abstract class FolderGridAdapter extends ArrayAdapter implements
		StoragePaths {

	private int rowCount;
	private Vector<FileItem> items = null;
	/**
	 * Item count captured at construction; getCount and the blank-cell tests use it, so entries
	 * added to the vector later do not add rows.
	 */
	private int itemCount;
	private PackageManager packageManager = null;
	private boolean selectionMode = false;
	private boolean selectionLocked = false;
	private int sdkVersion = 0;

	public FolderGridAdapter(Context context, int textViewResourceId,
			Vector<FileItem> files) {
		super(context, textViewResourceId, files);
		this.itemCount = files.size();
		this.items = files;
		this.packageManager = context.getPackageManager();
		sdkVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of four and stores the result in rowCount, which getView reads
		// to spot the last row; e.g. 10 items give 10/4+1 = 3 rows, and 0 items give 0.
		if (this.itemCount % 4 == 0) {
			rowCount = this.itemCount / 4;
			return rowCount;
		} else {
			rowCount = this.itemCount / 4 + 1;
			return rowCount;
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.folder_grid_view, null);
		}
		final LinearLayout view1Background;
		final CustomImageViewForGridList view1Image;
		final TextView name1;
		final LinearLayout view2Background;
		final CustomImageViewForGridList view2Image;
		final TextView name2;
		final LinearLayout view3Background;
		final CustomImageViewForGridList view3Image;
		final TextView name3;
		final LinearLayout view4Background;
		final CustomImageViewForGridList view4Image;
		final TextView name4;

		view1Background = (LinearLayout) convertView
				.findViewById(R.id.bgColorLayout1);
		view1Image = (CustomImageViewForGridList) convertView
				.findViewById(R.id.folderImageView1);
		name1 = (TextView) convertView.findViewById(R.id.folderNameTextView1);
		this.bindView(view1Background, view1Image,
				name1, pos * 4, false);

		view2Background = (LinearLayout) convertView
				.findViewById(R.id.bgColorLayout2);
		view2Image = (CustomImageViewForGridList) convertView
				.findViewById(R.id.folderImageView2);
		name2 = (TextView) convertView.findViewById(R.id.folderNameTextView2);
		// Cell k (0-based) of the last row is blank when itemCount % 4 lies between 1 and k; e.g.
		// 10 items leave 2, so on row 2 cells 8 and 9 show items while 10 and 11 are blank. A
		// remainder of 0 fills every cell.
		this.bindView(view2Background, view2Image,
				name2, pos * 4 + 1, pos == this.rowCount - 1
						&& this.itemCount % 4 == 1);

		view3Background = (LinearLayout) convertView
				.findViewById(R.id.bgColorLayout3);
		view3Image = (CustomImageViewForGridList) convertView
				.findViewById(R.id.folderImageView3);
		name3 = (TextView) convertView.findViewById(R.id.folderNameTextView3);
		this.bindView(view3Background, view3Image,
				name3, pos * 4 + 2, (pos == this.rowCount - 1 && (this.itemCount % 4 == 1 || this.itemCount % 4 == 2)));

		view4Background = (LinearLayout) convertView
				.findViewById(R.id.bgColorLayout4);
		view4Image = (CustomImageViewForGridList) convertView
				.findViewById(R.id.folderImageView4);
		name4 = (TextView) convertView.findViewById(R.id.folderNameTextView4);
		this.bindView(view4Background, view4Image,
				name4, pos * 4 + 3, (pos == this.rowCount - 1 && (this.itemCount % 4 == 1 || this.itemCount % 4 == 2 || this.itemCount % 4 == 3)));

		return convertView;
	}

	// --- binds one grid cell; empty cells are not clickable
	private void bindView(final LinearLayout bgView, final CustomImageViewForGridList image,
			final TextView textView, final int position, boolean isEmpty) {
		// Cancels the icon task left on this image by an earlier bind so it cannot draw the wrong
		// file's icon.
		if (image.getTag() != null) {
			((AsyncTask<?, ?, ?>) image.getTag()).cancel(true);
		}
		boolean clickable;
		bgView.setTag(Integer.valueOf(position));
		if (isEmpty) {
			clickable = false;
			bgView.setBackgroundColor(Color.TRANSPARENT);
			image.setImage(null, 0, false,
					false, false, false);
			textView.setText("");
		} else {
			clickable = true;
			boolean hidden = false;
			// A name that starts with a dot after trimming is passed to setImage as hidden.
			if (this.items.get(position).getFile().getName().trim()
					.startsWith(".")) {
				hidden = true;
			}
			textView.setText("" + this.items.get(position).getFile().getName());
			if (this.items.get(position).getFile().isDirectory()) {
				// Directories get a fixed icon with no background load, so they set no new task on
				// the image.
				image.setImage(BitmapCache.getResourceBitmap(getContext(),
						R.drawable.unknown_file_icon),
						0, hidden, false,
						false, false);
				if (this.items.get(position).isSelected()) {
					bgView.setBackgroundColor(0xFF00FEFC);
					image.setSelectedToDraw(true);
				} else {
					bgView.setBackgroundColor(Color.TRANSPARENT);
					image.setSelectedToDraw(false);
				}
			} else {
				final boolean hid = hidden;
				image.setTag(new AsyncTask<Void, Void, Bitmap>() {

					protected void onPreExecute() {
						// While selection is locked the placeholder is skipped, so the image keeps
						// what it showed before.
						if (!FolderGridAdapter.this.isSelectionLocked()) {
							image.setImage(BitmapCache.getResourceBitmap(
									getContext(), R.drawable.icon_apk),
									0, hid,
									false, false, false);
						}
						// Background and selection mark come from the item's stored flag, so
						// recycled cells show their own selection.
						if (FolderGridAdapter.this.items.get(position)
								.isSelected()) {
							bgView.setBackgroundColor(0xFF00FEFC);
							image.setSelectedToDraw(true);
						} else {
							bgView.setBackgroundColor(Color.TRANSPARENT);
							image.setSelectedToDraw(false);
						}
					};

					@Override
					protected Bitmap doInBackground(Void... params) {
						PackageInfo packageInfo = FolderGridAdapter.this.packageManager
								.getPackageArchiveInfo(
										FolderGridAdapter.this.items.get(
												position).getFile()
												.getAbsolutePath(),
										PackageManager.GET_ACTIVITIES);
						if (packageInfo != null) {
							final ApplicationInfo appInfo = packageInfo.applicationInfo;
							// On FROYO and later the package info is pointed at the archive path
							// so that loadIcon reads the icon from this file.
							if (FolderGridAdapter.this.sdkVersion >= Build.VERSION_CODES.FROYO) {
								appInfo.sourceDir = FolderGridAdapter.this.items
										.get(position).getFile()
										.getAbsolutePath();
								appInfo.publicSourceDir = FolderGridAdapter.this.items
										.get(position).getFile()
										.getAbsolutePath();
							}
							Drawable icon = appInfo
									.loadIcon(FolderGridAdapter.this.packageManager);
							// Non-bitmap drawables give null, and showBitmap then keeps the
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
							image.setImage(result,
									0, hid,
									false, false, false);
						}
					}

				}.execute());
			}
		}
		bgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					toggleSelection(position, bgView, image);
				}
			}
		});
		bgView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (clickable) {
					// A long press on an item enters selection mode before toggling, so it selects
					// the cell instead of opening the file; returning true keeps the ordinary
					// click from also firing.
					FolderGridAdapter.this.setSelectionMode(true);
					toggleSelection(position, bgView, image);
					onSelectionFinished();
				}
				return true;
			}
		});
	}

	// --- opens the file, or toggles its selection in selection mode
	protected void toggleSelection(final int position,
			final LinearLayout bgView, final CustomImageViewForGridList image) {
		// Outside selection mode a tap opens the file; inside it, the item's flag, the image mark
		// and the background flip together.
		if (!this.isSelectionMode()) {
			openFile(items.get(position).getFile());
		} else if (this.items.get(position).isSelected()) {
			this.items.get(position).setSelected(false);
			image.setSelectedToDraw(false);
			bgView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			this.items.get(position).setSelected(true);
			image.setSelectedToDraw(true);
			bgView.setBackgroundColor(0xFF00FEFC);
		}
	}

	/**
	 * Called after a long press has entered selection mode and toggled a cell.
	 */
	protected abstract void onSelectionFinished();

	// ---for opening with appropriate file handler
	private void openFile(File file) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
		// getFileExtension keeps the leading dot, which substring(1) drops; e.g. '/sdcard/App.APK'
		// gives '.apk' and then 'apk'.
		String extension = getFileExtension(file.getAbsolutePath()).substring(
				1);
		String mimeType = myMime.getMimeTypeFromExtension(extension);
		newIntent.setDataAndType(Uri.fromFile(file), mimeType);
		// Lets startActivity run from a context that is not an Activity.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.no_handler_for_this_file),
					Toast.LENGTH_LONG).show();
		}
	}

	private String getFileExtension(final String path) {
		String str = path;
		// A single space when there is no dot, so the caller's substring(1) still has a character
		// to drop.
		String extension = " ";
		// Cuts any query part at '?', takes the text from the last dot, then trims it at the first
		// '%' or '/'; e.g. 'x/b.tar/c' gives '.tar/c' and then '.tar'.
		if (str.indexOf("?") > -1) {
			str = str.substring(0, str.indexOf("?"));
		}
		if (str.lastIndexOf(".") != -1) {
			extension = str.substring(str.lastIndexOf("."));
			if (extension.indexOf("%") > -1) {
				extension = extension.substring(0, extension.indexOf("%"));
			}
			if (extension.indexOf("/") > -1) {
				extension = extension.substring(0, extension.indexOf("/"));
			}
			extension = extension.toLowerCase();
		}
		return extension;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public boolean isSelectionLocked() {
		return selectionLocked;
	}

	public void setSelectionLocked(boolean selectionLocked) {
		this.selectionLocked = selectionLocked;
	}
}
