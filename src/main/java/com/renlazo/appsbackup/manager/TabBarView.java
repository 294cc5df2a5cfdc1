/*
 * Draws a three-tab bar across its full width, highlighting the tab under a press and underlining
 * and bolding the selected one. Tab bounds are recomputed on each layout, and both touch handling
 * and drawing read them. Touches mark a pressed tab on down and clear it on move or cancel. On up
 * they select the tab under the finger and report it through the subclass's setSelectedTabOnPager,
 * whereas setSelectedTab alone only redraws and does not call that callback.
 */
package com.renlazo.appsbackup.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.appsbackup.support.StorageUtils;

public abstract class TabBarView extends View {

	private String tab1Label = "Installed Apps";
	private String tab2Label = "BackUp Apps";
	private String tab3Label = "Apk Files";

	private Paint textPaint = new Paint();
	private int tab1Left = 0;
	private int tab1Right = 0;
	private int tab2Right = 0;
	private int tabWidth = 0;
	/**
	 * Index 0 to 2; onDraw treats any value other than 0 or 1 as the third tab.
	 */
	private int selectedTab = 0;

	private boolean pressedTab1 = false;
	private boolean pressedTab2 = false;
	private boolean pressedTab3 = false;

	private Paint highlightPaint = new Paint();

	public TabBarView(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(), 14f));
		this.textPaint.setColor(Color.WHITE);
		// The stroke width only shapes the underline drawn with this same paint under the selected
		// tab.
		this.textPaint.setStrokeWidth(StorageUtils.dpToPx(this.getContext(),
				6));
		this.textPaint.setAntiAlias(true);

		this.highlightPaint.setAntiAlias(true);
		this.highlightPaint.setColor(0xFF3845A3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height becomes 7% of what super.onMeasure measured, e.g. 1000 px gives 70 px, while the
		// width is the spec size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (getMeasuredHeight() * .07f));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Splits the width into three equal tabs; e.g. 1080 px gives tabWidth 360, tab1Right 360
		// and tab2Right 720. The third tab runs to the right edge, so any rounding remainder lands
		// there.
		this.tabWidth = (int) (this.getWidth() / 3f);
		this.tab1Left = 0;
		this.tab1Right = this.tabWidth;
		this.tab2Right = this.tabWidth * 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			// A tap exactly on a boundary counts for the left tab; e.g. x = 360 still presses tab
			// 1.
			if (x <= tab1Right) {
				this.pressedTab1 = true;
			} else if (x <= tab2Right) {
				this.pressedTab2 = true;
			} else {
				this.pressedTab3 = true;
			}
			invalidate();
		}
		// Any move or a cancel clears the press highlight, but UP still selects the tab under the
		// finger.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.pressedTab1 = false;
			this.pressedTab2 = false;
			this.pressedTab3 = false;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.pressedTab1 = false;
			this.pressedTab2 = false;
			this.pressedTab3 = false;
			int x = (int) event.getX();
			if (x <= tab1Right) {
				this.setSelectedTab(0);
			} else if (x <= tab2Right) {
				this.setSelectedTab(1);
			} else {
				this.setSelectedTab(2);
			}
			setSelectedTabOnPager(this.getSelectedTab());
		}
		// Returning true for every event keeps MOVE and UP arriving after the DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fills the bar, then the pressed highlight, then the underline and labels, so the text
		// stays on top of the highlight.
		canvas.drawColor(0xFF4F5FD9);
		if (pressedTab1) {
			canvas.drawRect(this.tab1Left, 0, this.tab1Right, getHeight(),
					highlightPaint);
		} else if (pressedTab2) {
			canvas.drawRect(this.tab1Right, 0, this.tab2Right, getHeight(),
					highlightPaint);
		} else if (pressedTab3) {
			canvas.drawRect(this.tab2Right, 0, getWidth(), getHeight(),
					highlightPaint);
		}
		if (this.getSelectedTab() == 0) {
			// The underline borrows textPaint in yellow, so the color must go back to white before
			// any label is drawn.
			this.textPaint.setColor(0xFFF0FF00);
			canvas.drawLine(this.tab1Left, getHeight(), this.tab1Right,
					getHeight(), this.textPaint);
			this.textPaint.setColor(Color.WHITE);
			this.textPaint.setFakeBoldText(true);
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					14f));
			// Each label is centered in its tab: x is the tab's left edge plus half a tab minus
			// half the text width, and subtracting half of ascent plus descent (ascent is
			// negative) centers the glyphs on half the height.
			canvas.drawText(this.tab1Label, this.tabWidth / 2f
					- this.textPaint.measureText(this.tab1Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			this.textPaint.setFakeBoldText(false);
			// The other two labels are drawn regular at 13.5sp; the bold flag must be cleared here
			// because the shared paint keeps it between calls.
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					13.5f));
			canvas.drawText(this.tab2Label, this.tab1Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab2Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			canvas.drawText(this.tab3Label, this.tab2Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab3Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
		} else if (this.getSelectedTab() == 1) {
			this.textPaint.setColor(0xFFF0FF00);
			canvas.drawLine(this.tab1Right, getHeight(), this.tab2Right,
					getHeight(), this.textPaint);
			this.textPaint.setColor(Color.WHITE);
			this.textPaint.setFakeBoldText(true);
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					14f));
			canvas.drawText(this.tab2Label, this.tab1Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab2Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			this.textPaint.setFakeBoldText(false);
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					13.5f));
			canvas.drawText(this.tab1Label, this.tabWidth / 2f
					- this.textPaint.measureText(this.tab1Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			canvas.drawText(this.tab3Label, this.tab2Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab3Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
		} else {
			this.textPaint.setColor(0xFFF0FF00);
			// Any selected index other than 0 or 1 lands here and underlines the third tab up to
			// the full width.
			canvas.drawLine(this.tab2Right, getHeight(), this.getWidth(),
					getHeight(), this.textPaint);
			this.textPaint.setColor(Color.WHITE);
			this.textPaint.setFakeBoldText(true);
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					14f));
			canvas.drawText(this.tab3Label, this.tab2Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab3Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			this.textPaint.setFakeBoldText(false);
			this.textPaint.setTextSize(StorageUtils.spToPx(this.getContext(),
					13.5f));
			canvas.drawText(this.tab1Label, this.tabWidth / 2f
					- this.textPaint.measureText(this.tab1Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
			canvas.drawText(this.tab2Label, this.tab1Right + this.tabWidth
					/ 2f - this.textPaint.measureText(this.tab2Label) / 2f,
					getHeight() / 2f
							- ((this.textPaint.ascent() + this.textPaint
									.descent()) / 2), this.textPaint);
		}
	}

	// --- callback to switch the pager to the selected tab
	protected abstract void setSelectedTabOnPager(int selectedTab);

	public int getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
		// Redraws so the underline and bold label move at once; the pager callback is only fired
		// from a touch.
		invalidate();
	}
}
