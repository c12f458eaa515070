// Stand-in for the Tencent COS upload SDK (com.tencent.upload.task.IUploadTaskListener): what an upload
// reports. Called on the upload's background thread, not the main thread.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadSucceed(FileInfo result);

    void onUploadStateChange(ITask.TaskState state);

    void onUploadProgress(long totalSize, long sendSize);

    void onUploadFailed(int errorCode, String errorMsg);
}
