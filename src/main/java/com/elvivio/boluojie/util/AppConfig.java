package com.elvivio.boluojie.util;

/**
 * Where the backend lives. The settings Prefs "api" (scheme and host, no trailing slash) and
 * "api_port" point the app at a server; BaseApplication copies them in here at start, so the
 * request signer (ApiClient2) and the fallback for empty settings both see the same host and port.
 */
public class AppConfig {

	public static String serverUrl = "http://127.0.0.1";

	public static String serverPort = "80";

	/**
	 * Takes the host and port from the settings when both are stored; otherwise keeps the current
	 * values.
	 */
	public static void loadFromPrefs() {
		String api = Prefs.getString(Prefs.API, "");
		String port = Prefs.getString(Prefs.API_PORT, "");
		if (api != null && api.length() > 0 && port != null && port.length() > 0) {
			serverUrl = api;
			serverPort = port;
		}
	}
}
