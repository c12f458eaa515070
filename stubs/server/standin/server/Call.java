// Stand-in for the app's backend: one request as the handlers see it (route, the query, form and
// multipart text parameters merged, the uploaded file parts, the raw body, the signed-in user).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    /** A file part of a multipart body. */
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
    final String route;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    byte[] body = new byte[0];
    /** The user the token names; null when the token is absent or was not issued here. */
    Store.User user;

    Call(String method, String route) {
        this.method = method;
        this.route = route;
    }

    /** The parameter, "" when absent (the app's signer drops empty values). */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        return !str(name).isEmpty();
    }

    int integer(String name, int fallback) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double dbl(String name, double fallback) {
        try {
            return Double.parseDouble(str(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "true"/"1" are true. */
    boolean bool(String name) {
        String v = str(name).trim();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** The 1-based page of the "pageindex" parameter. */
    int page() {
        return Math.max(1, integer("pageindex", 1));
    }

    /** Comma-separated values of the parameter, empty ones left out. */
    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String s : str(name).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }
}
