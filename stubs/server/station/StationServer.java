// A stand-in for the station's servers (json, api hosts and file host), answering from its own data files.
// The app reaches it through the JVM's http.proxyHost/http.proxyPort, so requests arrive as proxied ones
// and are dispatched on the URI's path, whatever the host.
// Run: java stubs/server/station/StationServer.java PORT [DATA_DIR]   (DATA_DIR defaults to stubs/server/data)
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StationServer
{
	private static final String OK = "{\"result_code\":\"000\",\"result_msg\":\"OK\"}";
	private static final String NOT_FOUND = "{\"success\":false,\"message\":\"not found\"}";
	private static final String UNKNOWN_STATION = "{\"success\":false,\"message\":\"unknown station\"}";

	private final Path dataDir;
	private HttpServer server;

	public StationServer(Path dataDir)
	{
		this.dataDir = dataDir;
	}

	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		if (server != null)
		{
			server.stop(0);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println("StationServer listening on " + new StationServer(dir).start(port));
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		if (path.endsWith("/json/stationInfo.php") || path.endsWith("/json/stationInfoVersion.php"))
		{
			Properties st = load("stations.properties");
			String name = p.get("st_name");
			if (name == null || st.getProperty(name + ".domain") == null)
			{
				json(ex, 404, UNKNOWN_STATION);
			}
			else if (path.endsWith("Version.php"))
			{
				json(ex, 200, "{\"si_ver\":" + q(st.getProperty(name + ".version", "")) + "}");
			}
			else
			{
				json(ex, 200, "{\"st_name\":" + q(name) + ",\"domain\":" + q(st.getProperty(name + ".domain"))
						+ ",\"st_guid\":" + q(st.getProperty(name + ".st_guid", ""))
						+ ",\"lbs\":{\"search_type\":" + q(st.getProperty(name + ".search_type", "")) + "}}");
			}
		}
		else if (path.endsWith("/json/clientUpdateInfo.php"))
		{
			String list = load("updates.properties").getProperty(String.valueOf(p.get("group_name")));
			StringBuilder items = new StringBuilder();
			for (String item : list == null || list.isBlank() ? new String[0] : list.split(","))
			{
				String[] tv = item.trim().split(":", 2);
				items.append(items.length() == 0 ? "" : ",").append("{\"type\":").append(q(tv[0].trim()))
						.append(",\"ver\":").append(q(tv.length > 1 ? tv[1].trim() : "")).append("}");
			}
			json(ex, 200, "{\"success\":" + (list != null) + ",\"item\":[" + items + "]}");
		}
		else if (path.endsWith("/gr_login.php"))
		{
			String key = load("groups.properties").getProperty(String.valueOf(p.get("gr_nm")));
			json(ex, 200, key != null && key.equals(p.get("gr_key")) ? OK
					: "{\"result_code\":\"101\",\"result_msg\":\"wrong group name or key\"}");
		}
		else if (path.endsWith("/push_register.php") && p.getOrDefault("reg_id", "").isEmpty())
		{
			json(ex, 200, "{\"result_code\":\"102\",\"result_msg\":\"no registration id\"}");
		}
		else if (path.endsWith("/push_register.php"))
		{
			String line = String.join("\t", p.getOrDefault("gr_nm", ""), p.getOrDefault("usr_id", ""),
					p.getOrDefault("device", ""), p.get("reg_id")) + "\n";
			Files.writeString(dataDir.resolve("push_registrations.txt"), line, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			json(ex, 200, OK);
		}
		else if (path.startsWith("/files/"))
		{
			Path root = dataDir.resolve("files").toAbsolutePath().normalize();
			Path file = root.resolve(path.substring("/files/".length())).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file))
			{
				json(ex, 404, NOT_FOUND);
				return;
			}
			String type = Files.probeContentType(file);
			send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
		}
		else
		{
			json(ex, 404, NOT_FOUND);
		}
	}

	private Properties load(String name) throws IOException
	{
		Properties props = new Properties();
		Path file = dataDir.resolve(name);
		if (Files.isRegularFile(file))
		{
			try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8))
			{
				props.load(r);
			}
		}
		return props;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
		{
			query += "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> map = new HashMap<>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException
	{
		send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	/** Quotes a string as a JSON string literal. */
	private static String q(String s)
	{
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
