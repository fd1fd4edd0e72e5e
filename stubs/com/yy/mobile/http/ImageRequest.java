// Stand-in for the host's HTTP library: a request for an image's bytes.
package com.yy.mobile.http;

public class ImageRequest extends Request {
    public static class ImageResponse {
        public final byte[] data;

        ImageResponse(byte[] data) {
            this.data = data;
        }
    }

    public ImageRequest(ImageCache cache, String url, ResponseListener<ImageResponse> listener, ErrorListener errorListener,
                        DownloadProgressCallback progressCallback) {
        super(url, null, listener, errorListener, progressCallback);
    }

    @Override
    protected Object parseResponse(ResponseData response) {
        return new ImageResponse(response.data);
    }
}
