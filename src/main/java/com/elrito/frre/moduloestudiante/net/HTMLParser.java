package com.elrito.frre.moduloestudiante.net;

import android.text.TextUtils;

import com.elrito.frre.moduloestudiante.constants.Constants;
import com.elrito.frre.moduloestudiante.constants.HomePageLinks;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads Sysacad pages. Table rows come as their cell texts joined by Constants.DELIMITER; a null
 * or empty page reads as a page with nothing on it.
 */
public class HTMLParser {

	private final Document document;

	private HTMLParser(String html) {
		document = Jsoup.parse(html == null ? "" : html);
	}

	public static HTMLParser getParserFor(String html) {
		return new HTMLParser(html);
	}

	/** Every table row that has data cells, header rows left out. */
	public ArrayList<String> getExamsMade() {
		ArrayList<String> rows = new ArrayList<String>();
		for (Element row : document.select("tr:has(td)")) {
			List<String> cells = new ArrayList<String>();
			for (Element cell : row.select("> td")) {
				cells.add(cell.text().trim());
			}
			rows.add(TextUtils.join(Constants.DELIMITER, cells));
		}
		return rows;
	}

	/** The rows of a survey: [0] the text, the question id at [3] or [4]. */
	public ArrayList<String> getPreguntas() {
		return getExamsMade();
	}

	public String getTituloMateria() {
		Element title = document.select(".tituloMateria").first();
		return title == null ? "" : title.text();
	}

	public boolean containsError() {
		return getError() != null;
	}

	/** Sysacad's error message on the page, or null. */
	public String getError() {
		Element error = document.select(".textoError").first();
		return error == null ? null : error.text();
	}

	/** Sysacad's message on the page (the answer to a sign-up), or "". */
	public String getMensaje() {
		Element message = document.select(".textoMensaje").first();
		return message == null ? "" : message.text();
	}

	/** The session parameter of the home page's links ("id=<legajo>-<key>"), or "" without one. */
	public String getSessionID() {
		for (Element link : document.select("a[href*=?id=]")) {
			String query = link.attr("href").substring(link.attr("href").indexOf('?') + 1);
			return query.split("&")[0];
		}
		return "";
	}

	/** The Sysacad pages the home page links to, each with its links. */
	public HashMap<HomePageLinks, List<String>> getHomeLinks() {
		HashMap<HomePageLinks, List<String>> links = new HashMap<HomePageLinks, List<String>>();
		for (Element link : document.select("a[href]")) {
			String href = link.attr("href");
			String page = href.substring(href.lastIndexOf('/') + 1).split("\\?")[0];
			HomePageLinks key = HomePageLinks.getLinkByValue(page);
			if (key != null) {
				if (!links.containsKey(key)) {
					links.put(key, new ArrayList<String>());
				}
				links.get(key).add(href);
			}
		}
		return links;
	}

	public String getNameFromHome() {
		Element name = document.select(".nombreAlumno").first();
		return name == null ? "" : name.text();
	}

}
