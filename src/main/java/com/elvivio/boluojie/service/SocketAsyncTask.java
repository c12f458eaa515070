/*
 * Sends one string request over a plain socket on the AsyncTask background thread, then reports
 * the reply or the stage that failed to a SocketCallback through onPostExecute. Host, port,
 * timeout and retry count are read once at the start of sendRequest, so they must be set before
 * start. resultState is written by the background loop and read afterwards by deliverResult. Its
 * final value is 0 when connect failed, 1 when send failed, 2 when no reply came and 3 when a
 * reply came, and only 3 leads to onResult. Both deliverResult and cancelTask change the callback
 * under the instance lock.
 */
package com.elvivio.boluojie.service;

import android.os.AsyncTask;
import android.util.Log;

import com.elvivio.boluojie.socket.SocketClient;
import com.elvivio.boluojie.socket.Timeout;
import com.elvivio.boluojie.util.AppLogger;

// 使用Socket的异步AsyncTask类
// 异步Task在父线程中调用start()发起异步任务，在任务完成后回调到父线程中
// 使用timeout值设置最大超时值
public class SocketAsyncTask extends AsyncTask<String, Integer, String> {

	private int timeoutMillis = 30000; // 每次超时的毫秒数, 默认30秒
	private int retryCount = 3;	// 失败后的重试次数
	private String charset = "utf-8";
	private String host = null;
	private int port = 0;

	private SocketCallback callback = null;
	private int resultState = 0;
	private int callbackId = 0;
	private boolean running = false;

	// Socket过程回调对象
	public interface SocketCallback {
		public void onResult(String requestString, int callbackId);

		public void onError(int errorCode, int callbackId);
	}

	public void setTimeoutAndRetry(int timeoutMillis, int retryCount) {
		this.timeoutMillis = timeoutMillis;
		this.retryCount = retryCount;
	}

	public void setHostAndPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	protected String doInBackground(String... params) {
		return sendRequest(params);
	}

	protected void onPostExecute(String recv) {
		deliverResult(recv);
	}

	public SocketAsyncTask() {
		super();
	}

	public SocketAsyncTask(String h, int p) {
		super();
		setHostAndPort(h, p);
	}

	// 处理在背景里执行的Socket
	protected String sendRequest(String... params) {
		this.running = true;
		
		String ret = null;
		String request = params[0];
		int retry = retryCount;
		
		SocketClient sc = new SocketClient();
		Timeout timeout = new Timeout();
		// The overall deadline is the per-attempt timeout times the retry count: the defaults
		// 30000 × 3 give 90 s.
		timeout.setTimeout(timeoutMillis * retry);
		timeout.reset();
		sc.setTimeouts(timeoutMillis, timeoutMillis);
		do {
			// The state is reset on each attempt, so after the loop it shows how far the last
			// attempt got.
			resultState = 0;
			if (sc.connectTo(this.host, this.port)) {
				resultState = 1;
				if (sc.sendString(request, charset)) {
					resultState = 2;
					ret = sc.recvString(charset);
					// A null reply counts as a failure; the socket is closed below and the loop
					// tries again.
					if (ret != null) {
						resultState = 3;
						sc.close();
						break;
					}
				}
				sc.close();
			}
			if (timeout.isExpired()){
				break;
			}
		} while ((retry--) > 0);

		AppLogger.logInfo("asyncTaskSocket:doInBackground recv:"
				+ resultState + ":" + ret);
		this.running = false;
		return ret;
	}

	// 处理工作在父线程中完成后的回调，注意，回调后callback置空，所以同样的任务，回调只有一次
	protected void deliverResult(String ret) {
		try {
			synchronized (this) {
				if (callback != null) {
					if (resultState == 3) {
						callback.onResult(ret, callbackId);
					} else {
						callback.onError(resultState, callbackId);
					}
					// Clearing the callback makes it fire at most once per task.
					callback = null;
				}
			}
		} catch (Exception e) {
			AppLogger.logInfo("asyncTaskSocket:deliverResult callback failed:" + e);
			Log.e("SocketAsyncTask", "deliverResult callback failed", e);
		}
	}

	public void start(String sendString, SocketCallback callback, int callbackId) {
		AppLogger.logInfo("asyncTaskSocket:startAsyncTask");
		this.callback = callback;
		this.callbackId = callbackId;
		// An AsyncTask instance can be executed only once, so each request needs a new
		// SocketAsyncTask.
		this.execute(sendString);
	}

	public void cancelTask(boolean mayInterrupt) {
		AppLogger.logInfo("asyncTaskSocket:cancelAsyncTask");
		synchronized (this) {
			// The callback is cleared before cancelling, so a later deliverResult finds nothing to
			// call.
			callback = null;
		}
		this.cancel(mayInterrupt);
	}
	
	public boolean isRunning() {
		return this.running;
	}
}
