/*
 * Fetches a news RSS feed over HTTP with OkHttp on an AsyncTask and parses it with EarlParser. It
 * then shows one ViewPager page per feed item, each a WebViewFragment opening the item's link,
 * under a tab strip of item titles. While a fetch runs, only the pull-to-refresh view is visible.
 * refresh() reveals the pager and tabs after a successful parse. The data list is written by the
 * background task and read by refresh() and the adapter. refresh() fills TITLES from that list, so
 * both hold one entry per item at the same index. onCreateView starts the first fetch, and each
 * pull gesture starts another.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.Feed;
import com.einmalfel.earl.RSSItem;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.InputStream;
import java.util.List;

public class UTNRSSFragment extends PlaceholderFragment {

    /**
     * Feed address requested by every GetRSSNewsAsyncTask run.
     */
    private static final String RSS_URI = "http://www.frre.utn.edu.ar/www/clean/noticias/rss";

    private PullToRefreshView mPullToRefreshView;
    private JazzyListView list;

    /**
     * Created once in the constructor and reused by each fetch.
     */
    private OkHttpClient client;

    /**
     * Items from the most recent successful parse. It stays null until one succeeds, and refresh()
     * does nothing while it is null. getItem indexes it by page position, parallel to TITLES.
     */
    private List<RSSItem> data;

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    /**
     * Tab titles, one per entry of data at the same index. getCount and getPageTitle read it, so
     * it must be rebuilt whenever data changes.
     */
    private String[] TITLES;


    public UTNRSSFragment() {
        super();
        this.client = new OkHttpClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_rss_special, container, false);

        // Construimos su vista..
        // list of items
        list = (JazzyListView) rootView.findViewById(R.id.list);
        list.setTransitionEffect(new SlideInEffect());
        list.setSelector(android.R.color.transparent);

        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        // Each pull starts a new fetch, and that fetch's onPostExecute clears the refreshing
        // indicator.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetRSSNewsAsyncTask().execute();
            }
        });

        // Shows the indicator for the initial fetch started below.
        mPullToRefreshView.setRefreshing(true);

        Toolbar toolbar = ((MainActivity)getActivity()).getToolBar();
        toolbar.setBackgroundColor(fetchAccentColor());

        // Init views
        this.tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        this.pager = (ViewPager) rootView.findViewById(R.id.pager);

        // Pager and tabs stay hidden until refresh() has titles to show.
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);

        new GetRSSNewsAsyncTask().execute();

        return rootView;
    }

    /**
     * Resolves the theme's colorPrimary through the activity, with 0 as the fallback when it is
     * not set. The TypedArray must be recycled after reading.
     */
    private int fetchPrimaryColor() {
        TypedValue typedValue = new TypedValue();

        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    /**
     * Builds the tab pager from data. It is skipped when no feed has been parsed yet or the
     * fragment is no longer attached, since getString and getResources need an activity.
     */
    private void refresh() {
        if (data != null && getActivity() != null) {
            // Refreshing for the toolbar
            MainActivity.getInstance().getToolBar().setSubtitle("Ultimos noticias de la web de la " + getString(R.string.utn));

            // ViewPager
            this.TITLES = new String[data.size()];

            // A null title becomes "" and is trimmed. If Utils.isEmpty then reports it empty, it
            // is replaced by "Noticia " plus the index, so a blank fourth item is titled "Noticia
            // 3".
            for (int i = 0; i < data.size(); ++i) {
                TITLES[i] = data.get(i).getTitle() == null ? "" : data.get(i).getTitle().trim();

                if (Utils.isEmpty(TITLES[i])) {
                    TITLES[i] = "Noticia " + i;
                }
            }

            // adapter
            tabs.setIndicatorColor(fetchPrimaryColor());
            tabs.setTextColor(fetchPrimaryColor());

            // A new adapter is created on each refresh and uses the child fragment manager,
            // because the pages are nested inside this fragment.
            this.adapter = new MyPagerAdapter(getChildFragmentManager());

            pager.setAdapter(adapter);

            // Converts 4dp to pixels for the current screen, for example 8 px at a density of 2.0.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            pager.setPageMargin(pageMargin);

            // Must follow setAdapter, because the strip reads its tabs from the pager's adapter.
            tabs.setViewPager(pager);

            // Set me visible..
            pager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);

            // Remove pullrefresh
            mPullToRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * The base-class response hooks stay empty; the feed arrives through GetRSSNewsAsyncTask
     * instead.
     */
    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onResponse(InputStream result) {
    }

    @Override
    public String getRequestURI() {
        return null;
    }

    /**
     * Result is null on success, or the text of the exception that stopped the fetch.
     */
    private class GetRSSNewsAsyncTask extends AsyncTask<Void, Void, String> {
        private int itemSeenCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background fetch begins.
            MainActivity.getInstance().getToolBar().setSubtitle("Obteniendo datos...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String error = null;

        try {
            Request request = new Request.Builder()
                    .url(RSS_URI)
                    .build();

            // execute() blocks until the response arrives, which is allowed here because
            // doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();

            try {
                // The response body is closed in the finally block whether parsing succeeds or
                // throws.
                Feed feed = EarlParser.parseOrThrow(response.body().byteStream(), 0);

                data = (List<RSSItem>) feed.getItems();
            } finally {
                response.body().close();
            }
            } catch (Exception e) {
                // Any failure from the network, the parser or the cast ends up here, so
                // onPostExecute shows the error toast instead of refreshing.
                error = e.toString();
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            // On failure the toast is shown only while the fragment is still attached, since it
            // needs the activity as context.
            if (error == null) {
                refresh();
            } else {
                if (UTNRSSFragment.this.getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.rss_error_utn,
                            Toast.LENGTH_LONG).show();
                }
            }

            // The indicator is stopped in both cases, posted with a 5 ms delay on the view's
            // message queue.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            }, 5);
        }
    }

    /**
     * One page per TITLES entry, each a WebViewFragment loading the link of the matching data
     * item.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page the pager last reported as primary; it is null until setPrimaryItem first runs.
         */
        private WebViewFragment mCurrentFragment;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public WebViewFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The reference is replaced only when the pager reports a different object, so
            // repeated calls for the same page leave it unchanged.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((WebViewFragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for the
            // position yet, so each page's fragment is built once and then reused.
            WebViewFragment fragment = WebViewFragment.newInstance();
            fragment.setUrl(data.get(position).getLink());


            return fragment;
        }
    }
}
