package com.twotoasters.jazzylistview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.twotoasters.jazzylistview.JazzyEffect;
import com.twotoasters.jazzylistview.effects.SlideInEffect;

/**
 * Replacement for JazzyListView's RecyclerView listener: runs the transition effect on each item
 * that scrolls into view. Effect 14 is the slide-in, the only one the app asks for.
 */
public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	public static final int SLIDE_IN = 14;
	private static final int DURATION = 600;

	private JazzyEffect mTransitionEffect;
	private int mFirstVisible = -1;
	private int mLastVisible = -1;

	public void setTransitionEffect(int transitionEffect) {
		// Any number but 14 gives no effect here, while the library has an effect for each of its
		// effect constants.
		mTransitionEffect = transitionEffect == SLIDE_IN ? new SlideInEffect() : null;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int count = recyclerView.getChildCount();
		if (count == 0) {
			return;
		}
		int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
		int last = first + count - 1;
		if (mTransitionEffect != null && mFirstVisible != -1) {
			for (int i = 0; i < count; i++) {
				int position = first + i;
				if (position < mFirstVisible || position > mLastVisible) {
					View item = recyclerView.getChildAt(i);
					int direction = dy < 0 ? -1 : 1;
					mTransitionEffect.initView(item, position, direction);
					mTransitionEffect.setupAnimation(item, position, direction, item.animate().setDuration(DURATION));
				}
			}
		}
		mFirstVisible = first;
		mLastVisible = last;
	}

}
