/*
 * Stands in for the book server the app talks to: its API (appapiv1/*, port 1819) and the site that
 * lists hot search keywords (port 80). Every answer is computed from stubs/bookserver/books.json
 * (read relative to the working directory) and the request. The appkey is passed through, never checked.
 */
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BookServer implements HttpHandler {

    private static BookServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();

    private BookServer(JsonObject data) {
        this.data = data;
        for (JsonElement book : data.getAsJsonArray("books")) {
            books.put(book.getAsJsonObject().get("id").getAsString(), book.getAsJsonObject());
        }
    }

    /**
     * Starts the server once per JVM; it serves until the JVM ends. Robolectric loads this class anew in
     * each sandbox, so a system property, not the static field alone, tells that it already runs.
     */
    public static synchronized BookServer start() {
        // The system property outlives Robolectric's fresh class loaders but the static field does
        // not, so in a later sandbox this returns null rather than a server.
        if (instance != null || Boolean.getBoolean("bookserver.running")) {
            return instance;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/bookserver/books.json")), StandardCharsets.UTF_8)) {
            BookServer server = new BookServer(new Gson().fromJson(reader, JsonObject.class));
            final HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 1819), 0);
            final HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "bookserver");
                    t.setDaemon(true);
                    return t;
                }
            };
            for (HttpServer s : new HttpServer[]{api, site}) {
                s.createContext("/", server);
                s.setExecutor(Executors.newCachedThreadPool(daemons));
            }
            // The dispatcher threads inherit daemon status from the thread that starts the servers.
            Thread starter = daemons.newThread(new Runnable() {
                @Override
                public void run() {
                    api.start();
                    site.start();
                }
            });
            starter.start();
            // Joining makes start() return only after both servers have been started.
            starter.join();
            instance = server;
            System.setProperty("bookserver.running", "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("book server did not start", e);
        }
        return instance;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject answer;
        // Requests are routed by the local port, so port 80 answers only the keyword path and
        // gives 404 for anything else.
        if (exchange.getLocalAddress().getPort() == 80) {
            answer = path.equals("/e/extend/api/index.php") ? hotKeywords() : null;
        } else {
            answer = api(path, query);
        }
        // Only unknown paths get status 404 with this fixed body; a missing book, block or chapter
        // still comes back as status 200 with code 1.
        byte[] body = (answer == null ? "{\"code\":404,\"msg\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject api(String path, Map<String, String> q) {
        if (path.equals("/appapiv1/categorylist")) {
            String channel = get(q, "channel", "0");
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (channel.equals("0") || channel.equals(c.get("channel").getAsString())) {
                    list.add(pick(c, "id", "name", "icon"));
                }
            }
            return ok(list);
        } else if (path.equals("/appapiv1/block")) {
            JsonArray ids = data.getAsJsonObject("blocks").getAsJsonArray(get(q, "id", ""));
            if (ids == null) {
                return error("栏目不存在");
            }
            // The limit defaults to the whole block, and a non-numeric value throws
            // NumberFormatException here.
            int limit = Integer.parseInt(get(q, "limit", String.valueOf(ids.size())));
            JsonArray list = new JsonArray();
            for (int i = 0; i < ids.size() && i < limit; i++) {
                list.add(book(books.get(ids.get(i).getAsString())));
            }
            return ok(list);
        } else if (path.equals("/appapiv1/search")) {
            String keyword = get(q, "keyword", "");
            JsonArray found = new JsonArray();
            for (JsonObject b : books.values()) {
                // A plain substring test on title or author, so an empty keyword matches every
                // book.
                if (b.get("title").getAsString().contains(keyword) || b.get("author").getAsString().contains(keyword)) {
                    found.add(book(b));
                }
            }
            return ok(page(found, q));
        } else if (path.equals("/appapiv1/classifylist")) {
            String cid = get(q, "cid", "");
            JsonArray found = new JsonArray();
            for (JsonObject b : books.values()) {
                if (b.get("cid").getAsString().equals(cid)) {
                    found.add(book(b));
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", page(found, q));
            return ok(result);
        } else if (path.equals("/appapiv1/article")) {
            JsonObject b = books.get(get(q, "id", ""));
            return b == null ? error("书籍不存在") : ok(book(b));
        } else if (path.equals("/appapiv1/chapterlist")) {
            JsonObject b = books.get(get(q, "article_id", ""));
            if (b == null) {
                return error("书籍不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject item = pick(e.getAsJsonObject(), "id", "title");
                item.add("flag", b.get("flag"));
                list.add(item);
            }
            return ok(list);
        } else if (path.equals("/appapiv1/getchaptercontent")) {
            JsonObject b = books.get(get(q, "article_id", ""));
            if (b != null) {
                for (JsonElement e : b.getAsJsonArray("chapters")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(get(q, "chapter_id", ""))) {
                        StringBuilder text = new StringBuilder();
                        for (JsonElement p : e.getAsJsonObject().getAsJsonArray("text")) {
                            text.append("<p>").append(p.getAsString()).append("</p>");
                        }
                        return ok(new JsonPrimitive(text.toString()));
                    }
                }
            }
            return error("章节不存在");
        }
        return null;
    }

    private JsonObject hotKeywords() {
        JsonArray list = new JsonArray();
        for (JsonElement k : data.getAsJsonArray("hot_keywords")) {
            JsonObject item = new JsonObject();
            item.add("lname", k);
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("data", list);
        return result;
    }

    /** The book as the server sends it: its fields without the chapters, plus what derives from them. */
    private static JsonObject book(JsonObject b) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : b.entrySet()) {
            if (!field.getKey().equals("chapters")) {
                out.add(field.getKey(), field.getValue());
            }
        }
        JsonArray chapters = b.getAsJsonArray("chapters");
        int words = 0;
        for (JsonElement c : chapters) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("text")) {
                // In this stub word_len is the total character count of all paragraphs; paragraphs
                // of 10 and 15 characters give 25.
                words += p.getAsString().length();
            }
        }
        out.addProperty("chapter_total", chapters.size());
        out.addProperty("word_len", words);
        out.add("last_chapter_name", chapters.get(chapters.size() - 1).getAsJsonObject().get("title"));
        out.addProperty("last_chapter_sort", chapters.size());
        return out;
    }

    /** Page `page` (from 1) of `page_size` items. */
    private static JsonArray page(JsonArray all, Map<String, String> q) {
        int page = Integer.parseInt(get(q, "page", "1"));
        int size = Integer.parseInt(get(q, "page_size", "20"));
        JsonArray out = new JsonArray();
        // With page=2 and page_size=20 this copies items 20 to 39; page 0 or below starts at a
        // negative index, so the i >= 0 test gives an empty page.
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, from.get(key));
        }
        return out;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.add("data", data);
        return result;
    }

    private static JsonObject error(String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("msg", msg);
        return result;
    }

    private static String get(Map<String, String> q, String key, String def) {
        String value = q.get(key);
        return value == null ? def : value;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return q;
    }
}
