/*
 * BaseTask that carries one text message; its execute forwards the message to the owning
 * callback's MirrorSession through replayAuthorization and returns null.
 */
package com.hpplay.mirr.mirr;

import com.hpplay.callback.TaskCallback;
import com.hpplay.task.BaseTask;

class MirrorStartTask extends BaseTask {
    final String message;
    final MirrorStartCallback parent;

    MirrorStartTask(MirrorStartCallback parent, TaskCallback cb, int flags, String message) {
        // MirrorStartCallback builds this with a null TaskCallback and zero flags.
        super(cb, flags);
        this.parent = parent;
        this.message = message;
    }

    @Override
    public Object execute() {
        parent.encoder.replayAuthorization(message);
        return null;
    }
}
