/*
 * BaseTask that holds one URL string; execute parses it with AirPlayManager.parseUrl and passes
 * the parsed result to the owning session's setupStream, returning null.
 */
package com.hpplay.mirr.mirr;

import com.hpplay.callback.TaskCallback;
import com.hpplay.task.BaseTask;
import com.hpplay.util.AirPlayManager;

class MirrorUrlTask extends BaseTask {
    
    final String url;
    final MirrorUrlCallback parent;

    MirrorUrlTask(MirrorUrlCallback parent, TaskCallback cb, int flags, String url) {
        super(cb, flags);
        this.parent = parent;
        this.url = url;
    }

    @Override
    public Object execute() {
        // Parsing happens in execute, not in the constructor.
        parent.encoder.setupStream(AirPlayManager.parseUrl(url));
        return null;
    }

}
