/*
 * Index bar drawing 27 labels, A to Z and "#", in equal horizontal cells down its height. Touching
 * or dragging maps the finger's y position to a label, then asks the attached list's
 * SectionIndexer adapter for a section of that exact name and moves the list to its first row.
 * setListView must be called first; until then touches only change the pressed state.
 */
package com.nortatec.maipian.app.modules.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * 列表旁的字母索引条（A-Z 和 #），按下字母时列表跳到该字母的分组
 */
public class Sidebar extends View {

	/**
	 * Only sections whose names equal one of these strings can be reached; "#" matches only a
	 * section literally named "#".
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the label size follows the user's font-size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the cell top plus half of cell height plus text size. Example:
			// height 540 gives 20-pixel cells; with 24-pixel text, "A" lands at 22 and "B" at 42.
			canvas.drawText(LETTERS[i], x, cell * i + (cell + mPaint.getTextSize()) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		// Move events also jump, so dragging runs through the groups continuously.
		case MotionEvent.ACTION_MOVE:
			setPressed(true);
			scrollToLetter(letterAt(event.getY()));
			// Returning true on down claims the gesture, which is what makes the later move and up
			// events arrive here.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private String letterAt(float y) {
		int height = getHeight();
		// Before layout the height is 0; returning null avoids a division by zero and makes
		// scrollToLetter do nothing.
		if (height <= 0) {
			return null;
		}
		// Example: height 540 and y 100 give 100/540*27 = 5, which is "F". Values above or below
		// the bar are clamped to "#" or "A".
		int index = (int) (y / height * LETTERS.length);
		return LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
	}

	/**
	 * 在适配器的分组里查这个字母，列表跳到分组的第一行；没有该字母的分组则不动
	 */
	private void scrollToLetter(String letter) {
		if (mListView == null || letter == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			// Adding headers or footers wraps the adapter, so the inner adapter is the one that
			// can be a SectionIndexer.
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		// Calling getSections here also rebuilds the adapter's position tables, which
		// ContactChooseAdapter needs before getPositionForSection.
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		// The search runs from the last section down, so when a name appears twice the later group
		// wins.
		for (int i = sections.length - 1; i > -1; i--) {
			if (letter.equals(sections[i])) {
				// Adapter positions do not count list header views, so their number is added to
				// land on the right row.
				mListView.setSelection(mListView.getHeaderViewsCount() + indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
