package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.GiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts that can be sent in private chat (the preload's gift list), kept in pages for the
 * chat gift bar (GiftInputView: 4 columns, 2 rows a page) and found by id for gift messages.
 * getInstance picks up a new preload list by itself.
 */
public class GiftManager {

    /** Gifts on one page of the chat gift bar. */
    public static final int PAGE_SIZE = 8;

    private static GiftManager instance;

    /** The gifts in pages of PAGE_SIZE; empty until the preload has gifts. */
    public ArrayList<ArrayList<GiftInfo>> listGroups = new ArrayList<ArrayList<GiftInfo>>();

    private final ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
    private List<GiftInfo> source;

    private GiftManager() {
    }

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        BaseApplication app = BaseApplication.getInstance();
        if (app != null && app.mPreload != null) {
            instance.load(app.mPreload.getGift());
        }
        return instance;
    }

    /**
     * Takes list as the gifts and rebuilds the pages, unless it is the list already loaded.
     */
    private synchronized void load(List<GiftInfo> list) {
        if (list == source) {
            return;
        }
        source = list;
        gifts.clear();
        if (list != null) {
            for (GiftInfo gift : list) {
                if (gift != null) {
                    gifts.add(gift);
                }
            }
        }
        listGroups = GiftCache.toPages(gifts, PAGE_SIZE);
    }

    /**
     * The gift with id; null when unknown.
     */
    public synchronized GiftInfo getGiftInfo(int id) {
        for (GiftInfo gift : gifts) {
            if (gift.getId() == id) {
                return gift;
            }
        }
        return null;
    }
}
