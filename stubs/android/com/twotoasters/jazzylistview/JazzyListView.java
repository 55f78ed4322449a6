package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Replacement for JazzyListView: a ListView that runs its transition effect on each item that
 * scrolls into view.
 */
public class JazzyListView extends ListView {

	private static final int DURATION = 600;

	private JazzyEffect mTransitionEffect;
	private int mFirstVisible = -1;
	private int mLastVisible = -1;

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ListView holds one scroll listener, so a later setOnScrollListener call replaces this
		// one and the effects stop; JazzyListView instead passes scroll events on to the caller's
		// listener as well.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastVisible = firstVisibleItem + visibleItemCount - 1;
				if (mTransitionEffect != null && mFirstVisible != -1) {
					for (int position = firstVisibleItem; position < mFirstVisible; position++) {
						animate(getChildAt(position - firstVisibleItem), position, -1);
					}
					for (int position = mLastVisible + 1; position <= lastVisible; position++) {
						animate(getChildAt(position - firstVisibleItem), position, 1);
					}
				}
				mFirstVisible = firstVisibleItem;
				mLastVisible = lastVisible;
			}
		});
	}

	private void animate(View item, int position, int scrollDirection) {
		if (item == null) {
			return;
		}
		mTransitionEffect.initView(item, position, scrollDirection);
		mTransitionEffect.setupAnimation(item, position, scrollDirection, item.animate().setDuration(DURATION));
	}

	public void setTransitionEffect(JazzyEffect transitionEffect) {
		mTransitionEffect = transitionEffect;
	}

}
