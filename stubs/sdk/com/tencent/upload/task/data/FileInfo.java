// Stand-in for the Tencent COS upload SDK (com.tencent.upload.task.data.FileInfo): the uploaded file's
// URL as the upload server answered it.
package com.tencent.upload.task.data;

public class FileInfo {
    public final String url;

    public FileInfo(String url) {
        this.url = url;
    }
}
