// Stand-in for the app's backend: the reply writer. Every reply is the flat envelope
// {"ret":0,"msg":"",<payload keys beside>}, sent with HTTP 200; Raw carries the replies that are
// not JSON (stored files, the JSONP of graph.qq.com).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A reply with its own body and content type. */
    static final class Raw {
        final byte[] bytes;
        final String contentType;
        final int status;

        Raw(byte[] bytes, String contentType, int status) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.status = status;
        }

        static Raw text(String text, String contentType) {
            return new Raw(text.getBytes(StandardCharsets.UTF_8), contentType, 200);
        }
    }

    private Json() {
    }

    /** ret 0, empty msg; put the payload keys beside them. */
    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put("msg", "");
        return m;
    }

    static Map<String, Object> fail(int ret, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        return m;
    }

    /** A JSON object built from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** ok() with the given payload keys. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = ok();
        m.putAll(obj(kv));
        return m;
    }

    /** The page (1-based, pageSize items) of the list. */
    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.min(all.size(), (page - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }

    static String write(Object o) {
        return GSON.toJson(o);
    }
}
