package com.elvivio.boluojie.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.util.CacheDirs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

/**
 * Icon and colour of a user grade, from the preload's user_grade list: the entry whose "id" is
 * the grade id gives "icon" (an image URL) and "color" ("#RRGGBB").
 */
public class GradeUtils {

    /** Badge colour when the grade has none. */
    private static final int DEFAULT_GRADE_COLOR = 0xFFFFB300;

    /**
     * The grade's icon URL; without one, the file GRADE/&lt;id&gt;.png of the downloaded assets
     * if present ("file://..."), else "".
     */
    public static String getGradeIconUrl(BaseApplication app, int gradeId) {
        String icon = gradeField(app, gradeId, "icon");
        if (!TextUtils.isEmpty(icon)) {
            return icon;
        }
        File local = new File(CacheDirs.getAssetDir("GRADE") + gradeId + ".png");
        return local.exists() ? "file://" + local.getAbsolutePath() : "";
    }

    public static int getGradeColor(BaseApplication app, int gradeId) {
        String color = gradeField(app, gradeId, "color");
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                return DEFAULT_GRADE_COLOR;
            }
        }
        return DEFAULT_GRADE_COLOR;
    }

    private static String gradeField(BaseApplication app, int gradeId, String key) {
        if (app == null || app.mPreload == null) {
            return null;
        }
        List<UserGradeInfo> grades = app.mPreload.getUser_grade();
        if (grades == null) {
            return null;
        }
        Gson gson = new Gson();
        for (UserGradeInfo grade : grades) {
            if (grade != null && grade.getId() == gradeId) {
                JsonElement tree = gson.toJsonTree(grade);
                if (tree.isJsonObject()) {
                    JsonObject object = tree.getAsJsonObject();
                    JsonElement value = object.get(key);
                    return value == null || value.isJsonNull() ? null : value.getAsString();
                }
            }
        }
        return null;
    }
}
