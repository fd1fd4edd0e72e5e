// Stand-in for the host's HTTP library: posts a file; the response body is a String.
package com.yy.mobile.http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UploadRequest extends Request {
    private final File file;

    public UploadRequest(String url, HttpRequestParams params, ResponseListener<? super String> listener, ErrorListener errorListener,
                         DownloadProgressCallback progressCallback, File file) {
        super(url, params, listener, errorListener, progressCallback);
        this.file = file;
    }

    @Override
    void perform(android.os.Handler handler) {
        try {
            setBody(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            setBody(new byte[0]);
        }
        super.perform(handler);
    }

    @Override
    protected Object parseResponse(ResponseData response) {
        return new String(response.data, StandardCharsets.UTF_8);
    }
}
