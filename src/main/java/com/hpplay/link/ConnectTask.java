/*
 * Same reconnect as CastConnectTask: close the socket, set state to 1 after the close reset it to
 * -1, then call initSocket.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;

class ConnectTask extends BaseTask {

	final ReverseControl owner;

	ConnectTask(ReverseControl revCon,TaskCallback taskCallback, int delayMillis) {
		super(taskCallback, delayMillis);
		owner = revCon;
	}

	@Override
	public Object execute() {
		owner.closeSocket();
		owner.state = 1;
		owner.initSocket();
		return null;
	}
}
