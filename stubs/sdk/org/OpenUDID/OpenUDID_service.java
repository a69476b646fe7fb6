// Replacement for the OpenUDID library's org.OpenUDID.OpenUDID_service. Started (by the app's boot alarm)
// it makes sure this install's id exists; nothing binds to it.
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OpenUDID_manager.sync(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
