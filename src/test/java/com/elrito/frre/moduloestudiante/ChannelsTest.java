/*
 * Drives MainActivity under Robolectric through its channel sections: the paged user-channel list
 * with subscribing and creating, the list of subscribed channels with their unread flag and
 * message screen, and the dialogs shown when chat is refused. Each test first seeds Parse
 * (CanalesUsuario rows, the installation's channels array, fields on the current user) and then
 * opens a section. Loads and saves finish asynchronously, so each step then waits on list contents
 * or on the saved Parse state. The helpers channels and position skip any row that is not a
 * Channel.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elrito.frre.moduloestudiante.constants.Constants;
import com.elrito.frre.moduloestudiante.notifications.NotificationsReceiver;
import com.elrito.frre.moduloestudiante.widget.Channel;
import com.google.android.gms.games.Games;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** My channels with their notifications, and the user channels. */
public class ChannelsTest extends AppTestCase {

	/**
	 * Builds a fully set-up MainActivity and switches it to the given section. It then drains the
	 * main looper once, so the fragment transaction and any posted work have run before the caller
	 * looks up views.
	 */
	private static MainActivity open(int section) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showSection(section);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * addUnique keeps a single entry even if the same name is added twice. The synchronous save
	 * means the section sees the subscription as soon as it opens.
	 */
	private static void subscribe(String channel) throws Exception {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.addUnique("channels", channel);
		installation.save();
	}

	/**
	 * With the seven seeded channels this gives 5 after the first page and 7 after one pull, the
	 * values the waits compare against.
	 */
	private static int channels(ListView list) {
		int count = 0;
		for (int i = 0; i < list.getCount(); i++) {
			count += list.getItemAtPosition(i) instanceof Channel ? 1 : 0;
		}
		return count;
	}

