package com.garvato.core.jsonp;

/**
 * The header JSON of a JSONP message.
 */
public class EntJSONPProtoHeader {
    private String uri;
    private int id;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setId(int id) {
        this.id = id;
    }
}
