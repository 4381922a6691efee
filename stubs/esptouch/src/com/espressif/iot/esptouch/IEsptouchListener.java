// Stand-in for the smart-config (esptouch) library's listener type, not the real library (see EsptouchTask).
package com.espressif.iot.esptouch;

/**
 * Told of each charger as soon as it answers, on the task's thread.
 */
public interface IEsptouchListener {

	void onEsptouchResultAdded(IEsptouchResult result);
}
