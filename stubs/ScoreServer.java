// A plain stand-in for the game's online score server, which can't be had here. It keeps each cup's
// scores in memory while it runs. Start it with: java stubs/ScoreServer.java 8085
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    record Entry(String name, int score) {
    }

    public static void main(String[] args) throws Exception {
        Map<String, List<Entry>> cups = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            int status = 200;
            String reply;
            synchronized (cups) {
                // A cup's scores, best (lowest) first.
                List<Entry> scores = cups.computeIfAbsent(query.getOrDefault("level", ""), level -> new ArrayList<>());
                String kind = query.getOrDefault("kind", "");
                if (kind.equals("1") && query.getOrDefault("score", "").matches("\\d{1,9}") && query.containsKey("name")) {
                    int score = Integer.parseInt(query.get("score"));
                    int place = 0;
                    while (place < scores.size() && scores.get(place).score() <= score) {
                        place++;
                    }
                    scores.add(place, new Entry(query.get("name"), score));
                    reply = "Your place: " + (place + 1) + " of " + scores.size();
                } else if (kind.equals("2")) {
                    reply = "~" + query.getOrDefault("level", "") + "\n";
                    for (int i = 0; i < scores.size(); i++) {
                        reply += (i + 1) + ". " + scores.get(i).name() + " " + format(scores.get(i).score()) + "\n";
                    }
                } else {
                    status = 400;
                    reply = "Bad request";
                }
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Score server on 127.0.0.1:" + args[0]);
    }

    // A time of frames at 20 a second as the game shows it, "m:ss.hh".
    static String format(int frames) {
        return String.format("%d:%02d.%02d", frames / 1200, frames / 20 % 60, frames % 20 * 5);
    }
}
