/*
 * Downloads the file at the address in the start intent's url extra into the download directory.
 * It shows percentage progress in notification 102, then cancels that notification and opens the
 * saved file with the package installer. IntentService runs onHandleIntent on a worker thread, so
 * the blocking network and file work stays off the main thread. The manager and builder fields are
 * set at the start of each intent and then used by showProgress.
 */
package com.elvivio.boluojie.upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.CacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包，显示进度并在完成后启动安装。
 */
public class DownloadService extends IntentService {
    
    private static final String TAG = "DownloadService";
    /**
     * Number of bytes read on each pass of the loop.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        String title = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(title).setSmallIcon(icon);
        
        String apkUrl = intent.getStringExtra(UpdateExtras.KEY_URL);
        long totalSize = 0L;
        long downloadSize = 0L;
        
        FileOutputStream fos = null;
        InputStream is = null;
        File apkFile = null;
        
        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Asking for an unencoded body keeps the content length in the same units as the bytes
            // counted in the read loop.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            
            // getContentLength returns -1 when the server sends no length, and that keeps progress
            // at 0 below.
            totalSize = conn.getContentLength();
            is = conn.getInputStream();
            File apkDir = new File(CacheDirs.getDownloadDir());
            // The name is everything after the last slash, so a URL ending in /app-release.apk
            // saves as app-release.apk, and any existing file of that name is overwritten.
            String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
            apkFile = new File(apkDir, apkName);
            fos = new FileOutputStream(apkFile);
            
            int count = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int oldProgress = 0;
            while ((count = is.read(buffer)) != -1) {
                downloadSize += count;
                fos.write(buffer, 0, count);
                // Example: 2,550,000 of 5,000,000 bytes gives 51. The notification is refreshed
                // only when the whole percentage changes, not on every 10 KB read.
                int progress = totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
                if (progress != oldProgress) {
                    showProgress(progress);
                }
                oldProgress = progress;
            }
            
            if (apkFile.exists()) {
                notificationManager.cancel(102);
                
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The new-task flag is needed to start an activity from a service context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                startActivity(i);
                
                stopSelf();
            }
        } catch (Exception e) {
            // Any failure, from a malformed URL to a read error, is only logged, and the progress
            // notification is left as it was.
            Log.e(TAG, "download apk file error", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds a determinate bar out of 100 with text from the download_progress string and the
     * percentage; the content intent wraps an empty Intent that has no target.
     */
    private void showProgress(int progress) {
        String notificationText = getString(R.string.download_progress, progress);
        notificationBuilder.setContentText(notificationText).setProgress(100, progress, false);
        Intent intent = new Intent();
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationBuilder.setContentIntent(pi);
        notificationManager.notify(102, notificationBuilder.build());
    }

}
