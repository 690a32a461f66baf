// Stand-in for the YouTube Data API server, which can't be had here: an HTTP server on 127.0.0.1
// answering the two calls that AsyncLoadVideos makes, from the accounts in a JSON data file
// (stubs/youtube.json): each with its access token and, where it has a channel, its Watch Later
// playlist id and videos.
package youtube;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeServer {
    static class Account {
        String token, watchLater;
        List<Video> videos;
    }

    static class Video {
        String id, title;
    }

    private final Account[] accounts;
    private final HttpServer server;

    /** Starts the server on a free port with the accounts of the data file. */
    public YouTubeServer(String dataFile) throws IOException {
        accounts = new Gson().fromJson(Files.readString(Paths.get(dataFile)), Account[].class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.start();
    }

    /** The root URL to give the YouTube client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            query.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        Account account = null;
        for (Account candidate : accounts) {
            if (("Bearer " + candidate.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                account = candidate;
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        if (account == null) {
            status = 401;
            answer = Map.of("error", Map.of("code", status, "message", "Invalid Credentials"));
        } else if (path.endsWith("/channels") && "true".equals(query.get("mine"))) {
            // Only contentDetails.relatedPlaylists.watchLater is sent, whatever the part parameter
            // asks for; YouTube returns every requested part of the channel.
            answer = Map.of("items", account.watchLater == null ? List.of() : List.of(Map.of("contentDetails",
                    Map.of("relatedPlaylists", Map.of("watchLater", account.watchLater)))));
        } else if (path.endsWith("/playlistItems")
                && account.watchLater.equals(query.get("playlistId"))) {
            answer = page(account.videos, query);
        } else {
            status = 404;
            answer = Map.of("error", Map.of("code", status, "message", "Not Found"));
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** One page of a playlist's items: maxResults of them from the index that pageToken holds. */
    private static Map<String, Object> page(List<Video> videos, Map<String, String> query) {
        String pageToken = query.getOrDefault("pageToken", "");
        // The token is the next item's index as text, "5" after a first page of five; YouTube's
        // page tokens are opaque strings.
        int start = pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        int end = Math.min(videos.size(), start + Integer.parseInt(query.getOrDefault("maxResults", "5")));
        List<Object> items = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Video video = videos.get(i);
            items.add(Map.of("contentDetails", Map.of("videoId", video.id),
                    "snippet", Map.of("title", video.title)));
        }
        // No kind, etag or pageInfo is sent, unlike YouTube's list responses.
        Map<String, Object> answer = new HashMap<>(Map.of("items", items));
        if (end < videos.size()) {
            answer.put("nextPageToken", String.valueOf(end));
        }
        return answer;
    }
}
