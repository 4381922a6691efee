// Stand-in for the smart-config (esptouch) library's result type, not the real library (see EsptouchTask).
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * One outcome of a hand-over: a charger that took the credentials, or the failure of the whole
 * task.
 */
public interface IEsptouchResult {

	/** True when a charger took the credentials. */
	boolean isSuc();

	/** The charger's BSSID, 12 lower-case hex digits; null for a failure. */
	String getBssid();

	/** True when the task was interrupted before any charger answered. */
	boolean isCancelled();

	/** The charger's address; null for a failure. */
	InetAddress getInetAddress();
}
