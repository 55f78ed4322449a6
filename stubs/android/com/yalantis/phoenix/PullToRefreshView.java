/*
 * A plain indeterminate bar stands in for Phoenix's animated header, and the content springs back
 * on release instead of staying lowered while refreshing.
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Replacement for Phoenix's PullToRefreshView (the library is not served): hosts one scrollable
 * child; pulling it down from the top past a threshold starts a refresh, and a bar shows at the
 * top while refreshing.
 */
public class PullToRefreshView extends FrameLayout {

	private static final float DRAG_RATE = .5f;
	private static final int TRIGGER_DP = 64;

	private final ProgressBar mProgress;
	private final int mTouchSlop;
	private final float mTrigger;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(GONE);
		addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgress.setVisibility(refreshing ? VISIBLE : GONE);
		mProgress.bringToFront();
	}

	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mProgress) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (mRefreshing || target == null || target.canScrollVertically(-1)) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - mInitialY > mTouchSlop) {
					mBeingDragged = true;
				}
				break;
			default:
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (!mBeingDragged || target == null) {
			return super.onTouchEvent(ev);
		}
		float offset = Math.max(0, (ev.getY() - mInitialY) * DRAG_RATE);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				target.setTranslationY(offset);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				target.setTranslationY(0);
				if (offset > mTrigger && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setRefreshing(true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				return true;
			default:
				return true;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

}
