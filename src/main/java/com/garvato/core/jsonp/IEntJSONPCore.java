package com.garvato.core.jsonp;

import com.garvato.core.IBaseCore;

public interface IEntJSONPCore extends IBaseCore {
    void send(IEntJSONPProtocol entJSONProtocol);
}
