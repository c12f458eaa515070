/*
 * A blocking TCP client that exchanges length-prefixed frames. Each string is encoded, preceded by
 * a 4-byte length from ByteUtils.intToBytesLE and written in one call. Reads take the 4-byte
 * header, then exactly that many payload bytes. connect opens a fresh Socket with the configured
 * timeouts. Every send and read first checks isConnected, so a closed client returns false, 0 or
 * null.
 */
package com.elvivio.boluojie.socket;

import com.elvivio.boluojie.common.ByteUtils;
import com.elvivio.boluojie.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

@SuppressWarnings("unused")
public class SocketClient {
	public static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int STATUS_3 = 3;
	public static final int STATUS_4 = 4;
	private final int maxChunkSize = 1024;
	private String host = "";
	private int port = 0;
	private Socket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private int connectTimeout = 5000;
	private int soTimeout = 5000;

	/**
	 * The socket reference is cleared even when closing a stream throws, so isConnected is false
	 * afterwards.
	 */
	public void close() {
		if (socket != null) {
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
				socket.close();
			} catch (Exception e) {
				try {
					AppLogger.logError("socketAction:close:"
							+ e.getMessage().trim());
				} catch (Exception e2) {
				}
			}
		}

		this.socket = null;
	}

	/**
	 * The read timeout is set before connecting so it applies to every later read; on any failure
	 * the socket is left null and false is returned.
	 */
	public boolean connect() {
		InetSocketAddress socAddress = new InetSocketAddress(this.host, this.port);
		try {
			this.socket = new Socket();
			this.socket.setSoTimeout(this.soTimeout);
			this.socket.connect(socAddress, this.connectTimeout);
			if (this.socket != null) {
				this.outputStream = this.socket.getOutputStream();
				this.inputStream = this.socket.getInputStream();
			}
			return true;
		} catch (Exception e) {
			this.socket = null;
		}
		return false;
	}

	public boolean isConnected() {
		return (this.socket != null) && (this.socket.isConnected());
	}

	public boolean ensureConnected() {
		boolean result = isConnected();
		if (!result) {
			result = connect();
		}
		return result;
	}

	/**
	 * Connect timeouts are accepted only strictly between 5000 and 180000 ms, and read timeouts
	 * only from 0 to 179999 ms; other values leave the current setting. New values take effect on
	 * the next connect.
	 */
	public void setTimeouts(int conTo, int soTo) {
		if ((conTo > 5000) && (conTo < 180000)) {
			this.connectTimeout = conTo;
		}

		if ((soTo >= 0) && (soTo < 180000))
			this.soTimeout = soTo;
	}

	public boolean connectTo(String host, int port) {
		this.host = host;
		this.port = port;
		return connect();
	}

	public void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void resetInput() {
		if (this.inputStream != null)
			try {
				this.inputStream.reset();
			} catch (IOException e) {
			}
	}

	/**
	 * Writes in chunks of up to 1024 bytes and flushes each one: 2500 bytes go out as 1024, 1024
	 * and 452. Any write error returns false.
	 */
	public boolean sendBytes(byte[] bytes) {
		int cn = 0;
		boolean success = isConnected();
		if (success)
			try {
				int bytesToSend = bytes.length;
				int bytesSent = 0;
				while (bytesToSend > 0) {
					if (bytesToSend > this.maxChunkSize)
						cn = this.maxChunkSize;
					else {
						cn = bytesToSend;
					}

					this.outputStream.write(bytes, bytesSent, cn);
					this.outputStream.flush();
					bytesToSend -= cn;
					bytesSent += cn;
				}
			} catch (Exception e) {
				success = false;
			}
		return success;
	}

	/**
	 * Returns 0 when not connected or when the read throws, and passes through the stream's -1 at
	 * end of stream.
	 */
	public int readBytes(byte[] bytes, int offset, int length) {
		int totalBytes = 0;

		boolean success = isConnected();
		if (success)
			try {
				totalBytes = this.inputStream.read(bytes, offset, length);
			} catch (Exception e) {
			}
		return totalBytes;
	}

	public int readSome(byte[] bytes) {
		int totalBytes = 0;

		boolean success = isConnected();
		if (success)
			try {
				totalBytes = this.inputStream.read(bytes);
			} catch (Exception e) {
			}
		return totalBytes;
	}

	public boolean sendString(String data) {
		return sendString(data, "utf-8");
	}

	/**
	 * Header and payload go out in one write; for example, "<a/>" becomes a 4-byte length of 4
	 * followed by those 4 bytes. Encoding or write errors are logged and return false.
	 */
	public boolean sendString(String data, String encoding) {
		boolean success = false;

		boolean result = isConnected();
		if (result) {
			try {
				byte[] bt = data.getBytes(encoding);
				byte[] bgLen = ByteUtils.intToBytesLE(bt.length);
				byte[] values = new byte[bt.length + bgLen.length];

				System.arraycopy(bgLen, 0, values, 0, bgLen.length);
				System.arraycopy(bt, 0, values, bgLen.length, bt.length);
				this.outputStream.write(values);
				success = true;
			} catch (Exception e) {
				AppLogger.logInfo("socketAction:sendString:" + e.getMessage());
			}
		} else {
			success = false;
		}
		return success;
	}

	public String recvString() {
		return recvString("utf-8");
	}

	/**
	 * Returns null unless a full header with a length from 1 to 16777215 arrives and the payload
	 * is read completely. All exceptions, read timeouts included, are logged and yield null.
	 */
	public String recvString(String encoding) {
		String output = null;
		boolean result = isConnected();

		if (result) {
			byte[] buf = new byte[4];
			try {
				int count = readHeader(buf);
				if (count == 4) {
					int len = ByteUtils.readIntLE(buf);
					// Caps the buffer allocated from the header at under 16 MiB; a zero or
					// negative length gives null.
					if ((len > 0) && (len < 16777216)) {
						int offset = 0;
						byte[] values = new byte[len];
						int remaining = len;
						while ((remaining > 0) && (count > 0)) {
							count = this.inputStream.read(values, offset,
									remaining);
							offset += count;
							remaining -= count;
						}
						if (remaining == 0) {
							output = new String(values, encoding);
						}
					}
				}
			} catch (Exception e) {
				String ss = "error-socketAction:recvString---" + e.getMessage();
				AppLogger.logError(ss);
			}
		}
		return output;
	}
	
	/**
	 * Loops until 4 bytes arrive, because a single read may return fewer. It stops early at end of
	 * stream, so a short count means there is no frame.
	 */
	private int readHeader(byte[] buf) throws IOException {
		int total = 0;
		while (total < buf.length) {
			int n = this.inputStream.read(buf, total, buf.length - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	/**
	 * Uses the same framing as recvString, but only read timeouts and unknown encodings are caught
	 * and give null. Other I/O errors propagate, and LongConnection.receiveOnce treats them as a
	 * broken connection.
	 */
	public String recvStringChecked(String encoding)
			throws Exception {
		boolean success = isConnected();
		if (!success) {
			return null;
		}

		byte[] buf = new byte[4];

		String output = null;
		try {
			int count = readHeader(buf);
			if (count == 4) {
				int len = ByteUtils.readIntLE(buf);
				AppLogger.logInfo("socketAction:recvString:" + len);
				if ((len > 0) && (len < 16777216)) {
					int offset = 0;
					byte[] values = new byte[len];
					int remaining = len;
					while ((remaining > 0) && (count > 0)) {
						count = this.inputStream.read(values, offset, remaining);
						offset += count;
						remaining -= count;
					}
					if (remaining == 0) {
						output = new String(values, encoding);
						AppLogger.logInfo("recvString:" + output);
					}
				}
			}
		} catch (SocketTimeoutException e) {
				AppLogger.logCallerTrace(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			AppLogger.logCallerTrace(e.getMessage());
		}
		return output;
	}

}
