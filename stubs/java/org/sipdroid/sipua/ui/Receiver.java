// Stand-in for sipdroid's org.sipdroid.sipua.ui.Receiver: the static access to the one SIP engine.
package org.sipdroid.sipua.ui;

import android.content.Context;

import org.sipdroid.sipua.SipdroidEngine;

public class Receiver {

	public static SipdroidEngine mSipdroidEngine;

	public static synchronized SipdroidEngine engine(Context context) {
		if (mSipdroidEngine == null) {
			mSipdroidEngine = new SipdroidEngine();
			mSipdroidEngine.StartEngine();
		}
		return mSipdroidEngine;
	}

	/**
	 * Position updates only matter to a registered engine; none is.
	 */
	public static void pos(boolean enable) {
	}

	/**
	 * Nothing is registered, so there is nothing to renew or drop.
	 */
	public static void reRegister(int renewTime) {
	}
}
