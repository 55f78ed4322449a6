/*
 * Loads a page's Atom feed with OkHttp on a background task and lists its entries in a
 * JazzyListView inside a pull-to-refresh view. Each subclass fixes the feed address, page id,
 * toolbar colour, icon and name through the constructor. Creating the view starts a first load,
 * and each pull starts another. The task stores the entries in data. Then, on the UI thread,
 * refresh builds a fresh adapter from them, or a toast reports the error, and the spinner stops
 * either way.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

/**
 * The latest posts of one page, read from its Atom feed, in a pull-to-refresh list; the page's
 * feed, id, toolbar colour, icon and name come from the subclass.
 */
public abstract class FacebookPageFragment extends PlaceholderFragment {

	private final String rssUri;
	private final String pageId;
	private final String color;
	private final int icon;
	private final int pageName;
	/**
	 * One client is shared by every load this fragment starts.
	 */
	private final OkHttpClient client = new OkHttpClient();
	private JazzyListView list;
	/**
	 * Written by the background task and read by refresh on the UI thread; it stays null until a
	 * load succeeds.
	 */
	private List<AtomEntry> data;
	private PullToRefreshView mPullToRefreshView;

	protected FacebookPageFragment(String rssUri, String pageId, String color, int icon, int pageName) {
		this.rssUri = rssUri;
		this.pageId = pageId;
		this.color = color;
		this.icon = icon;
		this.pageName = pageName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates its own layout without calling the base method, so the base's rootView stays
		// null and showProgress does nothing here.
		View rootView = inflater.inflate(R.layout.fragment_rss, container, false);
		list = (JazzyListView) rootView.findViewById(R.id.list);
		list.setTransitionEffect(new SlideInEffect());
		list.setSelector(android.R.color.transparent);
		mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetRSSNewsAsyncTask().execute();
			}
		});
		new GetRSSNewsAsyncTask().execute();
		// The first load is not started by a pull, so the spinner is turned on here; onPostExecute
		// turns it off.
		mPullToRefreshView.setRefreshing(true);
		((MainActivity) getActivity()).getToolBar().setBackgroundColor(Color.parseColor(color));
		return rootView;
	}

	private void refresh() {
		// Shows nothing until a load has succeeded, and skips a detached fragment, because
		// getString and getContext need an attached activity.
		if (data != null && getActivity() != null) {
			MainActivity.getInstance().getToolBar().setSubtitle("Ultimos posts @" + getString(pageName));
			FacebookListAdapter adapter = new FacebookListAdapter(getActivity(), data, pageId, ContextCompat.getDrawable(getContext(), icon), getString(pageName));
			list.setAdapter(adapter);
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

	private class GetRSSNewsAsyncTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected void onPreExecute() {
			MainActivity.getInstance().getToolBar().setSubtitle("Obteniendo datos...");
		}

		@Override
		protected Exception doInBackground(Void... args) {
			try {
				Response response = client.newCall(new Request.Builder().url(rssUri).build()).execute();
				try {
					Feed feed = EarlParser.parseOrThrow(response.body().byteStream(), 0);
					data = (List<AtomEntry>) feed.getItems();
				} finally {
					// The body is closed whether or not parsing throws.
					response.body().close();
				}
				return null;
			} catch (Exception e) {
				// A network or parse failure is returned as the result instead of thrown, so
				// onPostExecute can report it on the UI thread.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (error == null) {
				refresh();
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.rss_error, Toast.LENGTH_LONG).show();
			}
			// Runs after success and failure alike, even when the fragment is detached.
			mPullToRefreshView.setRefreshing(false);
		}
	}

}
