/*
 * Exercises the home feed: a RecyclerView of Incident posts paged 25 at a time, the card buttons
 * for fav, share and report or delete, and the SendPost screen. posts replaces every Incident with
 * numbered posts by one writer. openHome builds MainActivity, which starts on home, and waits for
 * both the expected count and a bound card. Later pages load on scrolling, so tests scroll by a
 * large offset and wait on item counts. refuse makes Incident finds fail until it is cleared with
 * null.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.R.id;
import com.elrito.frre.moduloestudiante.activities.SendPost;
import com.elrito.frre.moduloestudiante.parse.Incident;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The home feed of posts, its card actions and writing a post. */
public class HomeTest extends AppTestCase {

	/**
	 * Deleting first means the feed holds exactly count posts. The synchronous saves mean an
	 * activity opened next finds all of them.
	 */
	private static List<Incident> posts(int count, String writer) throws Exception {
		deleteAll("Incident");
		List<Incident> posts = new ArrayList<Incident>();
		for (int i = 0; i < count; i++) {
			Incident post = new Incident();
			post.put("tittle", "Post " + i);
			post.put("source", "Centro de estudiantes");
			post.put("description", "Texto " + i);
			post.put("writer", writer);
			post.put("favs", 0);
			post.save();
			posts.add(post);
		}
		return posts;
	}

