/*
 * Background service that polls the server for instrument readings and raises notifications for
 * alarms. onCreate opens the database, starts the polling thread in run, and loads the interval
 * and vibration settings from the "config" preferences. The thread first fetches id-to-name pairs
 * into insdevname until at least one row is stored. After that, on every interval it replaces
 * insvalue with all current readings and notifies for each alarm, naming it through
 * getFullNameByID. Clients bind with a "serverIP" extra and, through InterBinder, can change the
 * server, interval and vibration or restart the thread; these fields are shared with the polling
 * thread.
 */
package com.drabemex.azydc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.drabemex.azydc.R;
import com.drabemex.azydc.database.DBOpenHelper;

public class azyService extends Service implements Runnable {

    public SQLiteDatabase db ;

    /**
     * Volatile so the polling thread sees onDestroy clear it; the loop checks it once per cycle.
     */
    private volatile boolean bServicerunning = false;

    private final IBinder binder = new InterBinder();

    public String serverIp  = "";

    private NotificationManager nManager;
    private Notification notification;
    private Intent intent;
    private PendingIntent pIntent;
    /**
     * First notification id; sendNotification cycles noti_ID through 1 to 5.
     */
    private static final int ID = 1;
    public  int noti_ID = ID;



    private Thread alarm_check_td;
    /**
     * Set once a name row is stored; until then, each cycle retries the name fetch instead of
     * reading values.
     */
    private boolean bHadInit = false;
    /**
     * Sleep time between polls in milliseconds: the minutes from settings times 60000.
     */
    public long lTimerValue = 60*1000;
    public boolean bVibrateState = true;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("azyService", "onCreate");

        createDB();
        createNotification();

        bServicerunning = true;


        Log.i("azyService", "onCreate2");
        alarm_check_td = new Thread(this);
        alarm_check_td.start();

