/*
 * Stand-in for the resort's JSON web service and its image hosts, which can't be reached here.
 * The app reaches it as an HTTP proxy (http.proxyHost / http.proxyPort), so requests carry the
 * whole URL and are routed on the path. Every reply is built at each request from resort.json.
 */
package com.calratec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResortServer implements HttpHandler {

	static final File DIR = new File("stubs/server");

	private final HttpServer server;

	private ResortServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the stand-in on 127.0.0.1 at port (0: any free port). */
	public static ResortServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ResortServer stub = new ResortServer(server);
		server.createContext("/", stub);
		server.start();
		return stub;
	}

	/** Points the JVM's HTTP proxy at this stand-in. */
	public ResortServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String[] p = path.split("/");
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "resort.json").toPath()), StandardCharsets.UTF_8));
			if (path.startsWith("/ajax/")) {
				JSONObject station = station(data, p[3]);
				String json = station == null ? "[]" : ajax(p[2], station, p).toString();
				send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/meteo/index.php")) {
				JSONObject r = latest(data.getJSONArray("stazioni").getJSONObject(0));
				String html = "<html><body><h1>Meteo " + r.getString("data") + "</h1><p>Temperatura " + r.getString("tday")
						+ " &deg;C, neve " + r.getString("hmax") + " cm, vento " + r.getString("ws") + " km/h " + r.getString("wd")
						+ ", pressione " + r.getString("hPa") + " hPa</p></body></html>";
				send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/getmeteo_current_icon.php")) {
				image(exchange, latest(data.getJSONArray("stazioni").getJSONObject(0)).getString("icona"), query(exchange));
			} else if (path.endsWith("/phpThumb.php")) {
				Map<String, String> q = query(exchange);
				image(exchange, q.get("src").substring(q.get("src").lastIndexOf('/') + 1), q);
			} else if (path.startsWith("/myski/assets/uploads/files/")) {
				image(exchange, p[p.length - 1], query(exchange));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object ajax(String call, JSONObject station, String[] p) throws JSONException {
		if (call.equals("get_dati_stazione_limit")) {
			int open = 0;
			int length = 0;
			JSONArray impianti = list(station, "impianti");
			for (int i = 0; i < impianti.length(); i++) {
				open += impianti.getJSONObject(i).getInt("stato") == 1 ? 1 : 0;
			}
			JSONArray piste = list(station, "piste");
			for (int i = 0; i < piste.length(); i++) {
				JSONObject pista = piste.getJSONObject(i);
				length += pista.getInt("stato") == 1 ? pista.getInt("lunghezza_mt") : 0;
			}
			return new JSONObject().put("result", new JSONArray().put(latest(station))).put("impianti", impianti)
					.put("piste", piste).put("impianti_attivi", open).put("lunghezza_piste", length);
		}
		if (call.equals("get_stazioni_byid")) {
			return new JSONArray().put(station);
		}
		if (call.equals("get_skipass_by_date_id_stazione")) {
			JSONArray valid = new JSONArray();
			JSONArray all = list(station, "skipass");
			for (int i = 0; i < all.length(); i++) {
				JSONObject pass = all.getJSONObject(i);
				if (pass.getString("valido_dal").compareTo(p[4]) <= 0 && p[4].compareTo(pass.getString("valido_al")) <= 0) {
					valid.put(pass);
				}
			}
			return valid;
		}
		if (call.equals("get_webcam_from_id_stazione")) {
			return list(station, "webcam");
		}
		if (call.equals("get_poi_by_idStazione")) {
			return list(station, "poi");
		}
		return new JSONArray();
	}

	private static JSONObject station(JSONObject data, String id) throws JSONException {
		JSONArray stations = data.getJSONArray("stazioni");
		for (int i = 0; i < stations.length(); i++) {
			if (String.valueOf(stations.getJSONObject(i).getInt("id_stazione")).equals(id)) {
				return stations.getJSONObject(i);
			}
		}
		return null;
	}

	/** The station's list under key, each entry marked with the station's id. */
	private static JSONArray list(JSONObject station, String key) throws JSONException {
		JSONArray list = station.getJSONArray(key);
		for (int i = 0; i < list.length(); i++) {
			list.getJSONObject(i).put("id_stazione", station.getInt("id_stazione"));
		}
		return list;
	}

	/** The reading with the latest date ("yyyy-MM-dd HH:mm:ss" sorts as text). */
	private static JSONObject latest(JSONObject station) throws JSONException {
		JSONArray readings = station.getJSONArray("letture");
		JSONObject latest = readings.getJSONObject(0);
		for (int i = 1; i < readings.length(); i++) {
			if (readings.getJSONObject(i).getString("data").compareTo(latest.getString("data")) > 0) {
				latest = readings.getJSONObject(i);
			}
		}
		return latest;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return q;
	}

	/** Sends the image file name, scaled to w x h when the query gives them. */
	private static void image(HttpExchange exchange, String name, Map<String, String> q) throws IOException {
		File file = new File(DIR, "images/" + name);
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (q.containsKey("w") && q.containsKey("h")) {
			BufferedImage scaled = new BufferedImage(Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h")), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(ImageIO.read(file), 0, 0, scaled.getWidth(), scaled.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(scaled, "png", out);
			bytes = out.toByteArray();
		}
		// octet-stream: for an image/* type the JVM's URLConnection.getContent() gives no stream
		send(exchange, 200, "application/octet-stream", bytes);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
