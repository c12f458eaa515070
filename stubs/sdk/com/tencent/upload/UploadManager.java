// Stand-in for the Tencent COS upload SDK (com.tencent.upload.UploadManager), written from the app's
// callers. Instead of Tencent cloud it sends the file to the app's own backend (the backend stand-in),
// on a background thread, and reports the URL that backend answers.
//
// Contract with the backend stand-in:
//   POST <api>:<api_port>/upload?name=<file name, URL-encoded>
//   body: the file's bytes (Content-Type: application/octet-stream)
//   answer: JSON {"ret":0,"url":"<URL the backend serves the file at>"}; any other ret (or no url) is a
//   failure, reported with that ret and the answer's "msg".
// <api> and <api_port> are the app's settings "api" (e.g. http://127.0.0.1) and "api_port", read from
// SharedPreferences "shared_name". The bucket and authorization of the task are not sent.
package com.tencent.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    private static final String PREFS_NAME = "shared_name";
    private static final int TIMEOUT_MS = 30 * 1000;
    /** Error codes reported to onUploadFailed when no answer of the backend decides it. */
    private static final int ERROR_FILE = -1;
    private static final int ERROR_NETWORK = -2;
    private static final int ERROR_CONFIG = -3;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * appId, fileType and persistenceId name the Tencent account, the kind of file and the queue; the
     * backend stand-in needs none of them.
     */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Queues the task; false when it names no readable file. */
    public boolean upload(final ITask task) {
        if (task == null || TextUtils.isEmpty(task.getFilePath()) || !new File(task.getFilePath()).isFile()) {
            return false;
        }
        task.setTaskState(ITask.TaskState.WAITING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(task);
            }
        });
        return true;
    }

    private void send(ITask task) {
        IUploadTaskListener listener = task.getListener();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String api = prefs.getString("api", "");
        String port = prefs.getString("api_port", "");
        if (TextUtils.isEmpty(api) || TextUtils.isEmpty(port)) {
            fail(task, ERROR_CONFIG, "upload server not set (api, api_port)");
            return;
        }
        File file = new File(task.getFilePath());
        HttpURLConnection conn = null;
        try {
            task.setTaskState(ITask.TaskState.SENDING);
            String url = api + ":" + port + "/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            long total = file.length();
            conn.setFixedLengthStreamingMode(total);
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            long sent = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onUploadProgress(total, sent);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String answer = body == null ? "" : readText(body);
            if (code != HttpURLConnection.HTTP_OK) {
                fail(task, ERROR_NETWORK, "HTTP " + code);
                return;
            }
            JSONObject json = new JSONObject(answer);
            int ret = json.optInt("ret", ERROR_NETWORK);
            String fileUrl = json.optString("url", "");
            if (ret != 0 || TextUtils.isEmpty(fileUrl)) {
                fail(task, ret != 0 ? ret : ERROR_NETWORK, json.optString("msg", "no url in answer"));
                return;
            }
            task.setTaskState(ITask.TaskState.SUCCEED);
            if (listener != null) {
                listener.onUploadSucceed(new FileInfo(fileUrl));
            }
        } catch (java.io.FileNotFoundException e) {
            fail(task, ERROR_FILE, e.getMessage());
        } catch (Exception e) {
            fail(task, ERROR_NETWORK, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void fail(ITask task, int code, String msg) {
        task.setTaskState(ITask.TaskState.FAILED);
        if (task.getListener() != null) {
            task.getListener().onUploadFailed(code, msg);
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
