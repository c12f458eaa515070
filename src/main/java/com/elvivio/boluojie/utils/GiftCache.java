package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of the live room being watched or hosted (the gift list that live/add and
 * live/add_user return, which the rooms also keep as the preload's gift_live), in pages for the
 * live gift dialog (5 columns, 2 rows a page).
 */
public class GiftCache {

    /** Gifts on one page of the live gift dialog. */
    public static final int PAGE_SIZE = 10;

    private static GiftCache instance;

    private final ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
    private ArrayList<ArrayList<GiftInfo>> giftPages = new ArrayList<ArrayList<GiftInfo>>();

    private GiftCache() {
    }

    public static synchronized GiftCache getInstance() {
        if (instance == null) {
            instance = new GiftCache();
        }
        return instance;
    }

    /**
     * Replaces the room's gifts and rebuilds the pages.
     */
    public synchronized void setGiftList(List<GiftInfo> list) {
        giftList.clear();
        if (list != null) {
            for (GiftInfo gift : list) {
                if (gift != null) {
                    giftList.add(gift);
                }
            }
        }
        giftPages = toPages(giftList, PAGE_SIZE);
    }

    /**
     * Takes the current room gifts (the preload's gift_live, when it has any) and rebuilds the
     * pages.
     */
    public synchronized void refresh() {
        BaseApplication app = BaseApplication.getInstance();
        List<GiftInfo> live = app == null || app.mPreload == null ? null : app.mPreload.getGift_live();
        if (live != null && !live.isEmpty()) {
            giftList.clear();
            for (GiftInfo gift : live) {
                if (gift != null) {
                    giftList.add(gift);
                }
            }
        }
        giftPages = toPages(giftList, PAGE_SIZE);
    }

    /**
     * The gifts in pages of PAGE_SIZE, in list order; empty when there are none.
     */
    public synchronized ArrayList<ArrayList<GiftInfo>> getGiftPages() {
        return giftPages;
    }

    static ArrayList<ArrayList<GiftInfo>> toPages(List<GiftInfo> gifts, int pageSize) {
        ArrayList<ArrayList<GiftInfo>> pages = new ArrayList<ArrayList<GiftInfo>>();
        ArrayList<GiftInfo> page = null;
        for (GiftInfo gift : gifts) {
            if (page == null || page.size() == pageSize) {
                page = new ArrayList<GiftInfo>(pageSize);
                pages.add(page);
            }
            page.add(gift);
        }
        return pages;
    }
}
