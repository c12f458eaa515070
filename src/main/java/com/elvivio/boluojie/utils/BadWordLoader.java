/*
 * Builds an in-memory word tree for substring matching from newline-separated word lists.
 * readWordSet merges the bundled asset badword.txt with an optional badword2.txt in the download
 * directory, and buildWordTree turns that set into nested maps keyed by character. Each node also
 * holds an "isEnd" entry, set to "1" where a word ends and "0" otherwise. loadSensitiveWords runs
 * both steps and returns the tree, which SensitiveWordFilter walks one character at a time.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;

import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BadWordLoader {
    /**
     * Root of the tree, null until a load succeeds. Child nodes are keyed by Character, and the
     * String key "isEnd" holds the end marker.
     */
    public HashMap wordTree;
    private Context context;
    private String encoding = "utf-8"; //字符编码


    public BadWordLoader(Context context) {
        this.context = context;
    }

    @SuppressWarnings({ "rawtypes" })
    public Map loadSensitiveWords() {
        try {
            buildWordTree(readWordSet());
        } catch (Exception e) {
            AppLogger.logError("initKeyWord.error=" + e.getMessage());
            e.printStackTrace();
        }
        return wordTree;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void buildWordTree(Set<String> keyWordSet) {
        AppLogger.logInfo("keyWordSet = "+keyWordSet.size());
        wordTree = new HashMap(keyWordSet.size()); 
        String key = null;
        @SuppressWarnings("rawtypes")
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        Iterator<String> iterator = keyWordSet.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            nowMap = wordTree;
            // Words that share a prefix share nodes. For "ab" and "ac", the 'a' node is reused and
            // gets the children 'b' and 'c'. An empty line adds no nodes.
            for (int i = 0; i < key.length(); i++) {
                char keyChar = key.charAt(i);
                Object wordMap = nowMap.get(keyChar); 

                if (wordMap != null) {
                    nowMap = (Map) wordMap;
                } else { 
                    newWorMap = new HashMap<String, String>();
                    newWorMap.put("isEnd", "0");
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                // The mark is set after descending, so a word that is a prefix of another, such as
                // "ab" with "abc", sets "1" on the shared 'b' node in either order. Existing nodes
                // are reused unchanged, so a later longer word never resets that mark.
                if (i == key.length() - 1) {
                    nowMap.put("isEnd", "1");
                }
            }
        }
    }

    private Set<String> readWordSet() throws Exception {
        String word = null;
        Set<String> wordSet = null;
        HashSet<String> set1 = null;
        BufferedReader bufferedReader;
        InputStreamReader read;

        // Lines are added as read, without trimming, and the HashSet drops duplicate lines across
        // both files.
        InputStream inputStream = context.getAssets().open("badword.txt");
        read = new InputStreamReader(inputStream, encoding);

        try {
            if (wordSet == null) {
                wordSet = new HashSet<String>();
            }

            bufferedReader = new BufferedReader(read);
            while ((word = bufferedReader.readLine()) != null) {
                wordSet.add(word);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            read.close();
            inputStream.close();
        }
        set1 = (HashSet<String>) wordSet;
        AppLogger.logInfo("set="+set1.size());
        // The second list is optional; when the file is absent, only the asset words are used.
        String badWordFile = CacheDirs.getDownloadDir() + "badword2.txt";
        File file = new File(badWordFile);
        if (file.exists() && file.isFile()) {
            read = new InputStreamReader(new FileInputStream(file), encoding);

            try {
                if (wordSet == null) {
                    wordSet = new HashSet<String>();
                }

                bufferedReader = new BufferedReader(read);
                while ((word = bufferedReader.readLine()) != null) {
                    wordSet.add(word);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                read.close();
            }
        }

        return wordSet;
    }
}
