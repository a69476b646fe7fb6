/*
 * Reads the app's push and autostart preferences, posts status-bar notifications that open a given
 * activity, and decides whether the current hour falls in the push quiet period.
 * getSettingParamers must run before iniParamers reflects stored values; until then both flags are
 * true. The three AddNotifyIcon forms differ only in the notification id and in whether a Bundle
 * is attached as extras. The quiet period comes from two static fields shared by every instance.
 */
package com.zs.joindoor.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zs.joindoor.R;

import java.util.Calendar;

public class ParamersSetting {
    //推送信息免打扰设置（开始小时和间隔）
    public static int xmpp_startTime = 0;
    public static int xmpp_duration = 0;
    private Context context;
    public IniParamers iniParamers = new IniParamers();
    /**
     * Null until getSettingParamers runs.
     */
    private SharedPreferences settings;
    
    public ParamersSetting(Context context) {
        this.context = context;
    }
    /**
     * Missing keys default to true, matching the IniParamers defaults.
     */
    public void getSettingParamers(){
        //SharedPreferences
        settings =context.getSharedPreferences("JoindoorParamers", Context.MODE_PRIVATE);
        //是否接收消息通知
        iniParamers.IsAcceptXMPP = settings.getBoolean("IsAcceptXMPP", true);
        //注册应用程序开机是否自动启动
        iniParamers.IsAutoRun = settings.getBoolean("IsAutoRun", true);
    }

    /**
     * Always posts with id 2, so it replaces any earlier notification with id 2, including ones
     * from the other overloads.
     */
    public void AddNotifyIcon(String msg,Class<?> obj,boolean NeedSound){
        //准备要显示的通知
        Notification mNotification = new Notification(R.drawable.ic_launcher, null,  
                System.currentTimeMillis());  
      
        // 点击消息后，该消息自动从通知栏中消失  
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;  
      
        // 获取系统的NotificationManager服务  
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
      
        // 构建一个Intent  
        Intent mIntent = new Intent(context,  obj);  
        // Needed because the service passes the application context, and starting an activity from
        // a non-activity context requires a new task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
        // 将Intent封装到PendingIntent中，点击通知后，系统会自动调用该Intent  
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,  
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
      
        // 为Notification设置相应信息  
        mNotification.setLatestEventInfo(context, "示例商城", msg, mContentIntent);  
        // Only the default sound is added; without it the notification is silent.
        if (NeedSound) mNotification.defaults = Notification.DEFAULT_SOUND;
        // 通过通知管理器来发通知  
        mNotificationManager.notify(2, mNotification);  

    }
    /**
     * Same as the three-argument form but with a caller-chosen id.
     */
    public void AddNotifyIcon(String msg,Class<?> obj,boolean NeedSound,int id){
        //准备要显示的通知
        Notification mNotification = new Notification(R.drawable.ic_launcher, null,  
                System.currentTimeMillis());  
      
        // 点击消息后，该消息自动从通知栏中消失  
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;  
      
        // 获取系统的NotificationManager服务  
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
      
        // 构建一个Intent  
        Intent mIntent = new Intent(context,  obj);  
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
        // 将Intent封装到PendingIntent中，点击通知后，系统会自动调用该Intent  
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,  
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
      
        // 为Notification设置相应信息  
        mNotification.setLatestEventInfo(context, "示例商城", msg, mContentIntent);  
        if (NeedSound) mNotification.defaults = Notification.DEFAULT_SOUND;
        // 通过通知管理器来发通知  
        mNotificationManager.notify(id, mNotification);  

    }
    public void AddNotifyIcon(String msg,Class<?> obj,boolean NeedSound,Bundle bundle,int id){
        //准备要显示的通知
        Notification mNotification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
        // 点击消息后，该消息自动从通知栏中消失  
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;  
      
        // 获取系统的NotificationManager服务  
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 构建一个Intent
        Intent mIntent = new Intent(context,  obj);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every PendingIntent here uses request code 0 and FLAG_UPDATE_CURRENT, so an earlier
        // notification for the same activity class ends up opening with these newest extras.
        mIntent.putExtras(bundle);
        // 将Intent封装到PendingIntent中，点击通知后，系统会自动调用该Intent  
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,  
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
      
        // 为Notification设置相应信息  
        mNotification.setLatestEventInfo(context, "示例商城", msg, mContentIntent);  
        if (NeedSound) mNotification.defaults = Notification.DEFAULT_SOUND;
        // 通过通知管理器来发通知  
        mNotificationManager.notify(id, mNotification);  

    }

    
    /**
     * True when the current hour lies from start up to but not including end, with end wrapped
     * past midnight. Start 22 with duration 8: end 30 becomes 6, so hours 6 to 21 give false and
     * 22 to 5 give true. Start 1 with duration 5: end 6, so hours 1 to 5 give true.
     */
    public boolean InNoHintPeriod(){
        boolean inPeriod = true;
        int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int endHour = xmpp_startTime + xmpp_duration;
        // Only one wrap is applied, and an end of exactly 24 stays 24, so start 20 with duration 4
        // covers 20 to 23. When the wrapped end equals the start, as with start 10 and duration
        // 24, no hour matches.
        if (endHour > 24) endHour = endHour - 24;
        if (endHour<xmpp_startTime){
                if (mHour >=endHour && mHour <xmpp_startTime)
                        inPeriod = false;
        }else{
                if (mHour >=xmpp_startTime && mHour <endHour)
                    inPeriod = true;
                else 
                 inPeriod = false;
        }
      return inPeriod;
    }

    /**
     * Both flags are true until getSettingParamers overwrites them.
     */
    class IniParamers{
            boolean IsAcceptXMPP =true;//接收信息通知
            boolean IsAutoRun =true;//开机是否自动启动应用程序
    }

}
