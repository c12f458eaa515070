// Stand-in for the SenseTime mobile SDK (no native library): copies its model and sticker files from the app's assets
// (top level: "*.model" models, "*.zip" stickers) into the app's files directory, once each, and
// hands back their paths.
package com.sensetime.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static void copyModelFiles(Context context) {
        copyAssets(context, ".model");
    }

    /** the paths of the sticker zips, copied if needed */
    public static List<String> copyStickerFiles(Context context) {
        return copyAssets(context, ".zip");
    }

    /** the copied face-tracking model (the first "*.model" asset), null when there is none */
    public static String getTrackModelPath(Context context) {
        List<String> models = copyAssets(context, ".model");
        return models.isEmpty() ? null : models.get(0);
    }

    private static List<String> copyAssets(Context context, String suffix) {
        List<String> paths = new ArrayList<>();
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list("");
        } catch (IOException e) {
            return paths;
        }
        if (names == null) {
            return paths;
        }
        for (String name : names) {
            if (!name.endsWith(suffix)) {
                continue;
            }
            File target = new File(context.getFilesDir(), name);
            if (!target.exists() && !copy(assets, name, target)) {
                continue;
            }
            paths.add(target.getAbsolutePath());
        }
        return paths;
    }

    private static boolean copy(AssetManager assets, String name, File target) {
        File tmp = new File(target.getPath() + ".tmp");
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(target);
    }
}
