/*
 * Shows recent posts of one Facebook page as a list, fetched over HTTP as an Atom feed.
 * onCreateView starts a GetRSSNewsAsyncTask at once and again on each pull-to-refresh. The task
 * downloads and parses the feed off the main thread into the shared data field. Back on the main
 * thread it either rebuilds the list adapter through refresh or shows an error toast. The toolbar
 * gets a fixed color and a subtitle that tracks the load.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.einmalfel.earl.AtomEntry;
import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.Feed;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.adapters.FacebookListAdapter;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.InputStream;
import java.util.List;

public class FacebookFetiFragment extends PlaceholderFragment {

    private static final String RSS_URI = "http://fbrss.com/feed/FBRSS_FEED_KEY_740779055955133.atom";
    /**
     * One client is kept per fragment and reused by every refresh.
     */
    private OkHttpClient client = new OkHttpClient();

    private JazzyListView list;
    private FacebookListAdapter adapter;
    /**
     * Written by doInBackground and read by refresh; it stays null until the first feed parses.
     */
    private List<AtomEntry> data;
    private PullToRefreshView mPullToRefreshView;

    public FacebookFetiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rss, container, false);

        list = (JazzyListView) rootView.findViewById(R.id.list);
        list.setTransitionEffect(new SlideInEffect());
        list.setSelector(android.R.color.transparent);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created each time because an AsyncTask instance can only be
                // executed once.
                new GetRSSNewsAsyncTask().execute();
            }
        });

        new GetRSSNewsAsyncTask().execute();
        // Turns the spinner on for the first load, since no pull gesture started it.
        mPullToRefreshView.setRefreshing(true);

        Toolbar toolbar = ((MainActivity) getActivity()).getToolBar();
        toolbar.setBackgroundColor(Color.parseColor("#185282"));

        return rootView;
    }

    private void refresh() {
        // Skips the update when no feed has loaded yet or the fragment is detached, because
        // getString and the adapter both need the activity.
        if (data != null && getActivity() != null) {
            MainActivity.getInstance().getToolBar().setSubtitle("Ultimos posts @" + getString(R.string.feti));
            // A fresh adapter is built on every refresh instead of updating the old one.
            adapter = new FacebookListAdapter(getActivity(), data, "740779055955133", ContextCompat.getDrawable(getContext(), R.drawable.ps__button_flat_instagram), getString(R.string.feti));
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(String result) {

    }

    @Override
    public void onResponse(InputStream result) {

    }

    private class GetRSSNewsAsyncTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.getInstance().getToolBar().setSubtitle("Obteniendo datos...");
        }

        /**
         * Runs off the main thread. Returns null on success, otherwise the exception's text.
         */
        protected String doInBackground(Void... args) {

            String errorMessage = null;
            try {
                Request request = new Request.Builder()
                        .url(RSS_URI)
                        .build();
                // execute blocks until the response arrives, which is why it runs inside
                // doInBackground.
                Response response = client.newCall(request).execute();

                try {
                    Feed feed = EarlParser.parseOrThrow(response.body().byteStream(), 0);
                    data = (List<AtomEntry>) feed.getItems();
                } finally {
                    // The body is closed whether or not parsing succeeds.
                    response.body().close();
                }

            } catch (Exception e) {
                // Any network or parse failure becomes a non-null result that onPostExecute turns
                // into a toast; when parsing fails, data is not reassigned.
                errorMessage = e.toString();
            }
            return errorMessage;
        }

        protected void onPostExecute(String error) {
            if (error == null) {
                refresh();
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.rss_error, Toast.LENGTH_LONG).show();
            }

            // The spinner is cleared after both success and failure, posted to the view with a 5
            // ms delay.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshing(false);
                }
            }, 5);
        }
    }
}
