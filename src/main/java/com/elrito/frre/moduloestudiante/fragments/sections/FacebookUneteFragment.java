/*
 * Fixes the feed address, page id "unete", purple toolbar colour, icon and name string of the
 * Unete page.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import com.elrito.frre.moduloestudiante.R;

/**
 * The latest posts of the Unete page.
 */
public class FacebookUneteFragment extends FacebookPageFragment {

	public FacebookUneteFragment() {
		super("http://fbrss.com/feed/FBRSS_FEED_KEY_unete.atom", "unete", "#6A1B9A", R.drawable.ps__button_flat_github, R.string.unete);
	}

}
