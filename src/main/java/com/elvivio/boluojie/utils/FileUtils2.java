package com.elvivio.boluojie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.elvivio.boluojie.util.CacheDirs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * File names from URLs, the app's file folders, and reading and writing files.
 * Downloaded files are named after the last path segment of their URL.
 */
public class FileUtils2 {

    /** Bytes of an AMR-NB frame (header byte included) by frame type; 0 for unused types. */
    private static final int[] AMR_NB_FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};
    private static final String AMR_NB_MAGIC = "#!AMR\n";

    /**
     * The last path segment of url, without query or fragment: "http://h/a/b.zip?x=1" gives
     * "b.zip". "" for an empty url.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    public static String toFileName(String url) {
        return getFileName(url);
    }

    public static String fileNameFor(String url) {
        return getFileName(url);
    }

    public static String getFileNameFromUrl(String url) {
        return getFileName(url);
    }

    /**
     * Path of name in the app's own files folder (downloaded stickers, gift zips).
     */
    public static String getFilePath(Context context, String name) {
        File dir = context.getFilesDir();
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Same folder as getFilePath, so a file saved here is found there.
     */
    public static String getCacheFilePath(Context context, String name) {
        return getFilePath(context, name);
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createDirs(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Creates the file (and its folders) if missing; null when it cannot be created.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDir(String dir) {
        return deleteRecursively(new File(dir));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The file's text as UTF-8; null when it cannot be read.
     */
    public static String readFile(String path) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public static String readText(String path) {
        return readFile(path);
    }

    /**
     * Saves bitmap as a JPEG in the download folder under a new name; the saved path, or null.
     */
    public static String saveBitmap(Bitmap bitmap) {
        return writeBitmap(bitmap, CacheDirs.getDownloadDir() + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Saves bitmap in the download folder under the file name of url (as ImageDownloader looks
     * it up); the saved path, or null.
     */
    public static String saveBitmap(Bitmap bitmap, String url) {
        return writeBitmap(bitmap, CacheDirs.getDownloadDir() + fileNameFor(url));
    }

    private static String writeBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = createFile(path);
        if (file == null) {
            return null;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(format, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * A local path as a URI that the image viewer loads ("file://..."); URLs stay as they are.
     */
    public static String getImageUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    public static String toPreviewPath(String path) {
        return getImageUri(path);
    }

    /**
     * Duration of an audio file in milliseconds. AMR-NB files (the app's voice messages) are
     * measured from their frames (20 ms each); other files through MediaPlayer.
     */
    public static long getAudioDuration(File file) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("no audio file");
        }
        Long amr = amrDuration(file);
        if (amr != null) {
            return amr;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            return player.getDuration();
        } finally {
            player.release();
        }
    }

    private static Long amrDuration(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] magic = new byte[AMR_NB_MAGIC.length()];
            if (raf.read(magic) != magic.length || !AMR_NB_MAGIC.equals(new String(magic, "ISO-8859-1"))) {
                return null;
            }
            long frames = 0;
            long pos = magic.length;
            long length = raf.length();
            while (pos < length) {
                raf.seek(pos);
                int header = raf.read();
                if (header < 0) {
                    break;
                }
                int size = AMR_NB_FRAME_BYTES[(header >> 3) & 0x0f];
                if (size == 0) {
                    break;
                }
                pos += size;
                frames++;
            }
            return frames * 20;
        } finally {
            raf.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
