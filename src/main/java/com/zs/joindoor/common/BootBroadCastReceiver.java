/*
 * On each broadcast it receives, schedules OpenUDID_service to start now and every three hours
 * after that, waking the device if it is asleep.
 */
package com.zs.joindoor.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import org.OpenUDID.OpenUDID_service;

public class BootBroadCastReceiver extends BroadcastReceiver {
	public static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	protected GlobalApp globalClass;
	private PendingIntent mAlarmSender;

	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		// 记录接收日志
		Log.v("OnReceive","OnReceive");
		
		globalClass = (GlobalApp) context.getApplicationContext();
		mAlarmSender = PendingIntent.getService(context, 0, new Intent(context,OpenUDID_service.class), 0);

		long firstime = SystemClock.elapsedRealtime();      //开机之后到现在的运行时间(包括睡眠时间)
		final AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

		// Cancelling the matching PendingIntent first removes any earlier schedule, so repeated
		// broadcasts leave only one alarm.
		am.cancel(mAlarmSender);
		// 3*60*60*1000 = 10,800,000 ms. firstime is the current elapsed time, so the first run is
		// due at once.
		am.setRepeating(am.ELAPSED_REALTIME_WAKEUP, firstime, 3*60*60*1000, mAlarmSender);
	}
}
