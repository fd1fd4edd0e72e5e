/*
 * Reconnects its ReverseControl: closeSocket nulls the streams so initSocket can open a new
 * socket, and state returns to 1 between them.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;

class CastConnectTask extends BaseTask {

	final ReverseControl owner;
	
	CastConnectTask(ReverseControl revCon,TaskCallback taskCallback, int delayMillis) {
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