        Log.i("azyService", "onCreate3");

        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String strTimerValue = sp.getString("TimerValue", "1");
        bVibrateState = sp.getBoolean("VibrateState", true);
        // The stored "TimerValue" is in minutes, so "5" gives 300000 ms; a non-numeric value makes
        // parseLong throw.
        lTimerValue = 60*1000 * (Long.parseLong(strTimerValue));
    }

    public void setServerIp(String ip)
    {
        serverIp = ip;
    }
    /**
     * Expects "minutes:flag": "10:true" sets 600000 ms and turns vibration on, any second part
     * other than "true" turns it off, and input without ':' changes nothing.
     */
    public void setMySetting(String strvalue){
        String[] values = strvalue.split(":");
        if(values.length >1){
            this.lTimerValue = 60*1000*(Long.parseLong(values[0]));
            if(values[1].equals("true")){
                bVibrateState = true;
            }else{
                bVibrateState = false;
            }
                Log.i("azyService", "lTimerValue:" + lTimerValue + ";bVibrateState:" + bVibrateState);
        }
        
    }



    private  void createDB(){
        DBOpenHelper dbHelper = new DBOpenHelper(this);
        db = dbHelper.getWritableDatabase();
    }

    private void createNotification(){
    }

    private void getInsDevName(){
        Log.i("getInsDevName", serverIp);
        String strParam = "all";
        // serverIp stays empty until onBind or setServerIp supplies it; until then, each cycle
        // only logs.
        if(serverIp.length() < 1) {
            Log.i("getInsDevName IP=", serverIp);
        }else{
            Log.i("getInsDevName",strParam);
            String strResult = QueryService.queryByPost(serverIp,"getinsdevname",strParam);
            if(strResult != null){
                if(strResult.length() <= 0){
                    Log.i("getInsDevName","没有结果");
                }else{
                    Log.i("getInsDevName", strResult);
                    // Records are ';'-separated and fields are '&'-separated, so "3&Pump&Line A"
                    // stores id 3, name Pump and device Line A; records with fewer than three
                    // fields are skipped.
                    String [] res = strResult.split(";");
                    if(res.length > 0){
                        // The table is cleared only after a non-empty reply arrives, so a failed
                        // or empty query keeps the previous names.
                        db.execSQL("delete from insdevname");
                        for(int k=0; k< res.length; k++) {
                            String[] str = res[k].split("&");
                            if (str.length >= 3) {
                                String strid = str[0];
                                String strname = str[1];
                                String strdevname = str[2];
                                db.execSQL("insert into insdevname values(?,?,?)", new Object[]{strid, strname, strdevname});
                                bHadInit = true;
                            }
                        }
                    }
                }
            }else{
                Log.i("getInsDevName","strResult == null");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bServicerunning = false;
        db.close();
        Log.i("azyService", "onDestroy");
    }



    @Override
    public void run() {
        try
        {
            Log.i("azyService run", "azyService thread id:" + Thread.currentThread());
            while (bServicerunning)
            {
                if (!bServicerunning)
                {
                    Log.i("azyService run", "bServicerunning = false");
                    return;
                } else {
                    Log.i("azyService run", "Service is running……");
                    // 先取得仪表名称，之后再定时取值
                    if(bHadInit){
                        getValueFromServer();
                    }else {
                        getInsDevName();
                    }
                }

                Log.i("Thread.sleep:",""+lTimerValue);
                // Any exception in the cycle, including an interrupt during this sleep, leaves the
                // loop through the catch and ends the thread; startServiceThread can start a new
                // one.
                Thread.sleep(lTimerValue);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.i("azyService run", "Exception ex");
        }
    }

    private void getValueFromServer(){
        String strParam = "all";
        if(serverIp.length() >= 1) {
            Log.i("getValueFromServer",strParam);
            String strResult = QueryService.queryByPost(serverIp,"getallvalue",strParam);
            Log.i("getValueFromServer", "" + strResult);
            if(strResult != null){
                if(strResult.length() <= 0){
                    Log.i("getValueFromServer","没有结果");
                }else{
                    String [] res = strResult.split(";");
                    if(res.length > 0){
                        // Replaces all readings each cycle, so insvalue holds only the rows from
                        // the latest reply.
                        db.execSQL("delete from insvalue");
                        for(int k=0; k< res.length; k++) {
                            String[] str = res[k].split("&");
                            if (str.length >= 4) {
                                String strid = str[0];
                                String strname = str[1];
                                String strvalue = str[2];
                                String stralarm = str[3];

                                db.execSQL("insert into insvalue values(?,?,?,?)", new Object[]{strid, strname, strvalue, stralarm});
                                // Alarm flag "1" triggers a notification; an id without a stored
                                // name falls back to the name in the reply.
                                if(stralarm.equals("1"))
                                {
                                    String strFullName = getFullNameByID(strid);
                                    if(strFullName.length() <=0)
                                    {
                                        strFullName = strname;
                                    }
                                    sendNotification(strFullName,strvalue);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendNotification(String title, String value){
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 新版本的构造
        Notification.Builder builder = new Notification.Builder(this);
        PendingIntent contentIndent = PendingIntent.getActivity(this,0,
                new Intent(this,azyService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = getResources();

        builder.setContentIntent(contentIndent)
                .setSmallIcon(R.drawable.azy48)
                .setLargeIcon(BitmapFactory.decodeResource(res,R.drawable.azy48))
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(value);

        Notification notification = builder.getNotification();
        if (bVibrateState){
            // Vibration follows bVibrateState at the moment each alarm is sent.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        nManager.notify(noti_ID,notification);
        noti_ID += 1;
        // Ids run from 1 to 5 and then wrap, so a sixth alarm replaces the first one's
        // notification and at most five stay visible.
        if(noti_ID >5){noti_ID = ID;}
    }

    @Override
    public IBinder onBind(Intent intent){
        Log.i("azyService", "onBind");
        // Overwrites any server set earlier through setServerIp.
        serverIp = intent.getStringExtra("serverIP");
        Log.i("azyService", serverIp);

        Log.i("azyService", "End onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return  super.onUnbind(intent);
    }

    public void startServiceThread()
    {
        // Starts a new thread only after the previous one has ended; calls made while it runs do
        // nothing.
        if(alarm_check_td.isAlive()==false)
        {

            alarm_check_td = new Thread(this);
            alarm_check_td.start();
            Log.i("startServiceThread", "alarm_check_td.start()");
        }
    }



    public class InterBinder extends Binder

    {
        public azyService getService()

        {
            return azyService.this;
        }
    }


    /**
     * Opens its own readable connection to look up the names. For id "3" with row (3, Pump, Line
     * A) it returns "[Line A]Pump", and it returns "" when the id is empty, not found, or the
     * query fails.
     */
    public String getFullNameByID(String id){
        String fname = "";
        if(id.length() >0){
            try{
                SQLiteDatabase db = new DBOpenHelper(this).getReadableDatabase();
                Cursor cursor = db.rawQuery("select insname,devname from insdevname where id = ?", new String[]{id});

                if(cursor.moveToNext()){
                    fname = '['+ cursor.getString(1) + ']' + cursor.getString(0);
                    Log.i("getFullNameByID", fname);
                }
                cursor.close();
                db.close();

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        Log.i("getFullNameByID", fname);
        return fname;
    }

}
