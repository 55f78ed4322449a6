/*
 * Maps section positions to fragment instances and page titles. getItem checks a list cache
 * indexed by position, creates the fragment for that position when the cache gives none, and tags
 * it with its position in the arguments. getPageTitle resolves the matching title from string
 * resources, falling back to a fixed string. Positions without a case get no fragment, only the
 * default title.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.fragments.sections.sysacad.SysacadSectionFragment;

import java.util.ArrayList;

public class SectionsPagerAdapter {

    /**
     * Argument key under which each created fragment receives its own position.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Cache indexed by position; 9 is only the initial capacity, so the list starts empty.
     */
    private final ArrayList<PlaceholderFragment> fragments;
    private Context context;

    public SectionsPagerAdapter(Context context) {

        this.context = context;

        fragments = new ArrayList(9);

    }

    /**
     * Synchronized so concurrent callers see one consistent view of the cache. Returns null for
     * positions with no case, such as 3, 7, 10, 14 and 19.
     */
    public synchronized Fragment getItem(int position) {

        PlaceholderFragment fragment = null;

        // The size check avoids an IndexOutOfBoundsException; an out-of-range position, or a null
        // entry, leads to a new fragment.
        if (position < fragments.size()) {

            fragment = fragments.get(position);

        }

        if (fragment == null) {

            switch (position) {
                case 0: {
                    fragment = new HomeSectionFragment();

                    break;
                }

                case 1: {
                    fragment = new UserMenuSectionFragment();

                    break;
                }

                case 15: {
                    fragment = new FacebookUnionFragment();

                    break;
                }

                case 16: {
                    fragment = new FacebookUneteFragment();

                    break;
                }

                case 17: {
                    fragment = new FacebookFetiFragment();

                    break;
                }

                case 18: {
                    fragment = new FacebookFranjaFragment();

                    break;
                }

                case 21: {
                    fragment = new FacebookFranjaFragment();

                    break;
                }

                case 2: {
                    fragment = new SysacadSectionFragment();

                    break;
                }

                case 13: {
                    fragment = new CursadoSectionFragment();

                    break;
                }

                case 12: {
                    fragment = new CalendarioSectionFragment();

                    break;
                }

                case 11: {

                    fragment = new MapSectionFragment();

                    break;
                }

                case 4: {

                    fragment = new UTNRSSFragment();

                    break;
                }

                case 5: {

                    fragment = new TwitterFeedFragment();

                    break;
                }

                case 6: {

                    fragment = new FacebookFragment();

                    break;
                }

                case 20: {

                    fragment = new ContactoSectionFragment();

                    break;
                }

                case 8: {
                    //User select the channel
                    fragment = new SelectChannelsSectionFragment();

                    break;
                }

                case 9: {

                    //Notifications
                    fragment = new ChannelsSectionFragment();

                    break;
                }

            }//endswitch

            if (fragment != null) {
                // A fragment can read its position back through ARG_SECTION_NUMBER, e.g. 11 for
                // the map section.
                Bundle args = new Bundle();
                args.putInt(ARG_SECTION_NUMBER, position);
                fragment.setArguments(args);
            }

            if (fragment != null) {

                // With retain off, the fragment is destroyed and recreated on configuration
                // changes instead of being kept.
                fragment.setRetainInstance(false);

                if (fragments.size() > position) {

                    // add(index, element) inserts and shifts the entries at that index and after
                    // it one place to the right.
                    fragments.add(position, fragment);

                }

            }

        }

        return fragment;
    }

    /**
     * Position 0 returns a literal; positions with no case, including 3, 7, 10, 14 and 19, return
     * the default string.
     */
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return "Home";
            }

            case 1: {
                return context.getString(R.string.menu_1);
            }

            case 2: {
                return context.getString(R.string.menu_2);
            }

            case 13: {
                return context.getString(R.string.menu_10);
            }

            case 12: {
                return context.getString(R.string.menu_9);
            }

            case 11: {
                return context.getString(R.string.menu_4);
            }

            case 4: {
                return context.getString(R.string.menu_3);
            }

            case 5: {
                return context.getString(R.string.menu_12);
            }

            case 6: {
                return context.getString(R.string.menu_11);
            }

            case 8: {
                return context.getString(R.string.menu_5);
            }

            case 9: {
                return context.getString(R.string.menu_6);
            }

            case 15: {
                return context.getString(R.string.union);
            }

            case 16: {
                return context.getString(R.string.unete);
            }

            case 17: {
                return context.getString(R.string.feti);
            }

            case 18: {
                return context.getString(R.string.franja);
            }

            case 21: {
                return context.getString(R.string.rateapp);
            }

            case 20: {
                return context.getString(R.string.contacto);
            }

            default: {
                return "Ingeniero 2.0";
            }
        }
    }

}
