package com.garvato.core.jsonp;

import com.garvato.core.ent.protos.IEntProtocol;

/**
 * A YYP message that carries a JSONP message: its header JSON (uri, id) and its data JSON.
 */
public interface ISupportJSONPProtocol extends IEntProtocol {
    String getExtHeader();

    String getExtData();

    void setExtHeader(String extHeader);

    void setExtData(String extData);
}
