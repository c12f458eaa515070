package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.H5;

import java.util.List;

/**
 * Addresses of the app's web pages, from the preload's h5 list: each entry has an id (the page
 * code the caller asks for; 1 is the about page and 3 the grade page) and a url. A url may hold
 * "_token_", which callers replace with the token.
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
        for (H5 page : pages) {
            if (page != null && page.getId() == type && page.getUrl() != null) {
                return page.getUrl();
            }
        }
        return null;
    }
}
