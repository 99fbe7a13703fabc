// Stand-in for the game's highscore server (its listener3.php is not served): a small HTTP server on
// loopback, JDK only, that reads the app's form posts (CHANGE_NAME_AND_COUNTRY, ADD_SCORES,
// GET_SCORES) and answers JSON the way HighscoreSettingsAsyncTask and HighscoreAsyncTask read it,
// keeping players and scores in memory. HttpClient posts to the system property geoquiz.scores.url.
// Run alone: java -cp target/classes com.lorviza.geoquiz.stubs.ScoreServer [port]
package com.lorviza.geoquiz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScoreServer implements HttpHandler {

	/** Rows per page, as the app's R.integer.highscores_per_page. */
	private static final int PER_PAGE = 10;
	private static final long DAY_SECONDS = 24 * 3600;

	private final HttpServer server;
	private final Map<String, Player> players = new HashMap<String, Player>();

	private static class Player {
		String name, country;
		final List<long[]> scores = new ArrayList<long[]>(); // {points, create_date in seconds}
		int trainingPoints = -1;
	}

	private static class Row {
		final String id, label;
		long points;

		Row(String id, String label) {
			this.id = id;
			this.label = label;
		}
	}

	private ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on the given loopback port, 0 for a free one. */
	public static ScoreServer start(int port) throws IOException {
		return new ScoreServer(port);
	}

	/** The address to give HttpClient through the system property geoquiz.scores.url. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/geoquiz/listener3.php";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ScoreServer scores = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Score server: -Dgeoquiz.scores.url=" + scores.url());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			answer = answer(readForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
		} catch (RuntimeException e) {
			answer = null;
		}
		byte[] body = (answer != null ? answer : "{\"RESULT\":\"ERROR\"}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> readForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The JSON answer, or null for a request it can't answer. */
	private String answer(Map<String, String> form) {
		String type = form.get("requestType");
		String key = form.get("player_key");
		if (type == null || empty(key)) {
			return null;
		}
		if (type.equals("CHANGE_NAME_AND_COUNTRY")) {
			if (empty(form.get("player_name")) || empty(form.get("player_country"))) {
				return null;
			}
			Player player = players.containsKey(key) ? players.get(key) : new Player();
			player.name = form.get("player_name");
			player.country = form.get("player_country").toUpperCase(Locale.ROOT);
			players.put(key, player);
			return "{\"RESULT\":\"OK\"}";
		} else if (type.equals("ADD_SCORES")) {
			return addScores(key, form);
		} else if (type.equals("GET_SCORES")) {
			return getScores(key, form);
		}
		return null;
	}

	private String addScores(String key, Map<String, String> form) {
		String[] points = list(form.get("points"));
		String[] dates = list(form.get("create_date"));
		String training = form.get("training_points");
		if (points.length != dates.length) {
			return null;
		}
		List<long[]> scores = new ArrayList<long[]>();
		for (int i = 0; i < points.length; i++) {
			scores.add(new long[] {Integer.parseInt(points[i]), Long.parseLong(dates[i])});
		}
		int trainingPoints = empty(training) ? -1 : Integer.parseInt(training);

		Player player = players.get(key);
		if (player == null) {
			// A player it doesn't know yet takes the name and country sent with the scores.
			if (empty(form.get("player_name")) || empty(form.get("player_country"))) {
				return null;
			}
			player = new Player();
			player.name = form.get("player_name");
			player.country = form.get("player_country").toUpperCase(Locale.ROOT);
			players.put(key, player);
		}
		player.scores.addAll(scores);
		if (trainingPoints >= 0) {
			player.trainingPoints = trainingPoints;
		}
		return "{\"RESULT\":\"OK\"}";
	}

	private String getScores(String key, Map<String, String> form) {
		String game = form.get("game_type");
		String table = form.get("score_type");
		int page = Integer.parseInt(form.get("page"));
		boolean training = "TRAINING".equals(game);
		boolean countries = "COUNTRIES".equals(table);
		boolean challenge = "CHALLENGE".equals(game) || "FRIENDS".equals(game);
		if (page < 1 || !(training || challenge) || !(countries
				|| (training ? "PLAYERS".equals(table) : "DAY".equals(table) || "ALL_TIME".equals(table)))) {
			return null;
		}
		long since = "DAY".equals(table) ? System.currentTimeMillis() / 1000 - DAY_SECONDS : Long.MIN_VALUE;

		Map<String, Row> rows = new HashMap<String, Row>();
		for (Map.Entry<String, Player> entry : players.entrySet()) {
			Player player = entry.getValue();
			long points = training ? player.trainingPoints : best(player, since);
			if (points < 0) {
				continue;
			}
			String id = countries ? player.country : entry.getKey();
			if (!rows.containsKey(id)) {
				rows.put(id, new Row(id, countries ? player.country : player.name));
			}
			rows.get(id).points += points;
		}
		List<Row> ranks = new ArrayList<Row>(rows.values());
		Collections.sort(ranks, new Comparator<Row>() {
			@Override
			public int compare(Row a, Row b) {
				return a.points != b.points ? Long.compare(b.points, a.points) : a.label.compareTo(b.label);
			}
		});

		String own = key;
		if (countries) {
			own = !empty(form.get("country_code")) ? form.get("country_code").toUpperCase(Locale.ROOT)
					: players.containsKey(key) ? players.get(key).country : null;
		}
		StringBuilder json = new StringBuilder("{\"RESULT\":\"OK\",\"HIGHSCORES\":[");
		for (int i = (page - 1) * PER_PAGE; i < ranks.size() && i < page * PER_PAGE; i++) {
			json.append(i > (page - 1) * PER_PAGE ? "," : "").append("{\"user_name\":").append(quote(ranks.get(i).label))
					.append(",\"position\":").append(i + 1).append(",\"points\":").append(ranks.get(i).points).append('}');
		}
		int position = -1;
		long points = -1;
		for (int i = 0; i < ranks.size(); i++) {
			if (ranks.get(i).id.equals(own)) {
				position = i + 1;
				points = ranks.get(i).points;
			}
		}
		json.append(']');
		if (position != -1) { // a player without a score in the table gets no USER_SCORE
			json.append(",\"USER_SCORE\":{\"points\":").append(points).append(",\"position\":").append(position).append('}');
		}
		return json.append(",\"ALL_AMOUNT\":").append(ranks.size()).append('}').toString();
	}

	/** The player's best challenge score made since the given time (seconds), or -1. */
	private static long best(Player player, long since) {
		long best = -1;
		for (long[] score : player.scores) {
			if (score[1] >= since && score[0] > best) {
				best = score[0];
			}
		}
		return best;
	}

	private static String[] list(String value) {
		return empty(value) ? new String[0] : value.split(";");
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	/** A JSON string, with all but printable ASCII escaped so that no charset can garble it. */
	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c < 0x20 || c > 0x7e || c == '"' || c == '\\') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
