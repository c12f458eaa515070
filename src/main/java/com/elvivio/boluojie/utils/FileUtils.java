/*
 * Reads the bundled asset list from AssetConfig.ASSET_JSON and copies each listed asset out of the
 * APK. Each one lands either as a sticker zip in the files folder or unpacked into the per-type
 * asset folder. Assets already in place are skipped, so repeated runs only fill gaps. A failed
 * copy or unpack removes that asset's partial files so the next run retries it; assets missing
 * from the APK are only logged.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.elvivio.boluojie.common.FileUtils2;
import com.elvivio.boluojie.network.retrofitmodule.AssetModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AssetConfig;
import com.elvivio.boluojie.util.CacheDirs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Places the assets bundled with the app (AssetConfig.ASSET_JSON) where the downloaded ones go.
 */
public class FileUtils {

    /**
     * Subtype value that selects the copy-only branch; the match is exact and case-sensitive, and
     * it is null-safe because the constant is the receiver.
     */
    private static final String STICKER = "STICKER";

    /**
     * Path of name in the app's files folder; downloaded sticker zips live here (the same folder
     * as utils.FileUtils2.getFilePath).
     */
    public static String getFilePath(Context context, String name) {
        return com.elvivio.boluojie.utils.FileUtils2.getFilePath(context, name);
    }

    /**
     * For each bundled asset whose files are not in place yet: a sticker zip is copied to
     * getFilePath(related_id + ".zip"); any other zip is unpacked into
     * CacheDirs.getAssetDir(type) + related_id. An entry's path names its file inside the app's
     * assets; entries whose file is not bundled are skipped (they are downloaded instead).
     */
    public static void preloadAssets(Context context) {
        List<AssetModule.AssetBean> assets;
        try {
            // Gson signals malformed JSON with runtime exceptions, so a bad list aborts the whole
            // preload with a log line instead of propagating.
            assets = new Gson().fromJson(AssetConfig.ASSET_JSON,
                    new TypeToken<List<AssetModule.AssetBean>>() {
                    }.getType());
        } catch (RuntimeException e) {
            AppLogger.logError("preloadAssets: " + e.getMessage());
            return;
        }
        if (assets == null) {
            return;
        }
        AssetManager manager = context.getAssets();
        for (AssetModule.AssetBean asset : assets) {
            // Without a path the asset cannot be opened, and without a type there is no target
            // folder, so such entries are skipped.
            if (asset == null || TextUtils.isEmpty(asset.getPath()) || TextUtils.isEmpty(asset.getType())) {
                continue;
            }
            try {
                if (STICKER.equals(asset.getSubtype())) {
                    String target = getFilePath(context, asset.getRelated_id() + ".zip");
                    if (!FileUtils2.fileExists(target)) {
                        copyAsset(manager, asset.getPath(), target);
                    }
                } else {
                    String dir = CacheDirs.getAssetDir(asset.getType()) + asset.getRelated_id();
                    // FileUtils2.hasFiles on the target folder decides whether this asset is
                    // already unpacked; when it reports files, nothing is copied.
                    if (!FileUtils2.hasFiles(dir)) {
                        // Trace: type "GIFT" and related_id 12 give dir = getAssetDir("GIFT") +
                        // "12". The asset is copied to dir + ".zip", unpacked into dir + "/", and
                        // then the zip is deleted.
                        String zip = dir + ".zip";
                        copyAsset(manager, asset.getPath(), zip);
                        ZipUtils.unZipFolder(zip, dir + File.separator);
                        FileUtils2.deleteFile(zip);
                    }
                }
            } catch (FileNotFoundException e) {
                AppLogger.logInfo("preloadAssets: not bundled " + asset.getPath());
            } catch (IOException e) {
                // Removes only this asset's partial zip or folder, then the loop continues with
                // the next asset.
                if (STICKER.equals(asset.getSubtype())) {
                    deleteRecursive(new File(getFilePath(context, asset.getRelated_id() + ".zip")));
                } else {
                    String dir = CacheDirs.getAssetDir(asset.getType()) + asset.getRelated_id();
                    deleteRecursive(new File(dir + ".zip"));
                    deleteRecursive(new File(dir));
                }
                AppLogger.logInfo("preloadAssets: failed " + asset.getPath());
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder; for a plain file
     * listFiles returns null, so only the file itself is removed.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static void copyAsset(AssetManager manager, String assetPath, String target) throws IOException {
        // Opening the asset first means a missing asset creates no folder or file; both streams
        // are closed in finally even when the copy throws.
        InputStream in = manager.open(assetPath);
        try {
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
