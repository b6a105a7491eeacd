package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the backend stand-in (StubServer): its path, its parameters (query string, then the
 * urlencoded or multipart form body; a repeated key keeps its last value, as PHP does), its uploaded
 * files and headers, and the user its token names. A login handler sets {@link #user} to the user it
 * logged in, so that the answer carries that user's token.
 */
public class Request {
    /** One file part of a multipart body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    public final StubServer server;
    public final String method;
    public final String path;
    public final Headers headers;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The user id that the request token names (null if it names none); handlers may change it. */
    public String user;

    Request(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath() == null ? "" : exchange.getRequestURI().getPath().trim();
        headers = exchange.getRequestHeaders();
        user = StubServer.decodeToken(header("token"));
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        if (type.toLowerCase().startsWith("multipart/form-data"))
            parseMultipart(body, type);
        else if (body.length > 0)
            parseForm(new String(body, StandardCharsets.UTF_8));
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    /** The last non-empty segment of the path, e.g. "common_url" for ".../module_common_services.php/common_url". */
    public String operation() {
        String[] segments = path.split("/");
        for (int i = segments.length - 1; i >= 0; i--)
            if (!segments[i].trim().isEmpty())
                return segments[i].trim();
        return "";
    }

    public JsonObject data() {
        return server.data();
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Decodes a form value; a value sent unencoded (as VolleyGetTask does) that does not decode stays as it is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary="))
                boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null)
            return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-')
                break;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            addPart(Arrays.copyOfRange(body, skipLineEnd(body, partStart), next));
            start = next;
        }
    }

    private void addPart(byte[] part) {
        int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (split < 0)
            return;
        String head = new String(part, 0, split, StandardCharsets.UTF_8);
        int end = part.length;
        if (end >= split + 6 && part[end - 2] == '\r' && part[end - 1] == '\n')
            end -= 2;
        byte[] content = Arrays.copyOfRange(part, split + 4, Math.max(split + 4, end));
        String name = null, filename = null, type = null;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher m = NAME.matcher(line.substring(20));
                if (m.find())
                    name = m.group(1);
                m = FILENAME.matcher(line);
                if (m.find())
                    filename = m.group(1);
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null)
            return;
        if (filename != null)
            files.put(name, new Part(name, filename, type, content));
        else
            params.put(name, new String(content, StandardCharsets.UTF_8));
    }

    private static int skipLineEnd(byte[] body, int at) {
        if (at < body.length && body[at] == '\r')
            at++;
        if (at < body.length && body[at] == '\n')
            at++;
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
