package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.H5;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Addresses of the app's web pages, from the preload's h5 list: each entry has an "id" (the page
 * type: 1 about, 2 terms, 3 grade, 7 gold, 8 VIP, 10 help, 11 group rules, as the callers use
 * them) and a "url". Pages may hold "_token_", which callers replace with the token.
 */
public class UrlUtil {

    public static final int TYPE_ABOUT = 1;
    public static final int TYPE_GRADE = 3;

    /**
     * The url of page type; for type 1 and 3 without an h5 entry, the preload's url_about /
     * url_grade. "" when unknown.
     */
    public static String getUrl(BaseApplication app, int type) {
        if (app == null || app.mPreload == null) {
            return "";
        }
        String url = findH5(app.mPreload.getH5(), type);
        if (url == null && type == TYPE_ABOUT) {
            url = app.mPreload.getUrl_about();
        }
        if (url == null && type == TYPE_GRADE) {
            url = app.mPreload.getUrl_grade();
        }
        return url == null ? "" : url;
    }

    public static String buildUrl(BaseApplication app, int type) {
        return getUrl(app, type);
    }

    private static String findH5(List<H5> pages, int type) {
        if (pages == null) {
            return null;
        }
        Gson gson = new Gson();
        for (H5 page : pages) {
            if (page == null) {
                continue;
            }
            JsonElement tree = gson.toJsonTree(page);
            if (!tree.isJsonObject()) {
                continue;
            }
            JsonObject object = tree.getAsJsonObject();
            JsonElement id = object.has("id") ? object.get("id") : object.get("type");
            JsonElement url = object.get("url");
            if (id != null && !id.isJsonNull() && url != null && !url.isJsonNull()) {
                try {
                    if (Integer.parseInt(id.getAsString().trim()) == type) {
                        return url.getAsString();
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }
}
