package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.ToolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools that can be given in chat (the preload's tool list), found by id. getInstance picks
 * up a new preload list by itself.
 */
public class ToolManager {

    private static ToolManager instance;

    private final ArrayList<ToolInfo> tools = new ArrayList<ToolInfo>();
    private List<ToolInfo> source;

    private ToolManager() {
    }

    public static synchronized ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        BaseApplication app = BaseApplication.getInstance();
        if (app != null && app.mPreload != null) {
            instance.load(app.mPreload.getTool());
        }
        return instance;
    }

    private synchronized void load(List<ToolInfo> list) {
        if (list == source) {
            return;
        }
        source = list;
        tools.clear();
        if (list != null) {
            for (ToolInfo tool : list) {
                if (tool != null) {
                    tools.add(tool);
                }
            }
        }
    }

    /**
     * The tool with id; for an unknown id an empty ToolInfo (no name, 0 gold), since callers
     * show its fields directly.
     */
    public synchronized ToolInfo getTool(int id) {
        for (ToolInfo tool : tools) {
            if (tool.getId() == id) {
                return tool;
            }
        }
        ToolInfo unknown = new ToolInfo();
        unknown.setId(id);
        return unknown;
    }
}
