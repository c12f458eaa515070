package com.elvivio.boluojie.util;

/**
 * The assets bundled with the app, in the same JSON form as the "asset" route's list
 * (related_id, type, subtype, ver, path). MainActivity takes a bundled entry's ver as the
 * version already present. The app ships no bundled assets, so every asset comes from the server.
 */
public class AssetConfig {

	public static final String ASSET_JSON = "[]";
}