	/**
	 * Returns -1 when no Channel matches. Rows move when the list reloads, so callers look the
	 * index up again after every load.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Channel && ((Channel) item).getChannel().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A pull, as PullToRefreshBase makes it once the list is dragged past its header: five more. */
	private static void pullToSeeAll(final PullToRefreshListView pull) throws Exception {
		// Takes the listener the section registered from PullToRefreshBase's private field and
		// calls onRefresh directly instead of simulating a drag. This depends on that field name
		// in the library.
		java.lang.reflect.Field listener = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
		// Seven is every seeded row, so the wait ends once the second page has been appended to
		// the first five.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return channels(pull.getRefreshableView()) == 7;
			}
		});
	}

	private static int userCount(String name) throws Exception {
		return ParseQuery.getQuery("CanalesUsuario").whereEqualTo("nombre", name).getFirst().getInt("userCount");
	}

	private static void waitForDialog(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && DialogTexts.of(dialog).contains(text);
			}
		});
	}

	@Test
	public void listsSubscribesUnsubscribesAndCreatesUserChannels() throws Exception {
		// Clearing the class first makes the seven names below the whole list.
		deleteAll("CanalesUsuario");
		for (String name : new String[]{"Ajedrez", "Basquet", "Cine", "Debate", "Esports", "Futbol", "Guitarra"}) {
			ParseObject channel = new ParseObject("CanalesUsuario");
			channel.put("nombre", name);
			channel.put("userCount", 0);
			channel.save();
		}
		// The installation already holds CanaldeISI, so the later checks only watch the chosen
		// name being added and removed.
		subscribe("CanaldeISI");
		ParseUser.getCurrentUser().put("nombre", "Juan");
		final MainActivity activity = open(9);
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.channelsContainer);
		final ListView list = pull.getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return channels(list) == 5;
			}
		});
		pullToSeeAll(pull);

		// The name is kept rather than the index, because each save reloads the list.
		final String chosen = ((Channel) list.getItemAtPosition(1)).getChannel();
		list.setItemChecked(position(list, chosen), true);
		activity.findViewById(R.id.saveChannelConfig).performClick();
		// Saving a checked row must both raise that channel's userCount from 0 to 1 and add its
		// name to the installation's channels.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return userCount(chosen) == 1 && ParseInstallation.getCurrentInstallation().getList("channels").contains(chosen);
			}
		});
		// A save reloads the list from its first page.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return channels(list) == 5;
			}
		});
		pullToSeeAll(pull);
		// After the reload and a second pull, the subscribed channel must come back checked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				int index = position(list, chosen);
				return index != -1 && list.isItemChecked(index);
			}
		});
		list.setItemChecked(position(list, chosen), false);
		activity.findViewById(R.id.saveChannelConfig).performClick();
		// Unchecking and saving undoes both effects: the count returns to 0 and the name leaves
		// the installation.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return userCount(chosen) == 0 && !ParseInstallation.getCurrentInstallation().getList("channels").contains(chosen);
			}
		});

		activity.findViewById(R.id.addChannel).performClick();
		EditText name = (EditText) activity.findViewById(R.id.newChannel);
		// This name is rejected at once: the field carries an error right after the click, with no
		// wait.
		name.setText("mi canal 2");
		activity.findViewById(R.id.saveContent).performClick();
		assertNotNull(name.getError());
		name.setText("Robotica");
		activity.findViewById(R.id.saveContent).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ParseQuery.getQuery("CanalesUsuario").whereEqualTo("nombre", "Robotica").count() == 1;
			}
		});
		ParseObject robotica = ParseQuery.getQuery("CanalesUsuario").whereEqualTo("nombre", "Robotica").getFirst();
		// The creator counts as the first member, and creating a channel unlocks the grupocreado
		// achievement.
		assertEquals(1, robotica.getInt("userCount"));
		assertEquals("Juan", robotica.getString("createdby"));
		assertTrue(Games.getUnlockedAchievements().contains(Constants.grupocreado));
	}

	@Test
	public void listsMyChannelsWithTheirFlagsAndOpensTheirNotifications() throws Exception {
		// Clears stored messages, so the one sent below is the only row getFirst can return.
		deleteAll("Notificacion");
		subscribe("CanaldeISI");
		subscribe("Futbol");
		ParseUser.getCurrentUser().put("canalDescr", "Canal de ISI");
		// Hands a Futbol push straight to the receiver, as the Parse push broadcast would. Only
		// this channel should then show as having new messages.
		Intent push = new Intent("com.parse.push.intent.RECEIVE");
		push.putExtra("com.parse.Channel", "Futbol");
		push.putExtra("com.parse.Data", "{\"alert\":\"Partido el viernes\"}");
		new NotificationsReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

		MainActivity activity = open(8);
		final ListView rooms = (ListView) activity.findViewById(R.id.roomsList);
		assertEquals(2, rooms.getCount());
		// The order of the two rooms is not fixed, so the test finds Futbol's index and expects
		// CanaldeISI at the other one.
		int futbol = ((com.elrito.frre.moduloestudiante.logic.ParseChannel) rooms.getItemAtPosition(0)).getChannelName().equals("Futbol") ? 0 : 1;
		assertEquals("CanaldeISI", DialogTexts.ofView(rooms.getAdapter().getView(1 - futbol, null, rooms)).trim());
		assertEquals("Futbol  (nuevas)", DialogTexts.ofView(rooms.getAdapter().getView(futbol, null, rooms)).trim());

		// The click starts NotificationsActivity, and the test builds the started intent into a
		// real activity. By then Futbol's unread flag, kept in default preferences under the
		// channel name, reads false.
		rooms.performItemClick(null, futbol, futbol);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		final NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
		assertEquals("Futbol", title(notifications));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Futbol", true));
		((EditText) notifications.findViewById(R.id.newNotification)).setText("Falta uno para el sabado");
		notifications.findViewById(R.id.sendNotification).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) notifications.findViewById(R.id.notificationsList);
				return list.getCount() == 1 && String.valueOf(list.getItemAtPosition(0)).endsWith(": Falta uno para el sabado");
			}
		});
		assertEquals("Futbol", ParseQuery.getQuery("Notificacion").getFirst().getString("canal"));
	}

	@Test
	public void aBannedUserOrOneWithoutTheChannelGetsTheirDialog() throws Exception {
		// A banned user gets the ban dialog. Once unbanned, the same section complains that no
		// channel is selected, because this test subscribed to none.
		ParseUser.getCurrentUser().put("bannedFromChat", true);
		open(8);
		waitForDialog("Fuiste Banneado del chat");
		ParseUser.getCurrentUser().put("bannedFromChat", false);
		open(8);
		waitForDialog("Debes seleccionar un canal");
	}
}
