package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The preset activity tags (the preload's active_category_tag), by category. A category's list
 * is built once per preload list and then reused.
 */
public class ActiveTagCache {

    private static ActiveTagCache instance;

    private List<TagInfo> source;
    private final HashMap<Integer, ArrayList<TagInfo>> byCategory = new HashMap<Integer, ArrayList<TagInfo>>();

    private ActiveTagCache() {
    }

    public static synchronized ActiveTagCache getInstance() {
        if (instance == null) {
            instance = new ActiveTagCache();
        }
        return instance;
    }

    /**
     * The preset tags of categoryId, in preload order; empty when there are none.
     */
    public synchronized ArrayList<TagInfo> getTagsByCategory(int categoryId, BaseApplication app) {
        List<TagInfo> all = app == null || app.mPreload == null ? null : app.mPreload.getActive_category_tag();
        if (all != source) {
            source = all;
            byCategory.clear();
        }
        ArrayList<TagInfo> tags = byCategory.get(categoryId);
        if (tags == null) {
            tags = new ArrayList<TagInfo>();
            if (all != null) {
                for (TagInfo tag : all) {
                    if (tag != null && tag.getCategory_id() == categoryId) {
                        tags.add(tag);
                    }
                }
            }
            byCategory.put(categoryId, tags);
        }
        return tags;
    }
}