	/**
	 * Requiring a bound child as well as the count means getChildAt(0) is not null for the caller.
	 */
	private static RecyclerView openHome(final int expected) throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView list = (RecyclerView) activity.findViewById(R.id.myList);
				return list.getAdapter() != null && list.getAdapter().getItemCount() == expected && list.getChildCount() > 0;
			}
		});
		return (RecyclerView) activity.findViewById(R.id.myList);
	}

	/**
	 * Re-reads the post by id, so each check sees the stored value rather than a local copy.
	 */
	private static Incident fetch(Incident post) throws Exception {
		return (Incident) ParseQuery.getQuery(Incident.class).get(post.getObjectId());
	}

	@Test
	public void pagesFavsSharesAndReports() throws Exception {
		posts(30, "another user");
		final RecyclerView list = openHome(25);
		View card = list.getChildAt(0);
		String tittle = String.valueOf(((TextView) card.findViewById(R.id.card_text_over_image)).getText());
		// The test does not know the feed's order, so it finds the first card's post by its
		// tittle.
		final Incident shown = ParseQuery.getQuery(Incident.class).whereEqualTo("tittle", tittle).getFirst();

		// text0 toggles the fav: the label shows 1 at once, the stored favs follow asynchronously,
		// and a second click brings them back to 0.
		card.findViewById(R.id.text0).performClick();
		assertEquals("1", ((TextView) card.findViewById(R.id.card_favs)).getText());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fetch(shown).getFavs() == 1;
			}
		});
		card.findViewById(R.id.text0).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fetch(shown).getFavs() == 0;
			}
		});

		// text1 opens a chooser whose wrapped send intent has text starting with the post's
		// tittle.
		card.findViewById(R.id.text1).performClick();
		Intent chooser = shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(tittle));

		// On another user's post, text2 leads to a report; one positive click on each of two
		// dialogs ends with denunciado saved as true.
		card.findViewById(R.id.text2).performClick();
		ShadowDialog.getLatestDialog().findViewById(id.buttonDefaultPositive).performClick();
		ShadowDialog.getLatestDialog().findViewById(id.buttonDefaultPositive).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fetch(shown).getBoolean("denunciado");
			}
		});

		// Scrolling to the end loads the other five, and no page after them.
		list.scrollBy(0, 100000);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 30;
			}
		});
		// A second scroll after all 30 are shown must not add anything, so the count stays at 30.
		list.scrollBy(0, 100000);
		idle(1000);
		assertEquals(30, list.getAdapter().getItemCount());
	}

	private static void waitForLoadEnd(final MainActivity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getLt is the loading indicator, and it hides when a load ends, whether the load
				// failed or not.
				return !activity.getLt().isShowing();
			}
		});
	}

	@Test
	public void aFailedNextPageLoadsOnTheNextScroll() throws Exception {
		posts(35, "another user");
		final RecyclerView list = openHome(25);
		MainActivity activity = (MainActivity) list.getContext();
		// Refused finds make the page-two load fail and set the toolbar subtitle. The finally
		// block clears the refusal even if an assertion fails.
		refuse("Incident", "find");
		try {
			list.scrollBy(0, 100000);
			waitForLoadEnd(activity);
			assertEquals("No se pudieron cargar las noticias", String.valueOf(activity.getToolBar().getSubtitle()));
		} finally {
			refuse("Incident", null);
		}
		// Scrolling away and back retries the page: 25 shown plus the 10 left gives 35.
		list.scrollBy(0, -100000);
		list.scrollBy(0, 100000);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getItemCount() == 35;
			}
		});
	}

	@Test
	public void aNextPageLeftEmptyByDeletedPostsEndsItsLoad() throws Exception {
		// After five of the 30 posts are deleted only 25 remain, so the next page comes back
		// empty. The load must still end with the count at 25.
		List<Incident> posts = posts(30, "another user");
		RecyclerView list = openHome(25);
		for (Incident post : posts.subList(0, 5)) {
			post.delete();
		}
		list.scrollBy(0, 100000);
		waitForLoadEnd((MainActivity) list.getContext());
		idle(200);
		assertEquals(25, list.getAdapter().getItemCount());
	}

	@Test
	public void deletingTheOwnPostReloadsIntoTheNoPostsView() throws Exception {
		// The post's writer must equal the current user's objectId, so the test first waits until
		// that id exists.
		final ParseUser user = ParseUser.getCurrentUser();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return user.getObjectId() != null;
			}
		});
		final Incident own = posts(1, user.getObjectId()).get(0);
		final RecyclerView list = openHome(1);
		list.getChildAt(0).findViewById(R.id.text2).performClick();
		// On the user's own post, text2 offers deletion instead of a report. After two
		// confirmations the post is gone and the empty feed shows no_issues.
		assertTrue(DialogTexts.of(ShadowDialog.getLatestDialog()).contains("puedes borrarlo"));
		ShadowDialog.getLatestDialog().findViewById(id.buttonDefaultPositive).performClick();
		ShadowDialog.getLatestDialog().findViewById(id.buttonDefaultPositive).performClick();
		final MainActivity activity = (MainActivity) list.getContext();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ParseQuery.getQuery(Incident.class).count() == 0
						&& activity.findViewById(R.id.no_issues).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void sendPostWritesAPostThatTheFeedShowsFirst() throws Exception {
		posts(2, "another user");
		RecyclerView list = openHome(2);
		MainActivity activity = (MainActivity) list.getContext();
		// action_a starts SendPost, and the started intent is built into a real activity.
		activity.findViewById(R.id.action_a).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendPost.class.getName(), compose.getComponent().getClassName());
		final SendPost sendPost = Robolectric.buildActivity(SendPost.class, compose).setup().get();
		assertEquals("Nuevo post", title(sendPost));
		((EditText) sendPost.findViewById(R.id.postTittle)).setText("Se suspenden las clases");
		((EditText) sendPost.findViewById(R.id.postSource)).setText("Bedelia");
		((EditText) sendPost.findViewById(R.id.postDescription)).setText("Por el feriado del lunes");
		sendPost.findViewById(R.id.sendBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sendPost.isFinishing();
			}
		});
		// The saved post carries the current user's objectId as writer and 0 favs. Reopening home
		// with 3 posts shows it on the first card.
		Incident saved = ParseQuery.getQuery(Incident.class).whereEqualTo("tittle", "Se suspenden las clases").getFirst();
		assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getString("writer"));
		assertEquals(0, saved.getFavs());
		RecyclerView reloaded = openHome(3);
		assertEquals("Se suspenden las clases", ((TextView) reloaded.getChildAt(0).findViewById(R.id.card_text_over_image)).getText());
	}
}
