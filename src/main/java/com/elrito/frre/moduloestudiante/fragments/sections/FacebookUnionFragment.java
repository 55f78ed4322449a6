/*
 * Fixes the feed address, page id "union", green toolbar colour, icon and name string of the Union
 * page.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import com.elrito.frre.moduloestudiante.R;

/**
 * The latest posts of the Union page.
 */
public class FacebookUnionFragment extends FacebookPageFragment {

	public FacebookUnionFragment() {
		super("http://fbrss.com/feed/FBRSS_FEED_KEY_union.atom", "union", "#2E7D32", R.drawable.ps__button_flat_linkedin, R.string.union);
	}

}
