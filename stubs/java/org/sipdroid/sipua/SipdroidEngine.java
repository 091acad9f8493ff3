// Stand-in for sipdroid's org.sipdroid.sipua.SipdroidEngine (a GPL app, no artifact). There is no
// SIP account or server to register with here, so the engine never registers and places no call.
package org.sipdroid.sipua;

public class SipdroidEngine {

	public boolean StartEngine() {
		return false;
	}

	public boolean call(String target, boolean force) {
		return false;
	}

	public void halt() {
	}
}
