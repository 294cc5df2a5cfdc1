package com.facebook.share.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Like box. No Facebook server is reachable here, so it shows a plain
 * word and counts nothing.
 */
public class LikeView extends TextView {

	public enum ObjectType {
		PAGE
	}

	public enum Style {
		BOX_COUNT
	}

	public LikeView(Context context) {
		super(context);
		setText("Like");
	}

	/**
	 * Ignored here; the real view loads this object's like state.
	 */
	public void setObjectIdAndType(String objectId, ObjectType objectType) {
	}

	public void setLikeViewStyle(Style likeViewStyle) {
	}
}
