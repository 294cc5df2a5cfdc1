/*
 * Feeds a fixed vector of prebuilt pages to a ViewPager: each page view is added to the container
 * when needed, removed when destroyed, and serves as its own key.
 */
package com.renlazo.appsbackup.manager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class ViewPagerAdapter extends PagerAdapter {

	private Vector<View> views = null;

	public ViewPagerAdapter(Vector<View> viewsVector) {
		this.views = viewsVector;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is reused, not recreated.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
