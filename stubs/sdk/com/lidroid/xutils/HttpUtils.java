// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, written from the app's callers: file download
// over HttpURLConnection on a background thread; RequestCallBack calls arrive on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each download on a shared pool of three threads, or on the calling thread when url or
 * target is null, and streams the response into the target file while reporting progress through
 * the handler.
 */
public class HttpUtils {
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * Downloads url into the file target. autoResume: an existing partial file is continued with a
     * Range request. autoRename: when the answer names a file (Content-Disposition), the download is
     * renamed to that name in the same folder. onSuccess gets the downloaded File.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(callback, new HttpHandler.Work<File>() {
            @Override
            public ResponseInfo<File> run(HttpHandler<File> handler) throws Exception {
                return doDownload(handler, url, target, autoResume, autoRename);
            }
        });
        if (url == null || target == null) {
            handler.run();
        } else {
            EXECUTOR.execute(handler);
        }
        return handler;
    }

    private ResponseInfo<File> doDownload(HttpHandler<File> handler, String url, String target,
                                          boolean autoResume, boolean autoRename) throws Exception {
        if (url == null || target == null) {
            throw new HttpException("url and target are required");
        }
        File file = new File(target);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = conn.getResponseCode();
            // A 416 answer to a resume request counts as a finished download here, unlike xUtils,
            // which raises an HttpException for 416.
            if (code == 416 && existing > 0) {
                // The file is already complete.
                handler.updateProgress(existing, existing, true);
                return new ResponseInfo<File>(file, code, existing);
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long start = append ? existing : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            long current = start;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                handler.updateProgress(total, current, true);
                while ((n = in.read(buf)) != -1) {
                    if (handler.isCancelled()) {
                        throw new HttpException("cancelled");
                    }
                    out.write(buf, 0, n);
                    current += n;
                    handler.updateProgress(total, current, false);
                }
                handler.updateProgress(total < 0 ? current : total, current, true);
            } finally {
                closeQuietly(out);
                closeQuietly(in);
            }
            if (autoRename) {
                String name = fileName(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (!renamed.equals(file) && !renamed.exists() && file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
            }
            return new ResponseInfo<File>(file, code, current);
        } finally {
            conn.disconnect();
        }
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = FILENAME.matcher(disposition);
        if (!m.find()) {
            return null;
        }
        String name = new File(m.group(1).trim()).getName();
        return name.length() == 0 ? null : name;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
