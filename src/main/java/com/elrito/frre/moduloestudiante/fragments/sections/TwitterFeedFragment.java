/*
 * Lists recent tweets of one account in a list with a slide-in effect and pull to refresh.
 * onCreateView starts a background fetch at once and every pull starts another. Each
 * GetTwitterTweetsAsyncTask fills the shared data field off the main thread; onPostExecute then
 * updates the toolbar subtitle and calls refresh, which rebuilds the adapter and ends the refresh
 * animation.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.adapters.TwitterTweetAdapter;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.twitter.TwitterAPI;
import com.twitter.TwitterTweet;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.InputStream;
import java.util.List;

/**
 * Fragment that shows the latest tweets of the faculty account.
 */
public class TwitterFeedFragment extends PlaceholderFragment {

    /**
     * Account whose timeline doInBackground requests.
     */
    private static final String SCREEN_NAME = "UTN_FRRE";
    /**
     * Written on the background thread by doInBackground and read on the main thread by refresh
     * after onPostExecute.
     */
    private List<TwitterTweet> data;
    private JazzyListView list;
    private PullToRefreshView mPullToRefreshView;
    private TwitterTweetAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_rss, container, false);


        list = (JazzyListView) rootView.findViewById(R.id.list);

        list.setTransitionEffect(new SlideInEffect());

        // A transparent selector shows no highlight on tapped rows.
        list.setSelector(android.R.color.transparent);

        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                new GetTwitterTweetsAsyncTask().execute();

            }
        });

        // The first fetch starts without a pull, so the refresh indicator is switched on by hand
        // just after.
        new GetTwitterTweetsAsyncTask().execute();

        mPullToRefreshView.setRefreshing(true);

        Toolbar toolbar = ((MainActivity)getActivity()).getToolBar();
        // The toolbar is recolored with the accent color when this view is created; the host must
        // be a MainActivity for the cast.
        toolbar.setBackgroundColor(fetchAccentColor());

        return rootView;
    }

    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(InputStream result) {

    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Skips the adapter when no data came back or the fragment is detached, but still ends the
     * refresh animation.
     */
    private void refresh() {

        if (data != null && getActivity() != null) {
            adapter = new TwitterTweetAdapter(getActivity(), data);

            list.setAdapter(adapter);
        }

        // Hides the indicator after 5 ms on the view's message queue instead of at once.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(false);
            }
        }, 5);

    }

    private class GetTwitterTweetsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MainActivity.getInstance().getToolBar().setSubtitle("Obteniendo datos...");

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The consumer key and secret are passed at construction, before the timeline request.
            TwitterAPI twitterAPI = new TwitterAPI("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

            data = twitterAPI.getTwitterTweets(SCREEN_NAME);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Update tweet list and reload list
            MainActivity.getInstance().getToolBar().setSubtitle("Ultimos tweets @utn_frre");

            refresh();

            mPullToRefreshView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            }, 5);

        }

    }

}
