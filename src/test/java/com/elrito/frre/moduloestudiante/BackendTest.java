package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrito.frre.moduloestudiante.parse.Incident;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Application's start-up against the local parse-server, and the cloud function the feed pages by. */
public class BackendTest extends AppTestCase {

	private static int rowCount() throws Exception {
		Map<String, Object> answer = ParseCloud.callFunction("getRowCount", Collections.singletonMap("filter", "Todos"));
		// The count is read from the "answer" entry through toString, so the parse works whatever
		// numeric type the map holds.
		return Integer.parseInt(answer.get("answer").toString());
	}

	@Test
	public void savesAndQueriesIncidentsAndCountsThemInTheCloudFunction() throws Exception {
		ParseUser user = ParseUser.getCurrentUser();
		assertNotNull(user);
		// Polls for the object id up to 100 times at 50 ms each, about five seconds, before the
		// assert below fails.
		for (int i = 0; i < 100 && user.getObjectId() == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(user.getObjectId());
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains(""));

		int before = rowCount();
		// nanoTime makes the title unique, so incidents left by earlier runs don't match the
		// query.
		String tittle = "Backend test " + System.nanoTime();
		for (int i = 0; i < 3; i++) {
			Incident incident = new Incident();
			incident.put("tittle", tittle);
			incident.put("favs", i);
			incident.save();
		}
		List<Incident> found = ParseQuery.getQuery(Incident.class).whereEqualTo("tittle", tittle)
				.addDescendingOrder("favs").find();
		assertEquals(3, found.size());
		// Favs are 0, 1 and 2 in save order, so sorted descending the first one found has 2.
		assertEquals(2, found.get(0).getFavs());
		assertEquals(before + 3, rowCount());
		assertEquals(ParseQuery.getQuery(Incident.class).count(), rowCount());
	}
}
