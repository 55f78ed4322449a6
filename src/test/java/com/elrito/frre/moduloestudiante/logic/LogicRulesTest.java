/*
 * Checks the value rules of Notas, Materia and Channel that grade display, sorting and list
 * lookups rely on.
 */
package com.elrito.frre.moduloestudiante.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elrito.frre.moduloestudiante.constants.Notas;
import com.elrito.frre.moduloestudiante.widget.Channel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The grade, subject and channel rules the academic status and channels rest on. */
public class LogicRulesTest {

	@Test
	public void gradeTextsTurnIntoNumbersAndAnythingElseIsAbsent() {
		// Non-numeric grade texts such as "Ausente" and "Libre" give 0. Spelled-out grades ignore
		// case and surrounding spaces, so " Diez " gives 10.
		assertEquals(0, Notas.getNotaByValue("Ausente"));
		assertEquals(2, Notas.getNotaByValue("dos"));
		assertEquals(10, Notas.getNotaByValue(" Diez "));
		assertEquals(7, Notas.getNotaByValue("7"));
		assertEquals(0, Notas.getNotaByValue("Libre"));
	}

	@Test
	public void examsOrderByDateAndSubjectsAreEqualByName() {
		Materia later = new Materia("05/12/2014", "Algoritmos", "0", "2008");
		Materia earlier = new Materia("14/02/2014", "Analisis Matematico I", "8", "2008");
		Materia sameYearLater = new Materia("28/02/2014", "Algebra", "6", "2008");
		List<Materia> exams = new ArrayList<Materia>(Arrays.asList(later, sameYearLater, earlier));
		// Exams sort by their day/month/year date, giving 14/02 before 28/02 before 05/12.
		// Comparing the date strings as text would put "05/12/2014" first.
		Collections.sort(exams);
		assertEquals(Arrays.asList(earlier, sameYearLater, later), exams);

		// A plan subject built from a name and a number equals an exam row with the same name and
		// has the same hash, so indexOf finds the exam at index 0.
		Materia planSubject = new Materia("Analisis Matematico I", 1);
		assertEquals(earlier, planSubject);
		assertEquals(earlier.hashCode(), planSubject.hashCode());
		assertEquals(0, Arrays.asList(earlier, later).indexOf(planSubject));
		assertNotEquals(new Materia("Analisis Matematico II", 2), planSubject);
		// toString joins the four constructor values with '#', in the order they were passed.
		assertEquals("14/02/2014#Analisis Matematico I#8#2008", earlier.toString());
	}

	@Test
	public void channelsAreEqualByName() {
		Channel subscribed = new Channel();
		subscribed.setChannel("Robotica");
		Channel listed = new Channel();
		listed.setChannel("Robotica");
		listed.setNumberOfParticipants(3);
		Channel other = new Channel();
		other.setChannel("Ajedrez");
		// indexOf finds the listed channel at index 1 although its participant count differs, so
		// equality depends on the channel name alone.
		assertTrue(Arrays.asList(other, listed).indexOf(subscribed) == 1);
		assertNotEquals(other, subscribed);
	}
}
