/*
 * Checks three readers against fixed inputs: HTMLParser on the login and exam pages that a
 * SysacadStandIn answers, EarlParser on an RSS file, an Atom file and an HTML document, and
 * GeoLocationsUtils.calculationByDistance on known coordinates. The Sysacad test chains its calls.
 * The session ID from the login page is passed, without its "id=" prefix, as the id query of the
 * exams request.
 */
package com.elrito.frre.moduloestudiante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.einmalfel.earl.AtomEntry;
import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.RSSItem;
import com.elrito.frre.moduloestudiante.constants.HomePageLinks;
import com.elrito.frre.moduloestudiante.geo.GeoLocationsUtils;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standins.SysacadStandIn;

/** The Sysacad page reader, the feed parser and the distance, on what the stand-ins serve. */
public class ParsingRulesTest extends AppTestCase {

	private static String page(SysacadStandIn sysacad, String method, String page, Map<String, String> form, String id) {
		Map<String, String> query = id == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("id", id);
		return new String(sysacad.answer(method, "/" + page, query, form, Collections.<String, String>emptyMap()).body,
				Charset.forName("ISO-8859-1"));
	}

	@Test
	public void htmlParserReadsTheSysacadPages() throws Exception {
		SysacadStandIn sysacad = new SysacadStandIn("stubs/servers/sysacad/alumno.txt");
		Map<String, String> login = new HashMap<String, String>();
		login.put("legajo", "45123");
		login.put("password", "sysacad2015");
		HTMLParser home = HTMLParser.getParserFor(page(sysacad, "POST", "login.asp", login, null));
		assertFalse(home.containsError());
		String session = home.getSessionID();
		// The session has the form "id=45123-" followed by upper-case letters or digits.
		assertTrue(session.matches("id=45123-[0-9A-Z]+"));
		assertEquals("Perez, Juan Ignacio", home.getNameFromHome());
		assertTrue(home.getHomeLinks().keySet().containsAll(java.util.Arrays.asList(HomePageLinks.ESTADO_ACADEMICO,
				HomePageLinks.INSCRIPCION_A_EXAMEN, HomePageLinks.INSCRIPCION_A_CURSADO)));

		// substring(3) drops the three characters "id=", so for "id=45123-AB1" the request carries
		// id "45123-AB1".
		List<String> exams = HTMLParser.getParserFor(page(sysacad, "GET", "examenes.asp", null, session.substring(3))).getExamsMade();
		assertEquals(6, exams.size());
		// Each exam row is one string of fields joined by '#'. The grade keeps the page's word,
		// "Ocho", and is not turned into a number.
		assertEquals("14/02/2014#Analisis Matematico I#Ocho#L12 F3#2008", exams.get(0));

		// The same form map is reused with only the password replaced, so the legajo is still
		// 45123.
		login.put("password", "wrong");
		HTMLParser failed = HTMLParser.getParserFor(page(sysacad, "POST", "login.asp", login, null));
		assertTrue(failed.containsError());
		assertEquals("Legajo o contraseña incorrectos", failed.getError());
		// A failed login gives an empty session ID, not null.
		assertEquals("", failed.getSessionID());

		// A null page is accepted: no error is flagged, the error text is null and the exam list
		// is empty.
		HTMLParser nothing = HTMLParser.getParserFor(null);
		assertFalse(nothing.containsError());
		assertNull(nothing.getError());
		assertTrue(nothing.getExamsMade().isEmpty());
	}

	@Test
	public void feedParserReadsRssAndAtomAndRefusesOtherDocuments() throws Exception {
		// The cast is unchecked. A maxItems of 0 reads every item of the feed.
		List<RSSItem> news = (List<RSSItem>) EarlParser.parseOrThrow(
				new FileInputStream("stubs/servers/feeds/www.frre.utn.edu.ar/www/clean/noticias/rss"), 0).getItems();
		assertEquals(3, news.size());
		assertEquals("Mesas de examen de febrero", news.get(1).getTitle());
		assertEquals("http://www.frre.utn.edu.ar/www/clean/noticias/2", news.get(1).getLink());
		// The same three-item feed read with maxItems 2 stops after two items.
		assertEquals(2, EarlParser.parseOrThrow(new FileInputStream("stubs/servers/feeds/www.frre.utn.edu.ar/www/clean/noticias/rss"), 2).getItems().size());

		List<AtomEntry> posts = (List<AtomEntry>) EarlParser.parseOrThrow(
				new FileInputStream("stubs/servers/feeds/fbrss.com/feed/FBRSS_FEED_KEY_740779055955133.atom"), 0).getItems();
		assertEquals(2, posts.size());
		assertEquals("https://www.facebook.com/740779055955133/posts/2", posts.get(0).getLink());
		assertEquals("<p>Comienzan las clases. Consulta los horarios de cursado.</p>", posts.get(0).getContent());
		assertEquals("Horario de atencion de lunes a viernes de 8 a 12.", posts.get(1).getContent());

		// Only XmlPullParserException is caught, so the AssertionError on the next line escapes
		// and fails the test if parsing succeeds.
		try {
			EarlParser.parseOrThrow(new ByteArrayInputStream("<html><body/></html>".getBytes("UTF-8")), 0);
			throw new AssertionError("an HTML page was read as a feed");
		} catch (XmlPullParserException expected) {
		}
	}

	@Test
	public void distanceIsTheGreatCircleInKilometres() {
		LatLng central = new LatLng(-27.450975, -58.979536);
		// The distance from a point to itself must be zero within 1e-9.
		assertEquals(0, GeoLocationsUtils.calculationByDistance(central, central), 1e-9);
		assertEquals(0.5, GeoLocationsUtils.calculationByDistance(central, new LatLng(-27.448024, -58.975738)), 0.05);
		// One degree of latitude along a meridian is about 6371 km × π / 180 ≈ 111.19 km. The
		// result is therefore in kilometres, checked within 0.1.
		assertEquals(111.2, GeoLocationsUtils.calculationByDistance(new LatLng(0, 0), new LatLng(1, 0)), 0.1);
	}
}
