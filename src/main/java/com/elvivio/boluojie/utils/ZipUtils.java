/*
 * Extracts a zip entry by entry with one ZipInputStream and one shared 8 KB buffer; each entry's
 * path is resolved against the output folder and checked before anything is written. A refused
 * entry or read error stops the run with an IOException and leaves entries already written in
 * place. The stream is closed in every case.
 */
package com.elvivio.boluojie.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files (assets, gift animations, magic emotes).
 */
public class ZipUtils {

    /**
     * Unpacks the zip at zipPath into outDir (made if missing), keeping the folders inside the
     * zip. Existing files are overwritten. Entries that would land outside outDir are refused.
     */
    public static void unZipFolder(String zipPath, String outDir) throws IOException {
        File out = new File(outDir);
        if (!out.exists() && !out.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        // The trailing separator keeps a sibling folder with the same prefix, such as
        // ".../assets2" beside ".../assets", from passing the check.
        String outCanonical = out.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                // An entry "../x.png" under /data/out resolves to /data/x.png, which lacks the
                // "/data/out/" prefix, so it is refused.
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // A file entry may come without its folder entry, so missing parent folders are
                // made here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    copy(zin, os, buffer);
                } finally {
                    os.close();
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Same as unZipFolder.
     */
    public static void unzip(String zipPath, String outDir) throws IOException {
        unZipFolder(zipPath, outDir);
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
