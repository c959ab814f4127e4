/*
 * Remembers the row under the finger on press. On release over a different valid row, it calls the
 * listener with both positions and consumes the event. Every other event, and releases that don't
 * qualify, go to the normal ListView handling. Move events are not tracked.
 */
package com.lorronix.pro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged: pressing a row and letting go over another calls
 * DropListener.drop with the two positions.
 */
public class dragDropListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private int mDragFrom = INVALID_POSITION;

	public dragDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// pointToPosition returns INVALID_POSITION when the point is not over a row.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragFrom = position;
			break;
		case MotionEvent.ACTION_UP:
			if (mDropListener != null && mDragFrom != INVALID_POSITION && position != INVALID_POSITION
					&& position != mDragFrom) {
				mDropListener.drop(mDragFrom, position);
				mDragFrom = INVALID_POSITION;
				// Returning without calling super keeps the list from also handling this release.
				return true;
			}
			mDragFrom = INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
