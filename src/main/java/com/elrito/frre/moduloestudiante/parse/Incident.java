/*
 * Typed getters over an Incident backend object, reading its fields warrior, tittle, source,
 * description and favs by their stored names.
 */
package com.elrito.frre.moduloestudiante.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A post of the home feed.
 */
@ParseClassName("Incident")
public class Incident extends ParseObject {

	public ParseUser getWarrior() {
		return getParseUser("warrior");
	}

	public String getTittle() {
		return getString("tittle");
	}

	public String getSource() {
		return getString("source");
	}

	public String getDescription() {
		return getString("description");
	}

	public int getFavs() {
		return getInt("favs");
	}

}
