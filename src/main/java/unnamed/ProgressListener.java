/*
 * Receives upload progress as bytes written so far and the total length.
 */
package unnamed;

/**
 * 上传进度监听
 */
public interface ProgressListener {
    void onProgress(long bytesWritten, long contentLength);
}
