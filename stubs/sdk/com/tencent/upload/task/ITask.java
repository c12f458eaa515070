// Stand-in for the Tencent COS upload SDK (com.tencent.upload.task.ITask): one file upload handed to
// UploadManager.upload, and the states its listener is told about.
package com.tencent.upload.task;

public abstract class ITask {
    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED
    }

    private final String filePath;
    private final IUploadTaskListener listener;
    private volatile TaskState taskState = TaskState.WAITING;

    protected ITask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    /** Records the new state and tells the listener. */
    public void setTaskState(TaskState state) {
        taskState = state;
        if (listener != null) {
            listener.onUploadStateChange(state);
        }
    }
}
