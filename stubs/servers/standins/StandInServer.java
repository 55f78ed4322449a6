package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in web servers' front: an HTTP proxy on this machine that the JVM's http.proxyHost and
 * http.proxyPort point at, answering each request by its Host with the stand-in for that host
 * (Sysacad, the feed hosts, Twitter's API). The app's URLs stay as written.
 */
public class StandInServer {

	/** One stand-in host: answers a request, given its method, path, query and form fields. */
	public interface Site {
		Response answer(String method, String path, Map<String, String> query, Map<String, String> form, Map<String, String> headers);
	}

	/** A page to send back. */
	public static class Response {
		final int status;
		final String type;
		public final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private final HttpServer server;
	private final Map<String, Site> sites = new LinkedHashMap<String, Site>();

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/**
	 * Starts every stand-in on the sample data beside it (stubs/servers): Sysacad, the feed hosts
	 * and Twitter's API, which TwitterAPI is pointed at.
	 */
	public static StandInServer startAll(File servers) throws IOException {
		File feeds = new File(servers, "feeds");
		System.setProperty("twitter.api.base", "http://" + TwitterStandIn.HOST);
		return new StandInServer()
				.site(SysacadStandIn.HOST, new SysacadStandIn(new File(servers, "sysacad/alumno.txt").getPath()))
				.site("www.frre.utn.edu.ar", new FeedStandIn(feeds, "www.frre.utn.edu.ar"))
				.site("fbrss.com", new FeedStandIn(feeds, "fbrss.com"))
				.site(TwitterStandIn.HOST, new TwitterStandIn(new File(servers, "twitter/tweets.txt").getPath()))
				.start();
	}

	public Site site(String host) {
		return sites.get(host);
	}

	public StandInServer site(String host, Site site) {
		sites.put(host, site);
		return this;
	}

	/** Starts the server and points this JVM's HTTP proxy at it. */
	public StandInServer start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return this;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.split(":")[0];
		Site site = sites.get(host);
		Response response;
		if (site == null) {
			response = new Response(502, "text/plain", ("No stand-in for " + host).getBytes("UTF-8"));
		} else {
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String name : exchange.getRequestHeaders().keySet()) {
				headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			String charset = "ISO-8859-1";
			response = site.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					fields(exchange.getRequestURI().getRawQuery(), charset), fields(read(exchange.getRequestBody()), charset), headers);
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		for (Map.Entry<String, String> header : response.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			body.write(buffer, 0, n);
		}
		return body.toString("ISO-8859-1");
	}

	static Map<String, String> fields(String encoded, String charset) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), charset);
			fields.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset));
		}
		return fields;
	}

}
