package com.elrito.frre.moduloestudiante.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A calendar or course schedule picture, searched by title or by carrera, tipo and anio.
 */
@ParseClassName("CalendarFile")
public class CalendarFile extends ParseObject {

	public String getTitle() {
		return getString("title");
	}

}
