// Stand-in for the Tencent COS upload SDK (com.tencent.upload) constants: the kind of file an
// UploadManager sends.
package com.tencent.upload;

public final class Const {
    private Const() {
    }

    public enum FileType {
        Photo
    }
}
