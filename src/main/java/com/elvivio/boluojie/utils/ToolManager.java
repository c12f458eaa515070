package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.entity.ToolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools that can be given in chat (the preload's tool list), found by id. Load it with
 * setTools when the preload arrives.
 */
public class ToolManager {

    private static ToolManager instance;

    private final ArrayList<ToolInfo> tools = new ArrayList<ToolInfo>();

    private ToolManager() {
    }

    public static synchronized ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    public synchronized void setTools(List<ToolInfo> list) {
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
