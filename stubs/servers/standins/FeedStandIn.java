package standins;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the feed hosts the app reads (the faculty's news RSS at www.frre.utn.edu.ar, the
 * pages' Atom feeds at fbrss.com): serves the file at folder/host/path of the folder it is given,
 * 404 when there is none.
 */
public class FeedStandIn implements StandInServer.Site {

	private final File folder;
	private final String host;

	public FeedStandIn(File folder, String host) {
		this.folder = folder;
		this.host = host;
	}

	@Override
	public StandInServer.Response answer(String method, String path, Map<String, String> query,
			Map<String, String> form, Map<String, String> headers) {
		File file = new File(new File(folder, host), path);
		try {
			if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				return new StandInServer.Response(404, "text/plain", ("No feed at " + path).getBytes("UTF-8"));
			}
			String type = path.endsWith(".atom") ? "application/atom+xml" : "application/rss+xml";
			return new StandInServer.Response(200, type, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return new StandInServer.Response(500, "text/plain", new byte[0]);
		}
	}

}
