/*
 * Checks MainActivity's feed sections: the news pager, five page feeds, an unreadable feed and the
 * Twitter list, all served through startStandIns. Each test opens a section, waits for its view to
 * fill, then reads row texts by building adapter views off-screen with DialogTexts.ofView. site
 * swaps what a single host serves, which lets a test supply its own feed file or none.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elrito.frre.moduloestudiante.fragments.sections.UTNRSSFragment;
import com.elrito.frre.moduloestudiante.fragments.sections.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standins.FeedStandIn;

/** The faculty's news, the pages' feeds and Twitter, from the stand-ins. */
public class FeedsTest extends AppTestCase {

	private MainActivity open(int section) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showSection(section);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Waits until the adapter reaches the expected row count, then looks the list up again from
	 * the section just shown.
	 */
	private static ListView waitForList(final MainActivity activity, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.list);
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return (ListView) activity.findViewById(R.id.list);
	}

	@Test
	public void newsShowOneTabPerItemLoadingItsLink() throws Exception {
		startStandIns();
		final MainActivity activity = open(4);
		// The test treats the pager becoming visible as the end of the news load.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.pager).getVisibility() == View.VISIBLE;
			}
		});
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		UTNRSSFragment.MyPagerAdapter adapter = (UTNRSSFragment.MyPagerAdapter) pager.getAdapter();
		// Three items give three tabs, and each tab is a WebViewFragment for its item's link, as
		// noticias/3 at index 2 shows.
		assertEquals(3, adapter.getCount());
		assertEquals("Mesas de examen de febrero", adapter.getPageTitle(1));
		assertEquals("http://www.frre.utn.edu.ar/www/clean/noticias/3", ((WebViewFragment) adapter.getItem(2)).getUrl());
		// The first tab's WebView loads only once the pager has attached it, hence the idle before
		// reading its last loaded URL.
		idle(200);
		WebView web = (WebView) pager.getChildAt(0).findViewById(R.id.activity_main_webview);
		assertEquals("http://www.frre.utn.edu.ar/www/clean/noticias/1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aNewsItemWithoutATitleGetsANumberedTab() throws Exception {
		// The file sits under a host-and-path tree inside the directory that FeedStandIn is given
		// for that host. Its single item has a link but no title.
		File feed = new File("target/untitled-feed/www.frre.utn.edu.ar/www/clean/noticias/rss");
		feed.getParentFile().mkdirs();
		java.nio.file.Files.write(feed.toPath(), ("<rss version=\"2.0\"><channel><title>UTN</title><item>"
				+ "<link>http://www.frre.utn.edu.ar/www/clean/noticias/9</link></item></channel></rss>").getBytes("UTF-8"));
		startStandIns().site("www.frre.utn.edu.ar", new FeedStandIn(new File("target/untitled-feed"), "www.frre.utn.edu.ar"));
		final MainActivity activity = open(4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.pager).getVisibility() == View.VISIBLE;
			}
		});
		// An item without a title is named Noticia followed by its index, here 0.
		assertEquals("Noticia 0", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
	}

	@Test
	public void everyPageFeedListsItsPosts() throws Exception {
		startStandIns();
		// Each pair is a drawer section and the page name its feed shows; each feed is expected to
		// list two posts.
		String[][] pages = {{"6", "Bedelia FRRe"}, {"15", "Union"}, {"16", "Unete"}, {"17", "FETI"}, {"18", "Franja"}};
		for (String[] page : pages) {
			ListView list = waitForList(open(Integer.parseInt(page[0])), 2);
			String row = DialogTexts.ofView(list.getAdapter().getView(0, null, list));
			// Only the text before Comienzan is compared, which covers the page name line and the
			// title prefix but not the rest of the row.
			assertEquals(page[1] + "\n" + page[1] + ": novedades de la semana\n", row.substring(0, row.indexOf("Comienzan")));
		}
	}

	@Test
	public void aFeedThatCannotBeReadShowsTheError() throws Exception {
		// fbrss.com is pointed at target/no-feeds, which the test never fills, so section 17 must
		// toast rss_error.
		startStandIns().site("fbrss.com", new FeedStandIn(new File("target/no-feeds"), "fbrss.com"));
		final MainActivity activity = open(17);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.rss_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void twitterListsTheAccountsTweets() throws Exception {
		startStandIns();
		// Row 1 is compared whole: name, handle, text, then the date in the form the service sends
		// it.
		ListView list = waitForList(open(5), 3);
		String tweet = DialogTexts.ofView(list.getAdapter().getView(1, null, list));
		assertEquals("UTN Facultad Regional Resistencia\n@UTN_FRRE\nAbiertas las inscripciones a cursado en el Sysacad hasta el 6 de marzo.\n"
				+ "Fri Feb 27 18:30:00 +0000 2015\n", tweet);
	}
}
