/*
 * Pins two lookups. Carreras.getByTitle matches the display title exactly, so neither a lower-case
 * title nor the channel name "CanaldeISI" finds ISI. TYPEData.getLinkByValue ignores case and
 * gives NOTA for any unknown value, null included.
 */
package com.elrito.frre.moduloestudiante.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The look-ups that the career channels and the Sysacad rows rest on. */
public class ConstantsRulesTest {

	@Test
	public void careerTitlesMatchExactlyAndCaseSensitively() {
		assertEquals(Carreras.ISI, Carreras.getByTitle("Canal de ISI"));
		assertNull(Carreras.getByTitle("canal de isi"));
		assertNull(Carreras.getByTitle("CanaldeISI"));
	}

	@Test
	public void dataTypeMatchesIgnoringCaseAndFallsBackToNota() {
		assertEquals(TYPEData.ENCUESTA, TYPEData.getLinkByValue("encuesta"));
		assertEquals(TYPEData.NOTA, TYPEData.getLinkByValue("anything else"));
		assertEquals(TYPEData.NOTA, TYPEData.getLinkByValue(null));
	}
}
