package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Google +1 button. No +1 server is reachable here, so it shows a plain word.
 */
public class PlusOneButton extends TextView {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	/**
	 * Both arguments are ignored; the real button keeps them for its +1 action.
	 */
	public void initialize(String url, int activityRequestCode) {
	}
}
