/*
 * Wraps a request body and reports progress while OkHttp writes it. The content type and length
 * pass through unchanged, and writeTo sends the inner body through a sink that counts bytes.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带进度的请求体：写出时把已写字节数与总长度告诉监听者
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per writeTo call; it is -1 when the wrapped body's length is unknown.
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counted after the delegate write, so only bytes already passed on are reported.
                // The count restarts at zero on each writeTo call.
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        body.writeTo(counting);
        // Flushing pushes the last buffered bytes through the counter, so the final report reaches
        // the total.
        counting.flush();
    }
}
