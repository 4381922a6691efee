// Stand-in for the smart-config (esptouch) library's task type, not the real library (see EsptouchTask).
package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Hands the phone's Wi-Fi credentials to chargers in smart-config mode.
 */
public interface IEsptouchTask {

	void setEsptouchListener(IEsptouchListener listener);

	/**
	 * Blocks until expectTaskResultCount chargers answered (any number up to the time limit when
	 * it is 0 or less), the time limit passed or interrupt() was called. Returns one successful
	 * result per charger, or a single failed (or cancelled) result when none answered.
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);

	/** Stops a running executeForResults. */
	void interrupt();
}
