/*
 * Parses the data file once into the student's key=value fields and named sections of '#'-split
 * rows, then answers each request by the last segment of its path, with answer synchronized so
 * requests see and change that data one at a time. Apart from a POST to login.asp, every page
 * needs a key that login issued, found after the dash of the id query field or in the ASPSESSIONID
 * cookie, and keys stay valid as long as this object lives. A sign-up moves a row from the offers
 * section into the signed-up section, and a sent survey stores its answers under respuestas and
 * clears the course's pending flag.
 */
package standins;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the faculty's Sysacad web system (sysacadweb.frre.utn.edu.ar). Every page is built
 * from one student's data file (see sysacad/alumno.txt): the login checks the student's legajo and
 * password and issues a session (a cookie, and "id=legajo-key" in the home page's links); the data
 * pages render the file's rows as tables; the exam and course sign-ups and the surveys take their
 * POSTs and change the data held in memory.
 */
public class SysacadStandIn implements StandInServer.Site {

	public static final String HOST = "sysacadweb.frre.utn.edu.ar";
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	private final Map<String, String> alumno = new LinkedHashMap<String, String>();
	private final Map<String, List<String[]>> sections = new LinkedHashMap<String, List<String[]>>();
	private final Set<String> keys = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Lines before any header and those under [alumno] are read as key=value; any other [name]
	 * header opens a list of rows, and the split's limit of -1 keeps trailing empty cells, so
	 * "a#b#" gives three cells.
	 */
	public SysacadStandIn(String dataFile) throws IOException {
		List<String[]> rows = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), Charset.forName("UTF-8"))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("[")) {
				String name = line.substring(1, line.indexOf(']'));
				rows = name.equals("alumno") ? null : new ArrayList<String[]>();
				if (rows != null) {
					sections.put(name, rows);
				}
			} else if (rows == null) {
				alumno.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			} else {
				rows.add(line.split("#", -1));
			}
		}
	}

	/** The rows the data now holds in a section, for a look at what the app changed. */
	public synchronized List<String[]> rows(String section) {
		List<String[]> rows = sections.get(section);
		return rows == null ? new ArrayList<String[]>() : new ArrayList<String[]>(rows);
	}

	@Override
	public synchronized StandInServer.Response answer(String method, String path, Map<String, String> query,
			Map<String, String> form, Map<String, String> headers) {
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (page.equals("login.asp") && method.equals("POST")) {
			return login(form);
		}
		if (!signedIn(query, headers)) {
			return html(error("La sesion expiro. Ingresa nuevamente."));
		}
		String legajo = alumno.get("legajo");
		if (page.equals("examenes.asp") || page.equals("estadoAcademico.asp")) {
			return html(table("Examenes", "Fecha#Materia#Nota#Libro#Plan", rows("examenes")));
		} else if (page.equals("materiasPlan.asp")) {
			return html(table("Materias del plan", "Año#Codigo#Materia#Horas#Plan", rows("plan")));
		} else if (page.equals("correlatividadRendir.asp")) {
			return html(table("Correlatividad para rendir", "Año#Materia#Estado#Codigo", rows("correlatividad_rendir")));
		} else if (page.equals("correlatividadCursar.asp")) {
			return html(table("Correlatividad para cursar", "Año#Materia#Estado#Codigo", rows("correlatividad_cursar")));
		} else if (page.equals("inscripcionExamen.asp")) {
			return signUp(method, form, "inscripcion_examen", "inscripto_examen", legajo);
		} else if (page.equals("inscripcionCursado.asp")) {
			return signUp(method, form, "inscripcion_cursado", "inscripto_cursado", legajo);
		} else if (page.equals("cursadoNotasEncuestas.asp")) {
			return html(table("Cursado, notas y encuestas", "Materia#Nota#Encuesta", cursado()));
		} else if (page.equals("encuesta.asp")) {
			return survey(method, query.get("materia"), form);
		}
		return new StandInServer.Response(404, "text/html", ("No existe " + page).getBytes(CHARSET));
	}

	private StandInServer.Response login(Map<String, String> form) {
		if (!alumno.get("legajo").equals(form.get("legajo")) || !alumno.get("password").equals(form.get("password"))) {
			return html(error("Legajo o contraseña incorrectos"));
		}
		String key = Long.toString(Math.abs(random.nextLong()), 36).toUpperCase();
		keys.add(key);
		String id = "id=" + alumno.get("legajo") + "-" + key;
		StringBuilder body = new StringBuilder("<p class=\"nombreAlumno\">" + alumno.get("nombre") + "</p><ul>");
		for (String link : new String[]{"estadoAcademico.asp", "examenes.asp", "materiasPlan.asp", "cursadoNotasEncuestas.asp",
				"correlatividadRendir.asp", "correlatividadCursar.asp"}) {
			body.append(item(link, id));
		}
		if (sections.containsKey("inscripcion_examen")) {
			body.append(item("inscripcionExamen.asp", id));
		}
		if (sections.containsKey("inscripcion_cursado")) {
			body.append(item("inscripcionCursado.asp", id));
		}
		return html(body.append("</ul>").toString()).header("Set-Cookie", "ASPSESSIONID=" + key + "; path=/");
	}

	private static String item(String page, String id) {
		return "<li><a href=\"" + page + "?" + id + "\">" + page.replace(".asp", "") + "</a></li>";
	}

	private boolean signedIn(Map<String, String> query, Map<String, String> headers) {
		String id = query.get("id");
		if (id != null && id.contains("-") && keys.contains(id.substring(id.indexOf('-') + 1))) {
			return true;
		}
		String cookie = headers.get("cookie");
		return cookie != null && cookie.startsWith("ASPSESSIONID=") && keys.contains(cookie.substring(13).split(";")[0]);
	}

	private StandInServer.Response signUp(String method, Map<String, String> form, String offers, String signedUp, String legajo) {
		String message = "";
		if (method.equals("POST")) {
			String[] offer = remove(offers, form.get("materia"));
			if (offer == null) {
				return html(error("No se encontro la materia " + form.get("materia") + " entre las ofrecidas"));
			}
			section(signedUp).add(new String[]{legajo, offer[0], offer[1], offer[2]});
			message = "<p class=\"textoMensaje\">Te inscribiste en " + offer[1] + "</p>";
		}
		return html(message + table("Materias ofrecidas", "Codigo#Materia#Fecha", rows(offers)));
	}

	private List<String[]> section(String name) {
		if (!sections.containsKey(name)) {
			sections.put(name, new ArrayList<String[]>());
		}
		return sections.get(name);
	}

	private String[] remove(String section, String code) {
		for (Iterator<String[]> rows = section(section).iterator(); rows.hasNext(); ) {
			String[] row = rows.next();
			if (row[0].equals(code)) {
				rows.remove();
				return row;
			}
		}
		return null;
	}

	/** [cursado] is codigo#materia#nota#encuesta pendiente (si/no). */
	private List<String[]> cursado() {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : rows("cursado")) {
			boolean pending = row[3].equals("si");
			rows.add(new String[]{row[1], pending ? "Encuesta" : row[2], pending ? "encuesta.asp?materia=" + row[0] : ""});
		}
		return rows;
	}

	private StandInServer.Response survey(String method, String code, Map<String, String> form) {
		String[] course = null;
		for (String[] row : rows("cursado")) {
			if (row[0].equals(code)) {
				course = row;
			}
		}
		if (course == null || !course[3].equals("si")) {
			return html(error("No hay una encuesta pendiente para esa materia"));
		}
		if (method.equals("POST")) {
			for (Map.Entry<String, String> answer : form.entrySet()) {
				section("respuestas").add(new String[]{code, answer.getKey(), answer.getValue()});
			}
			course[3] = "no";
			return html("<p class=\"textoMensaje\">Encuesta enviada</p>");
		}
		return html("<h2 class=\"tituloMateria\">" + course[1] + "</h2><form method=\"post\">"
				+ table("Encuesta", null, rows("encuesta")) + "</form>");
	}

	private static String error(String message) {
		return "<p class=\"textoError\">" + message + "</p>";
	}

	private static String table(String title, String header, List<String[]> rows) {
		StringBuilder html = new StringBuilder("<h3>" + title + "</h3><table class=\"tablaSysacad\">");
		if (header != null) {
			html.append("<tr><th>").append(header.replace("#", "</th><th>")).append("</th></tr>");
		}
		for (String[] row : rows) {
			html.append("<tr>");
			for (String cell : row) {
				html.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
			}
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}

	private static StandInServer.Response html(String body) {
		return new StandInServer.Response(200, "text/html; charset=ISO-8859-1",
				("<html><head><title>Sysacad</title></head><body>" + body + "</body></html>").getBytes(CHARSET));
	}

}
