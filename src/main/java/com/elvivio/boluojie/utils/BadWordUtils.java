package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Stores the words that the "badword" route returns, where BadWordLoader reads them (beside the
 * words bundled in assets/badword.txt): the download folder's badword2.txt, one word a line.
 */
public class BadWordUtils {

    public static final String FILE_NAME = "badword2.txt";

    /**
     * Replaces the stored list with words (blank entries and repeats dropped). False when it
     * could not be written, so the caller asks again next time.
     */
    public static synchronized boolean saveBadWords(List<String> words) {
        if (words == null) {
            return false;
        }
        LinkedHashSet<String> unique = new LinkedHashSet<String>();
        for (String word : words) {
            if (word != null && word.trim().length() > 0) {
                unique.add(word.trim());
            }
        }
        File target = new File(CacheDirs.getDownloadDir() + FILE_NAME);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(target.getPath() + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(tmp), "utf-8");
            for (String word : unique) {
                writer.write(word);
                writer.write('\n');
            }
            writer.close();
            writer = null;
            if (target.exists() && !target.delete()) {
                return false;
            }
            return tmp.renameTo(target);
        } catch (IOException e) {
            AppLogger.logError("saveBadWords: " + e.getMessage());
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
