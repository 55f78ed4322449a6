package com.twotoasters.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Replacement for JazzyListView's effect type (the library is not served): how an item that
 * scrolls into view is placed, then animated back to rest.
 */
public interface JazzyEffect {

	void initView(View item, int position, int scrollDirection);

	void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator);

}
