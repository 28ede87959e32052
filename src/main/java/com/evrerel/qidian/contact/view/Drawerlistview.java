/*
 * A ListView that passes its own touch events to a GestureDetector so that horizontal flings over
 * its rows can open a DrawerLayout's left drawer. setflag has to run before the first touch,
 * because onTouch and onFling both call the drawer it picks. onDown records the row under the
 * finger, and onScroll and onFling compare that row with the one where the gesture ends. The
 * public save and isleftmove flags are set here and left for other code to read and reset.
 */
package com.evrerel.qidian.contact.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrerel.qidian.contact.activity.NetContactFragment;
import com.evrerel.qidian.contact.activity.NetContactFragmentContainer;
import com.evrerel.qidian.contact.activity.RelateContactActivity;
import com.evrerel.qidian.contact.activity.RelateContactFragment;

public class Drawerlistview extends ListView implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private ViewGroup itemLayout;
	private int count;
	private int last_item, current_item;
	private DrawerLayout mDrawer_layout;
	public Boolean save = false;
	public Boolean isleftmove = false;

	public void setIsleftmove(Boolean bb) {
		this.isleftmove = bb;
	}

	public Boolean getIsleftmove() {
		return this.isleftmove;
	}

	public Boolean getsave() {
		return this.save;
	}

	public void setsave(Boolean bb) {
		this.save = bb;
	}

	/**
	 * Takes the drawer from a static getter on one of two containers. Any other flag leaves the
	 * drawer unchanged.
	 */
	public void setflag(String flag) {
		if (flag.equals("net_contact")) {
			this.mDrawer_layout = NetContactFragmentContainer.getDrawer();
		} else if (flag.equals("relatecontact")) {
			this.mDrawer_layout = RelateContactActivity.getDrawer();
		}
	}

	public Drawerlistview(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Gives -1 when the touch falls outside every row. Returning false lets the list's own
		// touch handling go on.
		current_item = pointToPosition((int) e.getX(), (int) e.getY());
		return false;
	}

	/**
	 * A pixel threshold shared by both fling directions and the scroll check.
	 */
	final int FLING_MIN_DISTANCE = 150;

	// A left fling marks a left move; a mostly horizontal right fling opens the drawer.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		last_item = pointToPosition((int) e2.getX(), (int) e2.getY());
		// For example, row 12 with first visible row 9 gives child 3. The result is null when
		// last_item is -1.
		itemLayout = (ViewGroup) this.getChildAt(last_item - this.getFirstVisiblePosition());
		count = this.getCount();

		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			if (!mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
				isleftmove = true;
			}
			Drawerlistview.this.setClickable(false);
			Drawerlistview.this.setFocusable(false);
			result = true;
		} else {
			// A start at (100,500) and an end at (300,560) qualifies: it moves 200 px right and
			// drifts 60 px, within the 140 px limit.
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && e1.getY() - e2.getY() <= 140 && e1.getY() - e2.getY() >= -140) {
				if (last_item == current_item && e1.getY() - e2.getY() <= 140 && e1.getY() - e2.getY() >= -140) {
					save = true;
				}
				// With seven or more rows, the drawer opens only when the fling ends on the row it
				// started on and that row's view exists. Shorter lists open it from any qualifying
				// fling.
				if (count >= 7) {
					if (!mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
						if (last_item == current_item && itemLayout != null) {
							Drawerlistview.this.setClickable(false);
							Drawerlistview.this.setFocusable(false);
							mDrawer_layout.openDrawer(Gravity.LEFT);
						}
					}
					result = true;
				} else {
					if (!mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
						Drawerlistview.this.setClickable(false);
						Drawerlistview.this.setFocusable(false);
						mDrawer_layout.openDrawer(Gravity.LEFT);
						// The fling ended outside every row, so save is cleared.
						if (last_item == -1) {
							save = false;
						}
					}
					result = true;
				}
			}

		}
		return result;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		last_item = pointToPosition((int) e2.getX(), (int) e2.getY());
		if (last_item == current_item) {
			if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the drawer is closed, both fragments' click flags are turned back on before the
		// event reaches the detector.
		if (mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
		} else {
			NetContactFragment.setCanClick(true);
			RelateContactFragment.setCanClick(true);
		}

		return gestureDetector.onTouchEvent(event);
	}

}
