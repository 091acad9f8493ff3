// Stand-in for sipdroid's org.sipdroid.sipua.ui.RegisterService, the service that keeps the SIP
// registration alive. There is no registration here, so it does nothing.
package org.sipdroid.sipua.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RegisterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
