/*
 * Keeps an XMPP push connection open for the app and stores each incoming push message. All state
 * changes go through one Handler on the main Looper. The start message launches a connection
 * thread when none is running or connected, and message 200 tears the connection down and restarts
 * it. Message 400 marks an attempt finished, 100 carries a received body, and 800 disconnects and
 * exits the app. Connecting and closing run on short-lived threads that report back only by
 * posting to that handler, and a failed attempt requeues the start message with a doubling delay.
 */
package com.zs.joindoor.common;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zs.joindoor.common.db.DataBaseHelper;
import com.zs.joindoor.model.XMPPMessage;
import com.zs.joindoor.more.MyMessageActivity;
import com.zs.joindoor.more.XmppWebMsgActivity;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class NotifyReceiverService extends Service {
    private GlobalApp globalClass;
    private XMPPTool xmppTool;
    /**
     * Forced reconnect period, 300000 ms (5 minutes), rescheduled on every start message.
     */
    public static int Must_ReconnDelay = 300000;
    /**
     * Base retry delay; delayMillis starts here and returns here after a success or once doubling
     * reaches MaxDelay.
     */
    public static int ReconnectDelay = 1000;
    /**
     * A reset threshold, not a cap: a delay that doubles to 600000 or more drops back to
     * ReconnectDelay.
     */
    public static int MaxDelay = 600000; 
    public int delayMillis =ReconnectDelay;
    /**
     * True from thread launch until message 400; together with IsConnected it keeps the start
     * message from launching a second attempt.
     */
    public boolean IsConnecting = false;
    /**
     * Set by the connection thread on success, cleared by message 200.
     */
    public boolean IsConnected = false;
    private PacketListener onReceiver;
    private  ParamersSetting paramersSetting=null;

    public Handler handler= new Handler(
            //指定到主线程创建handler
            Looper.getMainLooper()) {
        // Removing any pending 200 first keeps a single forced reconnect queued, pushed 5 minutes
        // past the latest start message.
        public void MustReconnXMPP(){
            removeMessages(200);
            Message msg = new Message();
            msg.what = 200;
            handler.sendMessageDelayed(msg, Must_ReconnDelay);         
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constant.XMPP_START_SERVER_MSG://XMPP链接处理
                // Collapses duplicate start messages, such as queued retries, into this one run.
                removeMessages(Constant.XMPP_START_SERVER_MSG);
                Log.v("abcsys", "system run self");
                //获取串码udid
                globalClass.getUDID();
                // Preferences are reloaded each time, so turning push off takes effect at the next
                // start message; while it is off nothing connects and no forced reconnect is
                // scheduled.
                paramersSetting.getSettingParamers();
                //是否接收推送信息设置
                if (paramersSetting.iniParamers.IsAcceptXMPP) {
                    if (!IsConnecting && (!IsConnected)) {
                        // Set before the thread starts so a further message 0 cannot launch a
                        // second attempt. Message 400 clears it when the attempt ends.
                        IsConnecting = true;
                        //xmpp链接处理
                        xmppTool = new XMPPTool();         
                        Thread thread = new Thread(new DoConnectXMPP());
                        thread.start();
                    }
                    //定时强制重连推送链接，处理长时间不操作应用时收不到推送信息的情况
                    MustReconnXMPP();
                }
                break;
            case 100://收到xmpp信息
                //string格式的xmpp message 
                String strDatas = (String) msg.obj;
                //判断数据有效性后处理
                if ((strDatas != null) && (strDatas.length() > 0)) {
                    Log.v("xmpp", "receive xmpp msg");
                    HWDSAXParser Parser = new HWDSAXParser();
                    XMPPMessage xmppMsg = Parser.parseXMPPMsg(strDatas);
                    // Only parsed messages whose code is "OK", in any case, are stored; anything
                    // else is dropped.
                    if ((xmppMsg != null) && xmppMsg.getCode().equalsIgnoreCase("OK")) {
                        // "0" marks the message unread before it is stored.
                        xmppMsg.setRead("0");
                        globalClass.dbHelp = new DataBaseHelper();
                        try {
                            globalClass.dbHelp.open(globalClass.getApplicationContext());
                            // Eight placeholders, filled in column order from mValue.
                            String sql = "insert into tblXMPPMsg (FromPort,Title,Type,Content,RecTime,Url,Read,MsgID) values (?,?,?,?,?,?,?,?)";
                            Object[] mValue = new Object[] { xmppMsg.getFrom(), xmppMsg.getTitle(),
                                    xmppMsg.getType(), xmppMsg.getContent(), xmppMsg.getTime(), xmppMsg.getUrl(), xmppMsg.getRead(),xmppMsg.getMsgID() };
                            globalClass.dbHelp.execCommonSQL(sql, mValue);
                            //添加未读消息计数
                            globalClass.NoReadMsgCount ++;
                            // Both kinds use notification id 2, so each new one replaces the last,
                            // and the sound is left off during the quiet period; messages of any
                            // other type are stored but show nothing.
                            if (globalClass.IsXMPPHint){
                                if (xmppMsg.getType().equalsIgnoreCase("Notify")){
                                    paramersSetting.AddNotifyIcon(xmppMsg.getTitle()+" ", MyMessageActivity.class, !paramersSetting.InNoHintPeriod());
                                }else if (xmppMsg.getType().equalsIgnoreCase("WebMsg")){
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("XmppMsg", xmppMsg);
                                    paramersSetting.AddNotifyIcon(xmppMsg.getTitle()+" ", XmppWebMsgActivity.class, !paramersSetting.InNoHintPeriod(), bundle,2);
                               }
                            }
                            

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("db", e.toString());

                        } finally {
                            // Closed whether or not the insert or the notification threw.
                            globalClass.dbHelp.close();
                        }

                    }
                }
                break;
            case 200://XMPP检查和重连
                // Cleared at once on the main thread, before the background close finishes.
                IsConnected = false;
                //异步线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no tool there is nothing to close and no restart is queued from
                        // here; the 10-second restart follows a close whether it succeeded or
                        // threw.
                        if (xmppTool != null) {
                            try {
                                xmppTool.closeConnection();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                xmppTool = null;
                                handler.sendEmptyMessageDelayed(Constant.XMPP_START_SERVER_MSG, 10000);
                            }

                        }
                    }
                }).start();
                break;
            case 400://xmpp连接检测与重连线程完成
                 IsConnecting = false;
                break;
            case 800: //系统退出XMPP离线
                  try {
                      // Closed on the main thread, unlike message 200; exitPro runs only if
                      // closing did not throw, and any exception is swallowed.
                      if (xmppTool != null) xmppTool.closeConnection();
                      //退出应用程序
                      globalClass.exitPro();
                  } catch (Exception e) {
                  }
                break;
            }
            
            
            
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        globalClass = (GlobalApp)this.getApplication();
        paramersSetting =new ParamersSetting(this.getApplicationContext());
        // Queued before onReceiver is created, but it cannot be handled until onCreate returns on
        // the main thread, so onReceiver is set by then.
        handler.sendEmptyMessage(Constant.XMPP_START_SERVER_MSG);
        onReceiver  = new PacketListener() {
            //处理xmpp消息
            @Override
            public void processPacket(Packet packet) {
                org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
                // Only chat messages whose recipient contains this device's UDID are forwarded;
                // the body reaches message 100 after 2000 ms.
                if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat && message.getTo().contains(globalClass.getUDID())) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = message.getBody();
                    handler.sendMessageDelayed(msg, 2000);
                }

            }
        };
        
    }
    @Override
    public void onDestroy() {
        // Nothing queued may reconnect once the service is gone; the connection is closed off the
        // main thread, as message 200 does.
        handler.removeCallbacksAndMessages(null);
        final XMPPTool tool = xmppTool;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tool != null) tool.closeConnection();
            }
        }).start();
        globalClass.dbHelp.close();
        super.onDestroy();
        
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
    }
    //重连xmpp
    private void ReconnectXMPPServer(long delayMillis){
        // The parameter shadows the field; the caller passes the current delay before doubling it.
        Message msg = new Message();
        msg.what = Constant.XMPP_START_SERVER_MSG;
        handler.sendMessageDelayed(msg, delayMillis);
   }


    /**
     * Logs in with the configured prefix plus the UDID as user name and the UDID as password, then
     * announces availability. Returns false when getConnection gives null or any step throws, and
     * the exception is only logged. xmppTool must be set first, as the start message does.
     */
    public boolean connectXMPPServer(String ipAddress,int port){
        boolean code = false;
        try {
            XMPPConnection conn   = xmppTool.getConnection(ipAddress,port);
            if (conn != null) {
                String loginName = globalClass.getAppConfig().getXMPPLoginPrefix()+globalClass.getUDID();
                String password = globalClass.getUDID();
                conn.login(loginName,password);
                Presence presence = new Presence(Presence.Type.available);
                conn.sendPacket(presence);
                code = true;
                Log.e("con xmpp server","connect success! IP:"+ipAddress+"  Port:"+port+" PREFIX:"+globalClass.getAppConfig().getXMPPLoginPrefix());
            }
        } catch (Exception e) {
            Log.e("con xmpp server", e.toString());
        }

        return code;
    }
    //测试连接线程
    class DoConnectXMPP implements Runnable {
        @Override
        public void run(){
            try{
                // The port comes from config text; a non-numeric value throws into the catch and
                // is retried like a failed connect.
                if (connectXMPPServer(globalClass.getAppConfig().getXMPPServer(),Integer.parseInt(globalClass.getAppConfig().getXMPPort())))
                {
                    // Only message packets reach onReceiver, which does the rest of the
                    // filtering.
                    xmppTool.con.addPacketListener(onReceiver, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));                           
                    // Success resets the backoff, so the next outage starts again at 1000 ms.
                    delayMillis =ReconnectDelay;
                    IsConnected = true;
                }
                else{
                    // Trace from 1000: failures wait 1000, 2000, 4000 up to 256000, then 512000;
                    // doubling that gives 1024000, which is at least MaxDelay, so the next wait is
                    // 1000 again.
                    ReconnectXMPPServer(delayMillis);
                    delayMillis = delayMillis*2;
                    if (delayMillis>=MaxDelay) delayMillis = ReconnectDelay;
                }
            }
            catch(Exception e){
                ReconnectXMPPServer(delayMillis);
                delayMillis = delayMillis*2;
                if (delayMillis>=MaxDelay) delayMillis = ReconnectDelay;
                handler.sendEmptyMessage(400);
           }
           // Sent after every attempt, success or failure, so IsConnecting is cleared; the catch
           // path sends it twice, which has the same effect.
           handler.sendEmptyMessage(400);
        }
    };
    
}
