/*
 * Holds intent extra keys for update data; DownloadService reads the download address under
 * KEY_URL.
 */
package com.elvivio.boluojie.upload;

public class UpdateExtras {
    
    /** 下载地址 **/
    public static final String KEY_URL = "url";
    public static final String KEY_UPDATE_MESSAGE = "updateMessage";
    public static final String KEY_VERSION_CODE = "versionCode";
}
