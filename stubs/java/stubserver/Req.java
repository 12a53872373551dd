// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Req reads one HTTP request the way Retrofit sends it: @Query parameters, form fields
// (@FormUrlEncoded/@Field), multipart parts (@Multipart/@Part) and JSON bodies (@Body).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One parsed request; handlers read its parameters through the typed getters below. */
final class Req {

    /** An uploaded multipart file part. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    /** Query, form and multipart text fields, and top-level JSON primitives; later ones win. */
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    /** The JSON body, or null when the body is not JSON. */
    JsonElement json;

    /** Set by the server when the header token names a live session. */
    Store.Account user;
    Store.Session session;

    private Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), URLDecoder.decode(path, StandardCharsets.UTF_8));
        ex.getRequestHeaders().forEach((k, v) -> {
            if (!v.isEmpty()) r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0));
        });
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = r.header("content-type").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/")) {
            String boundary = attribute(r.header("content-type"), "boundary");
            if (boundary == null) throw new ApiError(ApiError.BAD_REQUEST, "multipart 请求缺少 boundary");
            r.parseMultipart(body, boundary);
        } else if (type.contains("json") && body.length > 0) {
            try {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "请求体不是有效的 JSON");
            }
            if (r.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) r.json).entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return r;
    }

    // ---- typed access ----------------------------------------------------------------------

    String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /** The parameter, or null when absent. */
    String str(String name) {
        return params.get(name);
    }

    /** The parameter, trimmed; refused when absent or blank. {@code what} names it in the message. */
    String need(String name, String what) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty() || v.equals("null")) {
            throw new ApiError(ApiError.BAD_REQUEST, what + "不能为空");
        }
        return v.trim();
    }

    int needInt(String name, String what) {
        String v = need(name, what);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, what + "格式不正确");
        }
    }

    int intOr(String name, int fallback) {
        String v = params.get(name);
        if (v == null || v.isBlank() || v.equals("null")) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, name + "格式不正确");
        }
    }

    /** The first uploaded file part; refused when there is none or it is empty. */
    Part needFile() {
        for (Part p : files) {
            if (p.bytes.length > 0) return p;
        }
        throw new ApiError(ApiError.BAD_REQUEST, "没有收到上传的文件");
    }

    // ---- parsing helpers -------------------------------------------------------------------

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Reads {@code name=value} or {@code name="value"} out of a header such as Content-Type. */
    static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                String v = t.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipNewline(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            readPart(body, start, end);
            at = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, blank, start);
        int contentStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > end) {
            byte[] lfBlank = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, lfBlank, start);
            contentStart = headerEnd + 2;
            if (headerEnd < 0 || headerEnd > end) return;
        }
        String name = null;
        String fileName = null;
        String contentType = "application/octet-stream";
        for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = attribute(value, "name");
                fileName = attribute(value, "filename");
            } else if (key.equals("content-type")) {
                contentType = value;
            }
        }
        byte[] content = java.util.Arrays.copyOfRange(body, Math.min(contentStart, end), end);
        if (fileName != null) {
            files.add(new Part(name, fileName, contentType, content));
        } else if (name != null) {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int skipNewline(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
