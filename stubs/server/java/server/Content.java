package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Backend stand-in (StubServer) operations for study material, e-books, GK updates and e-Vocket. The seed's
 * "study_material" holds each user's assigned material with its dates and text (served as its PDF);
 * "ebook_sets" the e-book sets of a client with their books; "gk_updates" the GK headings with their posts, each
 * dated some days before today ("days_ago"); "vocket_words" the e-Vocket words with their meanings.
 */
class Content {
    static void register(StubServer server) {
        // assigned_test_materiel (StudyMaterial, STUDY_MATERIAL): the user's material, "Expired" after its end date
        server.register("assigned_test_materiel", request -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement element : server.list("study_material")) {
                JsonObject material = element.getAsJsonObject();
                if (!material.get("user_id").getAsString().equals(request.param("user_id", "")))
                    continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("material_name", material.get("material_name").getAsString());
                row.put("start_date", material.get("start_date").getAsString());
                row.put("end_date", material.get("end_date").getAsString());
                row.put("material_link", server.baseUrl() + "/app/study_material/" + material.get("id").getAsString() + "/material.pdf");
                row.put("type", material.get("type").getAsString());
                boolean expired = LocalDate.parse(material.get("end_date").getAsString()).isBefore(LocalDate.now());
                row.put("status", expired ? "Expired" : "View");
                rows.add(row);
            }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "No study material is assigned to you yet.");
            return Map.of("success", 1, "study_material", rows);
        });

        // .../study_material/<id>/material.pdf: the material's text as a PDF
        server.register("material.pdf", request -> {
            JsonObject material = byId(server.list("study_material"), segment(request, 2));
            if (material == null)
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No such material"));
            return StubServer.Reply.bytes(History.pdf(lines(material.get("material_name"), material.get("text"))), "application/pdf");
        });

        // get_ebook_sets (Ebook, EBOOK_LIST): the e-book sets of the user's client, books as a JSON string
        server.register("get_ebook_sets", request -> {
            JsonObject user = null;
            for (JsonElement element : server.list("users"))
                if (element.getAsJsonObject().get("beta_id").getAsString().equals(request.param("userid", "")))
                    user = element.getAsJsonObject();
            List<Map<String, Object>> sets = new ArrayList<>();
            for (JsonElement element : server.list("ebook_sets")) {
                JsonObject set = element.getAsJsonObject();
                if (user == null || !set.get("client_id").getAsString().equals(user.get("client_id").getAsString()))
                    continue;
                JsonArray books = new JsonArray();
                for (JsonElement bookElement : set.getAsJsonArray("books")) {
                    JsonObject seed = bookElement.getAsJsonObject(), book = new JsonObject();
                    String base = server.baseUrl() + "/app/ebooks/" + seed.get("id").getAsString();
                    book.addProperty("book_name", seed.get("book_name").getAsString());
                    book.addProperty("cover_img", base + "/cover.png");
                    book.addProperty("book_link", base + "/book.pdf");
                    books.add(book);
                }
                sets.add(Map.of("set_name", set.get("set_name").getAsString(), "set_id", set.get("set_id").getAsString(),
                        "ebooks_list", books.toString()));
            }
            if (sets.isEmpty())
                return Map.of("success", 0, "message", "No e-books are available for you yet.");
            return Map.of("success", 1, "data", sets);
        });

        // .../ebooks/<id>/book.pdf and cover.png: the book's text as a PDF, its cover with its name
        server.register("book.pdf", request -> {
            JsonObject book = findBook(server, segment(request, 2));
            if (book == null)
                return StubServer.Reply.json(404, Map.of("success", 0, "message", "No such book"));
            return StubServer.Reply.bytes(History.pdf(lines(book.get("book_name"), book.get("text"))), "application/pdf");
        });
        server.register("cover.png", request -> {
            JsonObject book = findBook(server, segment(request, 2));
            return book == null ? StubServer.Reply.json(404, Map.of("success", 0, "message", "No such book"))
                    : png(book.get("book_name").getAsString(), 0x303F9F);
        });

        // gk-updates.php (GkUpdates, GkUpdatesNew, GkUpdatesDatewise, GkDailyPost; GK_UPDATES, SUB_GK_UPDATES)
        server.register("dateWise", request -> gkList(server, request, null, request.param("date", "")));
        server.register("headingWise", request -> gkList(server, request, request.param("headId", ""), null));
        server.register("singlePost", request -> {
            for (JsonElement element : server.list("gk_updates"))
                for (JsonElement postElement : element.getAsJsonObject().getAsJsonArray("posts")) {
                    JsonObject post = postElement.getAsJsonObject();
                    if (!post.get("id").getAsString().equals(request.param("postId", "")))
                        continue;
                    String link = server.baseUrl() + "/app/utils/gk-updates.php?action=singlePost&amp;postId=" + post.get("id").getAsString();
                    return Map.of("success", 1, "gk_updates", Map.of("share_link", link,
                            "headId", element.getAsJsonObject().get("id").getAsString(),
                            "html", "<html><body><h3>" + post.get("title").getAsString() + "</h3><p>" + gkDate(post) + "</p>"
                                    + post.get("html").getAsString() + "</body></html>"));
                }
            return Map.of("success", 0, "message", "This post is no longer available.");
        });
        // .../gk/<post id>/logo.png: the post's logo
        server.register("logo.png", request -> png(segment(request, 2), 0x00897B));

        // api_init.php?api=vocket (VocketMain, DraneRaFragment; VOCKET_WORD_LIST)
        server.register("getvocketlist", request -> {
            List<Map<String, Object>> words = new ArrayList<>();
            for (JsonElement element : server.list("vocket_words"))
                words.add(Map.of("id", element.getAsJsonObject().get("id").getAsInt(), "word", element.getAsJsonObject().get("word").getAsString()));
            return Map.of("success", 1, "word_list", words);
        });
        server.register("getvocket", request -> {
            JsonObject word = byId(server.list("vocket_words"), request.param("id", ""));
            if (word == null)
                return Map.of("success", 0, "message", "This word is not in eVocket.");
            return Map.of("success", 1, "data", "<html><body><b>" + word.get("word").getAsString() + "</b>"
                    + word.get("meaning").getAsString() + "</body></html>");
        });
    }

    /**
     * The GK headings with their posts of one date (yyyy-MM-dd) or of one heading; success 0 when there is none.
     */
    private static Object gkList(StubServer server, Request request, String headId, String date) {
        List<Map<String, Object>> headings = new ArrayList<>();
        for (JsonElement element : server.list("gk_updates")) {
            JsonObject heading = element.getAsJsonObject();
            if (headId != null && !heading.get("id").getAsString().equals(headId))
                continue;
            List<Map<String, Object>> posts = new ArrayList<>();
            for (JsonElement postElement : heading.getAsJsonArray("posts")) {
                JsonObject post = postElement.getAsJsonObject();
                if (date != null && !gkDate(post).equals(date))
                    continue;
                posts.add(Map.of("id", post.get("id").getAsString(), "title", post.get("title").getAsString(), "date", gkDate(post),
                        "logo", server.baseUrl() + "/app/gk/" + post.get("id").getAsString() + "/logo.png"));
            }
            if (!posts.isEmpty())
                headings.add(Map.of("id", heading.get("id").getAsString(), "title", heading.get("title").getAsString(), "gk_updates", posts));
        }
        if (headings.isEmpty())
            return Map.of("success", 0, "message", date != null ? "No GK updates on " + date + "." : "No GK updates under this heading.");
        return Map.of("success", 1, "gk_updates", headings);
    }

    /** A post's date: the day its "days_ago" counts back from today. */
    private static String gkDate(JsonObject post) {
        return LocalDate.now().minusDays(post.get("days_ago").getAsLong()).toString();
    }

    private static JsonObject findBook(StubServer server, String id) {
        for (JsonElement element : server.list("ebook_sets")) {
            JsonObject book = byId(element.getAsJsonObject().getAsJsonArray("books"), id);
            if (book != null)
                return book;
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement element : list)
            if (element.getAsJsonObject().get("id").getAsString().equals(id))
                return element.getAsJsonObject();
        return null;
    }

    /** The path segment that many places before the end, e.g. 2 gives "7" in ".../7/material.pdf". */
    private static String segment(Request request, int fromEnd) {
        String[] segments = request.path.split("/");
        return segments.length >= fromEnd ? segments[segments.length - fromEnd] : "";
    }

    private static List<String> lines(JsonElement title, JsonElement text) {
        List<String> lines = new ArrayList<>(List.of(title.getAsString(), ""));
        lines.addAll(List.of(text.getAsString().split("\n")));
        return lines;
    }

    /** A small picture in the colour with the text on it. */
    private static StubServer.Reply png(String text, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(160, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 160, 200);
        g.setColor(Color.WHITE);
        g.drawString(text, 12, 100);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StubServer.Reply.bytes(png.toByteArray(), "image/png");
    }
}
