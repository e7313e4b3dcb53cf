// Stand-in for the report server (the maker's back end, which can't be had): serves the reports of a
// data file as XML on 127.0.0.1. Run: java stubs/server/ReportServer.java PORT DATAFILE
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, final String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/reports", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				byte[] body = answer(query, Files.readAllLines(Paths.get(dataFile))).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Each data line: id|counter|address|latitude|longitude|status|reportType|parentId */
	static String answer(Map<String, String> query, List<String> lines) {
		List<String[]> found = new ArrayList<String[]>();
		String text = query.get("search");
		for (String line : lines) {
			String[] r = line.split("\\|", -1);
			if (r.length == 8 && r[6].equals(query.get("reportType"))
					&& (!query.containsKey("parent") || r[7].equals(query.get("parent")))
					&& (text == null || (r[1] + " " + r[2]).toLowerCase().contains(text.toLowerCase()))) {
				found.add(r);
			}
		}
		if (query.containsKey("lat")) {
			final double lat = Double.parseDouble(query.get("lat"));
			final double lon = Double.parseDouble(query.get("lon"));
			Collections.sort(found, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
				}
			});
		}
		int offset = Integer.parseInt(query.get("offset"));
		int end = Math.min(found.size(), offset + Integer.parseInt(query.get("qty")));
		StringBuilder xml = new StringBuilder("<reports qty=\"" + found.size() + "\">");
		for (int i = offset; i < end; i++) {
			String[] r = found.get(i);
			xml.append(String.format("<report id=\"%s\" counter=\"%s\" address=\"%s\" latitude=\"%s\""
					+ " longitude=\"%s\" status=\"%s\" reportType=\"%s\"/>", escape(r)));
		}
		return xml.append("</reports>").toString();
	}

	private static double distance(String[] r, double lat, double lon) {
		try {
			return Math.hypot(Double.parseDouble(r[3]) - lat, Double.parseDouble(r[4]) - lon);
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private static Object[] escape(String[] r) {
		Object[] out = new Object[r.length];
		for (int i = 0; i < r.length; i++) {
			out[i] = r[i].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		}
		return out;
	}
}
