/*
 * Runs a monitoring screen that places live-value widgets for one device of one room over a scaled
 * background image. It polls a server for their values every five seconds and uses a right drawer
 * to switch to history, alarm, operation and card-swipe query panels. Room, device and item trees
 * come from machineroom.xml, and widget layouts come from setting.xml in the app files directory.
 * The strCur* fields hold the current selection, which the drawers, the layout builder and the
 * queries all share. onCreate must bind the views and load the menus before setRealTimeMonitor
 * builds the widgets and fills insIdList, which each poll sends.
 */
package com.drabemex.azydc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabemex.azydc.database.DBOpenHelper;
import com.drabemex.azydc.service.DeviceIns;
import com.drabemex.azydc.service.Ins;
import com.drabemex.azydc.service.QueryService;
import com.drabemex.azydc.service.RoomDeviceIns;
import com.drabemex.azydc.service.azyService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * Activity that owns every panel. Network calls go through QueryService.queryByPost on worker
 * threads, and their results are applied on the UI thread through runOnUiThread; a null reply is
 * treated as a failed query.
 */
public class Dcms extends AppCompatActivity {
	
	/**
	 * Expandable left-drawer list with the current room's devices as groups and their monitor
	 * items as children. It is refreshed with notifyDataSetChanged after the room spinner rebuilds
	 * group and child.
	 */
	LeftMenuInsAdapter leftMenuInsAdapter;
	
	protected static final int UPDATE_TEXT = 3;
	
	protected static final int CLICKLEFT = 4;
	
	/**
	 * Bound service instance. It stays null until onServiceConnected runs, which is why
	 * onActivityResult checks it before forwarding settings.
	 */
	private azyService aServer;
	
	/**
	 * Server address taken from the launching intent. Every query and the started service receive
	 * it.
	 */
	String serverip="";
	
	/**
	 * Login password taken from the intent. controlButton compares the typed password with it
	 * before sending a control command.
	 */
	public String strUserPassword = "";
		
	/**
	 * Scale from the 480-pixel design width to the real screen width, applied to every position,
	 * size and font read from setting.xml. On a 1080-pixel screen it is 1080/480 = 2.25, so an
	 * xPos of 100 lands at 225 pixels.
	 */
	private float m_fScreenR = 1;
	
	int userScreenWidthPX = 480;
			
	int defaultImageWidth = 480;
	
	/**
	 * Replaced by the intent's username in onCreate. Devices whose comma-separated user attribute
	 * does not contain this exact name are hidden from the menus and layouts.
	 */
	public String strCurUser="admin";
	
	/**
	 * Together with bVibrateState, this is passed to the settings screen as "value:state" text,
	 * which is "60000:true" with the defaults.
	 */
	public long lTimerValue = 60000;
	
	public boolean bVibrateState = true;
	
	// 关于弹出左右菜单
	public static final String[] TITLESR =new String[] { "实时数据", "历史记录", "报警事件", "操作记录", "刷卡记录", "重新登陆", "退出系统" };
	/**
	 * One dialog reference shared by every query. Each new query overwrites it, so a callback
	 * dismisses whichever dialog is current when it runs.
	 */
	public ProgressDialog progressDialog;
	private DrawerLayout mDrawer_layout;
	private RelativeLayout mMenu_layout_right;
	private RelativeLayout mMenu_layout_left;
	private ListView menu_listview_r;
	private ExpandableListView menu_listview_l_ins;
	private ListView menu_listview_l_device;
	private Spinner jfspin, historybegin, historyend;
	Intent serviceIntent;
	private ImageView iv_realtimebk;
	private ScrollView realtimeScrollview;
	AbsoluteLayout realtimeLayout;
	private LinearLayout tv_history;
	private LinearLayout tv_alarm;
	private LinearLayout tv_operation;
	private LinearLayout tv_access;
	private ListView lv_history_result;
	private ListView lv_alarm_result;
	private ListView lv_operation_result;
	private ListView lv_access_result;
	private EditText et_alarm_datebegin;
	private EditText et_alarm_dateend;
	private EditText et_operation_datebegin;
	private EditText et_operation_dateend;
	private EditText et_operation_content;
	private EditText et_access_datebegin;
	private EditText et_access_dateend;
	private Spinner sp_alarm_room;
	private Spinner sp_alarm_dev;
	private Spinner sp_alarm_ins;
	private Spinner sp_operation_user;
	private Spinner sp_operation_name;
	private Spinner sp_access_carnum;
	private Spinner sp_access_name;
	private Spinner sp_access_department;
	private Spinner sp_access_door;
	// 历史开始日期Adapter
	public ArrayAdapter<String> dateadapter;
	/**
	 * Backing list of dateadapter. The ArrayAdapter keeps this list object, so the adapter's clear
	 * and add in initHistory change it, and historySearch reads dates from it by spinner position.
	 */
	public ArrayList<String> historydates;
	/**
	 * Single initial entry shown in both history spinners until initHistory loads the server's
	 * dates.
	 */
	public String[] historydate = new String[] { "20120614" };
	public ArrayList<String> jfnameslist;
	public ArrayAdapter<String> jfnameadapter;
	/**
	 * Room names in machineroom.xml order. listRoomsID holds the matching id at the same index, so
	 * one spinner position indexes both lists.
	 */
	List<String> listRooms;
	List<String> listRoomsID;

	public ArrayList<String> roomnamelist;
	public ArrayAdapter<String> roomnameadapter;
	public ArrayList<String> devnamelist;
	public ArrayAdapter<String> devnameadapter;
	public ArrayList<String> insnamelist;
	public ArrayAdapter<String> insnameadapter;
	/**
	 * Alarm filters. Each starts at "全部", the first entry of its spinner, and alarmSearch sends
	 * them exactly as held.
	 */
	String strAlarmRoom = "全部";
	String strAlarmDev = "全部";
	String strAlarmIns = "全部";
	
	public ArrayList<String> operationuserlist;
	public ArrayAdapter<String> opuseradapter;
	public ArrayList<String> operationnamelist;
	public ArrayAdapter<String> opnameadapter;
	public String[] operationusers = new String[] { "全部" };
	public String[] operationnames = new String[] { "全部" };
	
	public ArrayList<String> accesscardlist;
	public ArrayAdapter<String> accardadapter;
	public ArrayList<String> accessnamelist;
	public ArrayAdapter<String> acnameadapter;
	public ArrayList<String> accessdeplist;
	public ArrayAdapter<String> acdepadapter;
	public ArrayList<String> accessdoorlist;
	public ArrayAdapter<String> acdooradapter;
	public String[] accesscarnums = new String[] { "全部" };
	public String[] accessnames = new String[] { "全部" };
	public String[] accessdepartments = new String[] { "全部" };
	public String[] accessdoors = new String[] { "全部" };
	
	
	/**
	 * Stays false until the alarm panel is first opened. While false, the room and device spinner
	 * listeners skip their server queries, so selections made during setup send nothing.
	 */
	public boolean m_bInitDoneAlarm = false;
	
	
	
	/**
	 * Receives the service instance once binding completes. The cast relies on the binder returned
	 * by azyService being its InterBinder.
	 */
	private ServiceConnection serviceCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			aServer = ((azyService.InterBinder) service).getService();
			// 通过Activity就可以访问Service中的公共方法
			Log.i("ServiceConnection", "已经绑定服务!");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("ServiceConnection", "解除服务绑定!");
		}
	};

	/**
	 * Reads the login data and computes the screen scale, then runs setup in a fixed order.
	 * findMyIds binds the fields the init methods use, and initLeftMenu chooses the room, device
	 * and layout. Only after that can setRealTimeMonitor build the widgets and fill insIdList for
	 * the first poll.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dcms);
		Intent intent = getIntent();
		serverip = intent.getStringExtra("serverip");
		strCurUser = intent.getStringExtra("username");
		strUserPassword = intent.getStringExtra("password");

		Log.i("serverip", "serverip:" + serverip);
		Log.i("strCurUser", "strCurUser:" + strCurUser);
		Log.i("------", "---------------------------------------------");
		setTitle("安之源监控-实时数据");
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		userScreenWidthPX = metric.widthPixels;
		// The float cast prevents integer division, so a 720-pixel screen gives 720/480 = 1.5
		// rather than 1.
		m_fScreenR = (float)userScreenWidthPX/defaultImageWidth;

		// Must exist before setRealTimeMonitor runs, because it removes and records the built
		// widgets through this list.
		viewList = new ArrayList<View>();
		findMyIds();
		initRightMenu();
		initLeftMenu();
		initHistoryUI();
		initOperationUI();
		initAccessUI();
		initAlarmUI();

		Log.i("onCreate", "begin setRealTimeMonitor");
		setRealTimeMonitor();//初始化实时数据显示
		// The first poll runs at once on a worker thread because getrealtimevalueunit makes a
		// blocking network call. The timer takes over after five seconds.
		new Thread() {
			@Override
			public void run() {
				getrealtimevalueunit();
			}
		}.start();
		startUpdateTextValue();//启动更新显示
		
		Log.i("onCreate serverip", "serverip:"+serverip);
		// startService keeps the service running after unbindService in onDestroy. bindService
		// with BIND_AUTO_CREATE is what delivers aServer through serviceCon.
		serviceIntent = new Intent();
		serviceIntent.setClass(Dcms.this, azyService.class);
		serviceIntent.putExtra("serverIP", serverip);
		startService(serviceIntent);
		bindService(serviceIntent, serviceCon, Context.BIND_AUTO_CREATE);
		
		Log.i("onCreate", "end onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the five-second polling task so it no longer calls into this finished activity.
		mTimer.cancel();
		unbindService(serviceCon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 系统设置返回"分钟:振动"，交给后台服务
		if (resultCode == MySetting.RESULT_SETTING && aServer != null) {
			// Passes the settings screen's data string unchanged to the service. Nothing is
			// forwarded while the service is not yet bound.
			aServer.setMySetting(data.getDataString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key raises a confirmation dialog handled by listener. The activity only
		// finishes if the positive button is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			isExit.setButton("确定", listener);
			isExit.setButton2("取消", listener);
			isExit.show();
		}
		return false;
	}

	/**
	 * BUTTON1 is the button registered with setButton ("确定"), and choosing it finishes the
	 * activity. BUTTON2, the cancel button, only closes the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON1:
				finish();
				break;
			case AlertDialog.BUTTON2:
			default:
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	private void findMyIds() {
		mMenu_layout_right = (RelativeLayout) findViewById(R.id.menu_layout_right);
		menu_listview_r = (ListView) mMenu_layout_right.findViewById(R.id.menu_listView_r);
		jfspin = (Spinner) findViewById(R.id.sp_room_name);
		//==========================================左菜单====================================
		mDrawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMenu_layout_left = (RelativeLayout) findViewById(R.id.menu_layout_left);
		menu_listview_l_ins = (ExpandableListView) mMenu_layout_left.findViewById(R.id.menu_listView_l);
		menu_listview_l_device = (ListView) findViewById(R.id.menu_listView_l2);
		//==========================================实时数据==========================================
		realtimeScrollview = (ScrollView) findViewById(R.id.scrollview);
		realtimeLayout = (AbsoluteLayout) findViewById(R.id.realtime_abslayout);
		iv_realtimebk = (ImageView)findViewById(R.id.ima_mainbkimage);
		//==========================================历史记录==========================================
		tv_history = (LinearLayout) findViewById(R.id.dcms_history);
		historybegin = (Spinner) findViewById(R.id.sp_his_begin);
		historyend = (Spinner) findViewById(R.id.sp_his_end);
		lv_history_result = (ListView) findViewById(R.id.history_result);
		//==========================================报警事件==========================================
		tv_alarm = (LinearLayout) findViewById(R.id.dcms_alarm);
		lv_alarm_result = (ListView) findViewById(R.id.alarm_result);
		et_alarm_datebegin = (EditText) findViewById(R.id.alarm_date_begin);
		et_alarm_dateend = (EditText) findViewById(R.id.alarm_date_end);
		sp_alarm_room = (Spinner) findViewById(R.id.sp_alrm_room);
		sp_alarm_dev = (Spinner) findViewById(R.id.sp_alarm_device);
		sp_alarm_ins = (Spinner) findViewById(R.id.sp_alarm_ins);
		//==========================================操作记录==========================================
		tv_operation = (LinearLayout) findViewById(R.id.dcms_operation);
		lv_operation_result = (ListView) findViewById(R.id.operation_result);
		et_operation_datebegin = (EditText) findViewById(R.id.operation_date_begin);
		et_operation_dateend = (EditText) findViewById(R.id.operation_date_end);
		et_operation_content = (EditText) findViewById(R.id.operation_content);
		sp_operation_user = (Spinner) findViewById(R.id.sp_operation_user);
		sp_operation_name = (Spinner) findViewById(R.id.sp_operation_name);
		//==========================================刷卡记录==========================================
		tv_access = (LinearLayout) findViewById(R.id.dcms_access);
		lv_access_result = (ListView) findViewById(R.id.access_result);
		et_access_datebegin = (EditText) findViewById(R.id.access_date_begin);
		et_access_dateend = (EditText) findViewById(R.id.access_date_end);
		sp_access_carnum = (Spinner) findViewById(R.id.sp_access_carnum);
		sp_access_name = (Spinner) findViewById(R.id.sp_access_name);
		sp_access_department = (Spinner) findViewById(R.id.sp_access_dep);
		sp_access_door = (Spinner) findViewById(R.id.sp_access_door);
	}
	
	/**
	 * Fills the right drawer from mainMenuGetData. An item's position in that list decides which
	 * case DrawerItemClickListenerRight runs.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void initRightMenu() {

		SimpleAdapter mainMenuAdapter = new SimpleAdapter(this, mainMenuGetData(),
				R.layout.menu_main_item, new String[] { "tv_menu_realtime", "ima_menu_main" },
				new int[] { R.id.tv_menu_realtime, R.id.ima_menu_main });
		menu_listview_r.setAdapter(mainMenuAdapter);
		// 监听事件
		menu_listview_r.setOnItemClickListener(new DrawerItemClickListenerRight());
	}
	

	/**
	 * Loads the rooms, picks the current room and device, and builds the device and item lists for
	 * the left drawer. It also loads the chosen device's widget layout into curDeviceSettingList
	 * and wires the room spinner so that choosing another room rebuilds both left lists.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initLeftMenu() {

		Log.i("onCreate", "before initMenu000000000000");
		// If machineroom.xml cannot be read, the whole room and device setup in this block is
		// skipped.
		if (initLeftMenuDevice()) {
			Log.i("onCreate", "after initLeftMenuDevice");
			if (rooms == null) {// 如果没有机房
				Toast.makeText(this, "无法获取机房信息", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// 加载第一个机房的数据信息
					if("".equals(strCurRoomName.trim())){
						// An empty current room falls back to the first room in the file. A
						// MachineRooms element with no rooms makes get(0) throw, which the catch
						// below only logs.
						strCurRoomName = listRooms.get(0);
						strCurRoomID = listRoomsID.get(0);
					}
					List<String> deviceList = getCurRoomDeviceList(strCurRoomName);//获取第一个机房的设备
					List<String> deviceidList = getCurRoomDeviceIDList(strCurRoomName);//获取第一个机房的设备ID
					createLeftMenuNames(deviceList);//第一个机房初始化左边实时数据的设备列表
					createLeftMenuIDs(deviceidList);
					Log.i("onCreate", "after createLeftMenuIDs");
				} catch (Exception ex) {
					Log.i("onCreate", "before getCurRoomDeviceList ex.printStackTrace();");
					ex.printStackTrace();
				}
			}
		}
		// getCurRoomDeviceList has already set strCurDeviceName to the last visible device of the
		// room, so that device's setting.xml layout is the first one shown.
		if (initSetting()) {// 获取设置信息
			Log.i("onCreate", "after initSetting");
			Log.i("strCurDeviceName:", strCurDeviceName);
			Log.i("strCurRoomName:", strCurRoomName);
			curDeviceSettingList = getDeviceInsList(strCurDeviceName, strCurRoomName);
		}
		//设置机房
		jfnameslist = (ArrayList<String>) listRooms;
		// The spinner adapter shares the listRooms object itself, so its entries are the room
		// names in file order.
		jfnameadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, jfnameslist);//设定下拉框默认样式
		jfspin.setAdapter(jfnameadapter);
		jfnameadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jfspin.setSelection(0, true);
		// The listener is attached after setSelection, so it handles the positions the user picks
		// from then on.
		jfspin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes jfnameslist and listRoomsID alike, because both were filled in the
				// same order.
				strCurRoomName = jfnameslist.get(arg2);
				Log.i("strCurRoomName", strCurRoomName);
				strCurRoomID = listRoomsID.get(arg2);
				Log.i("strCurRoomID", strCurRoomID);
				if("".equals(strCurRoomName.trim())){
					strCurRoomName = listRooms.get(0);
					strCurRoomID = listRoomsID.get(0);
				}
				//获取当前机房的设备列表
				List<String> deviceList = getCurRoomDeviceList(strCurRoomName);
				List<String> deviceidList = getCurRoomDeviceIDList(strCurRoomName);
				//根据当前机房数据来初始化
				createLeftMenuNames(deviceList);
				createLeftMenuIDs(deviceidList);
				Log.i("Count:", " "+leftMenuDeviceAdapter.getCount());
				//刷新adapter
				leftMenuInsAdapter.notifyDataSetChanged();//左面仪表列表
				leftMenuDeviceAdapter.notifyDataSetChanged();//左面设备列表
				Log.i("Count:", " "+leftMenuDeviceAdapter.getCount());
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//设备
		leftMenuDeviceAdapter = new ArrayAdapter<String>(Dcms.this,R.layout.menu_item_l,group);
		menu_listview_l_device.setAdapter(leftMenuDeviceAdapter);
		menu_listview_l_device.setCacheColorHint(Color.TRANSPARENT);// 设置拖动列表的时候防止出现黑色背景
		Log.i("onCreate", "before initMenu2");
		//仪表数据
		leftMenuInsAdapter = new LeftMenuInsAdapter();
		menu_listview_l_ins.setAdapter(leftMenuInsAdapter);
		Log.i("onCreate", "before initMenu3");
		menu_listview_l_ins.setCacheColorHint(Color.TRANSPARENT);// 设置拖动列表的时候防止出现黑色背景
		menu_listview_l_ins.setGroupIndicator(null);// 去掉自带的小箭头
		//================================================================================
		SimpleAdapter mainMenuAdapter = new SimpleAdapter(this, mainMenuGetData(),
				R.layout.menu_main_item, new String[] { "tv_menu_realtime", "ima_menu_main" },
				new int[] { R.id.tv_menu_realtime, R.id.ima_menu_main });
		menu_listview_r.setAdapter(mainMenuAdapter);
		Log.i("onCreate", "before initMenu4");
		// 设置事件监听
		menu_listview_l_ins.setOnChildClickListener(new OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Choosing an item records its device and item names and ids, which historySearch
				// later sends. Returning false leaves the click to the list's default handling.
				strCurDeviceName = (String) leftMenuInsAdapter.getGroup(groupPosition);
				strCurMonitorItemName = (String) leftMenuInsAdapter.getChild(groupPosition, childPosition);
				strCurDeviceID = (String) leftMenuInsAdapter.getGroupNameID(groupPosition);
		    	strCurMonitorItemID = (String) leftMenuInsAdapter.getChildNameID(groupPosition, childPosition);
		    	mDrawer_layout.closeDrawer(mMenu_layout_left);
		    	return false;
		}});
		menu_listview_l_device.setOnItemClickListener(new DrawerItemClickListenerLeft());
		menu_listview_r.setOnItemClickListener(new DrawerItemClickListenerRight());
		
		Log.i("onCreate", "end initMenu");
	}
	
	/**
	 * Parses machineroom.xml into rooms, where each room holds its devices and each device its
	 * monitor items, and fills listRooms and listRoomsID in document order. Returns false if the
	 * file is missing or any read or parse step throws. In that case, whatever was parsed before
	 * the error stays in place.
	 */
	public boolean initLeftMenuDevice(){
		boolean blok = true;
		try {
            String filePath = getFilesDir() + "/machineroom.xml";            
            System.out.println(filePath);
            File xmlFile = new File(filePath);
            if (!xmlFile.exists()) {// 如果不存在则提示失败
                Toast.makeText(Dcms.this,"获取机房信息列表失败", Toast.LENGTH_SHORT).show();
                return false;
            } 
            else{
                InputStream inputStream = new FileInputStream(xmlFile); 
                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(inputStream, "utf-8");
                
                // The previous list is cleared and then replaced. listRoomsID gets the same
                // treatment so the two lists stay index-aligned.
                if (listRooms != null) {
                	listRooms.clear();
                }
                listRooms = new ArrayList<String>();
                
                if (listRoomsID != null) {
                	listRoomsID.clear();
                }
                listRoomsID = new ArrayList<String>();
                
                MachineRoom room = null;
                Device device = null;
                
                int eventType = parser.getEventType(); // 获得事件类型
                while (eventType != XmlPullParser.END_DOCUMENT) {
                	switch (eventType) {                    
                    case XmlPullParser.START_DOCUMENT:
                        break;                        
                    case XmlPullParser.START_TAG: 
                        // Expected nesting: MachineRooms, then MachineRoom with name and id, then
                        // Device with name and id, then Ins with an id attribute and its display
                        // name as element text.
                        if ("MachineRooms".equals(parser.getName())) {
                        	rooms = new ArrayList<MachineRoom>();
                        }
                        else if ("MachineRoom".equals(parser.getName())) {
                        	room = new MachineRoom();                        	
                        	room.devices = new ArrayList<Device>();
                            String strRoomName = parser.getAttributeValue(null,"name");
                            String strRoomID = parser.getAttributeValue(null,"id");
                            
                            room.setId(strRoomID);
                            room.setName(strRoomName);
                            listRooms.add(strRoomName);
                            listRoomsID.add(strRoomID);
                        } 
                        else if ("Device".equals(parser.getName())) {
                        	device = new Device();
                        	device.ins = new ArrayList<MonitorItem>();
                            String strDeviceName = parser.getAttributeValue(null,"name");
                            String strDeviceID = parser.getAttributeValue(null,"id");
                            device.setId(strDeviceID);
                            device.setName(strDeviceName);
                        } 
                        else if ("Ins".equals(parser.getName())) {                        	
                        	MonitorItem mItem = new MonitorItem();
                        	String strInsID = parser.getAttributeValue(null,"id");
                        	// nextText reads the element text and leaves the parser on the closing
                        	// Ins tag. The parser.next() at the end of the loop then moves past
                        	// it, so the END_TAG case below is not reached for Ins.
                        	String strInsName = parser.nextText();
                        	mItem.setId(strInsID);
                        	mItem.setName(strInsName);
                        	// Relies on each Ins sitting inside a Device. An Ins before any Device
                        	// would meet a null device and end the parse through the catch.
                        	device.ins.add(mItem);
                        }
                        break;                        
                    case XmlPullParser.END_TAG :
                        if ("MachineRoom".equals(parser.getName())) {
                        	// Rooms and devices are attached at their closing tags, so each device
                        	// lands in the room whose element encloses it.
                        	rooms.add(room);
                        } 
                        else if ("Device".equals(parser.getName())) {
                        	room.devices.add(device);
                        } 
                        else if ("Ins".equals(parser.getName())) {
                        }
                        break;                        
                    default:
                        break;
                	}
                	eventType = parser.next();
                }
                inputStream.close();
            }
        } catch (Exception e) {
            blok = false;
            e.printStackTrace();
        }

        return blok;
	}
	
	/**
	 * Parses setting.xml into settings, where each room lists the devices the current user may
	 * see. Each device lists its display items with type, position, size, text, colour, font size,
	 * images, flags and zValue. Returns false if the file is missing or any attribute fails to
	 * parse.
	 */
	public boolean initSetting(){
		boolean blok = true;
		try {
            File xmlFile = new File(getFilesDir() + "/setting.xml"); 
            if (!xmlFile.exists()) {// 如果不存在则提示失败
                Toast.makeText(Dcms.this,"获取设置信息列表失败", Toast.LENGTH_SHORT).show();
                return false;
            } 
            else{
                InputStream inputStream = new FileInputStream(xmlFile); 
                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(inputStream, "utf-8");                 
                RoomDeviceIns room = null;
                DeviceIns device = null;
                int eventType = parser.getEventType(); // 获得事件类型
                while (eventType != XmlPullParser.END_DOCUMENT) {
                	switch (eventType) {                    
                    case XmlPullParser.START_DOCUMENT:
                        break;                        
                    case XmlPullParser.START_TAG: 
                        if ("MachineRooms".equals(parser.getName())) {
                        	settings = new ArrayList<RoomDeviceIns>();
                        }
                        else if ("MachineRoom".equals(parser.getName())) {
                        	room = new RoomDeviceIns();                        	
                        	room.devices = new ArrayList<DeviceIns>();
                        	String strRoomID = parser.getAttributeValue(null,"id");
                        	String strRoomName = parser.getAttributeValue(null,"name");
                        	Log.i("onCreate", strRoomName);
                        	Log.i("parser.getAttributeValue", strRoomID);
                        	// A missing or empty room id is stored as "0".
                        	if(strRoomID==null){
                        		strRoomID = "0";
                        	}
                        	else{
                        		if("".equals(strRoomID)){
                        			strRoomID = "0";
                        		}
                        	}
                        	
                            room.setId(strRoomID);
                            room.setName(strRoomName);
                        } 
                        else if ("Device".equals(parser.getName())) {
                        	device = new DeviceIns();
                        	device.inss = new ArrayList<Ins>();
                        	device.setId(parser.getAttributeValue(null,"id"));
                        	device.setName(parser.getAttributeValue(null,"name"));
                        	Log.i("onCreate", parser.getAttributeValue(null,"name"));
                        	device.setBkimage(parser.getAttributeValue(null,"bkimage"));
                        	Log.i("setBkimage", parser.getAttributeValue(null,"bkimage"));
                        	// Every Device needs a name attribute, since calling length on a null
                        	// name throws and ends the parse with false.
                        	Log.i("Device name Length:", ""+parser.getAttributeValue(null,"name").length());
                        	device.setUser(parser.getAttributeValue(null,"user"));
                        } 
                        else if ("Ins".equals(parser.getName())) {                        	
                        	Ins ins = new Ins();
                        	// type and zValue are parsed with no empty check, so every Ins needs
                        	// both. The other numeric attributes must be present but may be empty,
                        	// in which case -1 is stored.
                        	ins.setViewType(Integer.parseInt(parser.getAttributeValue(null,"type")));
                        	String strRes = parser.getAttributeValue(null,"id");
                        	// For example, id="" stores -1 and id="17" stores 17. An absent
                        	// attribute yields null, so length() throws and the whole parse
                        	// returns false.
                        	if(strRes.length()>0){
                        		ins.setId(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setId(-1);
                        	}
                        	strRes = parser.getAttributeValue(null,"xPos");
                        	if(strRes.length()>0){
                        		ins.setxPos(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setxPos(-1);
                        	}
                        	strRes = parser.getAttributeValue(null,"yPos");
                        	if(strRes.length()>0){
                        		ins.setyPos(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setyPos(-1);
                        	}
                        	strRes = parser.getAttributeValue(null,"width");
                        	if(strRes.length()>0){
                        		ins.setWidth(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setWidth(-1);
                        	}
                        	strRes = parser.getAttributeValue(null,"height");
                        	if(strRes.length()>0){
                        		ins.setHeight(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setHeight(-1);
                        	}
                        	ins.setText(parser.getAttributeValue(null,"text"));
                        	ins.setInsName(parser.getAttributeValue(null,"InsName"));
                        	ins.setColor(parser.getAttributeValue(null,"color"));
                        	strRes = parser.getAttributeValue(null,"textSize");
                        	if(strRes.length()>0){
                        		ins.setFontSize(Integer.parseInt(strRes));
                        	}
                        	else{
                        		ins.setFontSize(-1);
                        	}
                        	ins.setItemImage(parser.getAttributeValue(null,"image"));
                        	ins.setItemImage2(parser.getAttributeValue(null,"image2"));
                        	// These flags are true only for the exact text "1". Values such as
                        	// "true", "01" or a missing attribute give false.
                        	ins.setAlarm("1".equals(parser.getAttributeValue(null,"alarm")));
                        	ins.setFlowBarDirection("1".equals(parser.getAttributeValue(null,"direction")));
                        	ins.setzValue(Float.parseFloat(parser.getAttributeValue(null,"zValue")));
                            device.inss.add(ins);
                            Log.i("onCreate", "device.inss.add(ins)");
                        }
                        break;                        
                    case XmlPullParser.END_TAG 
                    	:
                        if ("MachineRoom".equals(parser.getName())) {
                        	settings.add(room);//一个机房
                        } 
                        else if ("Device".equals(parser.getName())) {
                        	//针对用户来显示页面
                        	String strUser = device.getUser();
                        	// An empty user attribute shows the device to everyone. Otherwise the
                        	// comma-separated names must contain strCurUser exactly, so
                        	// "admin,ops" shows it to ops but not to "Ops" or " ops".
                        	if(strUser.length()<1){
                        		room.devices.add(device);//当前机房的设备
                        	}
                        	else{
                        		String[] users = strUser.split(",");
                        		for(int i=0;i<users.length;i++){
                        			if(users[i].equals(strCurUser)){
                        				room.devices.add(device);
                        			}
                        		}
                        	}
                        } 
                        else if ("Ins".equals(parser.getName())) {
                        }
                        break;                        
                    default:
                        break;
                	}
                	eventType = parser.next();
                }
                inputStream.close();
            }
        } catch (Exception e) {
            blok = false;
            e.printStackTrace();
        }
        return blok;
	}
	/**
	 * Lists the visible device names of the named room from rooms, using the same user rule as
	 * setting.xml. Returns null for an empty name. As a side effect, strCurDeviceName ends as the
	 * last device added, which initLeftMenu uses to pick the layout.
	 */
	public List<String> getCurRoomDeviceList(String roomname) {
		List<String> dList = new ArrayList<String>();
		if("".equals(roomname)){
			dList = null;
		}
		else{
			for(MachineRoom mr:rooms){
				if(mr.getName().equals(roomname)){
					List<Device> des = mr.devices;
					for(Device de:des){//遍历设备
						//用户过滤
						String strUser = de.getUser();
						if(strUser.length()<1){
							dList.add(de.getName());//过滤完毕
							strCurDeviceName =de.getName();
						}
						else{
							String[] users = strUser.split(",");
							for(String user : users){
								if(user.equals(strCurUser)){
									dList.add(de.getName());
									strCurDeviceName = de.getName();
								}
							}
						}
					}
				}
			}
		}
		return dList;
	}
	/**
	 * Same walk as getCurRoomDeviceList, but collecting ids. Before filtering, it sets
	 * strCurDeviceID and strCurMonitorItemID from the room's first device and that device's first
	 * item, so that device needs at least one item.
	 */
	public List<String> getCurRoomDeviceIDList(String roomname) {
		List<String> dList = new ArrayList<String>();
		if("".equals(roomname)){
			dList = null;
		}
		else{
			for(MachineRoom mr:rooms){
				if(mr.getName().equals(roomname)){
					List<Device> des = mr.devices;
					if(des.size()>0){
						strCurDeviceID = des.get(0).getId();
						strCurMonitorItemID = des.get(0).ins.get(0).getId();
					}
					for(Device de:des){//遍历设备
						//用户过滤
						String strUser = de.getUser();
						if(strUser.length()<1){
							dList.add(de.getId());//过滤完毕
						}
						else{
							String[] users = strUser.split(",");
							for(String user : users){
								if(user.equals(strCurUser)){
									dList.add(de.getId());
								}
							}
						}
					}
				}
			}
		}
		return dList;
	}
	
	/**
	 * group holds the current room's device names and groupid their ids; child holds each device's
	 * item names and childid their ids. Index i in every list refers to the same device.
	 */
	List<String> group;//设备
	List<List<String>> child;//仪表
	List<String> groupid;
	List<List<String>> childid;
	
	/**
	 * Clears and refills group in place because leftMenuDeviceAdapter holds this exact list. child
	 * is replaced instead, which works because LeftMenuInsAdapter reads the field on every call. A
	 * null argument makes addAll throw.
	 */
	public void createLeftMenuNames(List<String> list) {
		Log.i("createLeftMenuNames", "begin createLeftMenuNames");
		child = new ArrayList<List<String>>();
		if(group!=null){
			group.clear();
		}
		else{
			group=new ArrayList<String>();
		}
		group.addAll(list);
		List<String> devlist;
		for(int i=0;i<group.size();i++){
			Log.i("GROUP", group.get(i));
			//根据设备大组名称查询仪表
			devlist = getDeviceMonitor(group.get(i));
			child.add(devlist);
		}
		Log.i("createLeftMenuNames", "end createLeftMenuNames");
	}
	/**
	 * Keeps the given list itself as groupid. Each device's item ids are looked up in the room
	 * matching strCurRoomID, so that id must already name the current room.
	 */
	public void createLeftMenuIDs(List<String> list) {
		childid = new ArrayList<List<String>>();
		groupid = list;
		List<String> devlist;
		for(int i=0;i<groupid.size();i++){
			Log.i("GROUP", group.get(i));
			// 根据设备ID获取仪表ID
			devlist = getDeviceMonitorID(groupid.get(i));
			childid.add(devlist);
		}
	}
	/**
	 * Matches the room by the strCurRoomName field, not by an argument, so the current room must
	 * be set before calling. If a device name appears twice in the room, both item lists are
	 * merged into the result.
	 */
	public List<String> getDeviceMonitor(String devname) {
		List<String> list = new ArrayList<String>();
		for(MachineRoom mr:rooms){
			if(mr.getName().equals(strCurRoomName)){
				List<Device> dvl = mr.devices;
				for (Device dv : dvl) {
					if (dv.getName().equals(devname)) {
						List<MonitorItem> mil = dv.ins;
						for (MonitorItem mi : mil) {
							list.add(mi.getName());
						}
					}
				}
			}
		}
		return list;

	}
	/**
	 * Like getDeviceMonitor, but matches the room by strCurRoomID and the device by id, and
	 * returns item ids in file order.
	 */
	public List<String> getDeviceMonitorID(String devnameID) {
		List<String> list = new ArrayList<String>();
		for(MachineRoom mr:rooms){
			if(mr.getId().equals(strCurRoomID)){
				List<Device> dvl = mr.devices;
				for (Device dv : dvl) {
					if (dv.getId().equals(devnameID)) {
						List<MonitorItem> mil = dv.ins;
						for (MonitorItem mi : mil) {
							list.add(mi.getId());
						}
					}
				}
			}
		}
		return list;

	}
	//获取设备设置的仪表
	public List<Ins> getDeviceInsList(String devicename,String roomname) {
		// Returns the device's own item list from settings rather than a new one, and records the
		// device's background image name. With no settings or no matching device, it returns an
		// empty list and the background name stays empty. If several devices match, the last one
		// wins.
		List<Ins> list= new ArrayList<Ins>();
		strCurDeviceBkImage = "";
		Log.i("DEvice Name ", devicename + devicename.length());
		if (settings == null){
			return list;
		}
		else{
			for(RoomDeviceIns rdi : settings){
				if(rdi.getName().equals(roomname)){
					for (DeviceIns di : rdi.devices){
						if(di.getName().equals(devicename)){
							strCurDeviceBkImage = di.getBkimage();
							Log.i("strCurDeviceBkImage", strCurDeviceBkImage);
							list = di.inss;
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Both date spinners share dateadapter, so one refresh from initHistory updates both lists.
	 */
	private void initHistoryUI() {
		historydates = new ArrayList<String>();
		historydates.addAll(Arrays.asList(historydate));
		dateadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, historydates);
		historybegin.setAdapter(dateadapter);
		dateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		historybegin.setSelection(0, true);
		historybegin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		historyend.setAdapter(dateadapter);
		dateadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		historyend.setSelection(0, true);
		historyend.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { 
			}
		});
	}
	/**
	 * Shows a progress dialog, fetches the dates the server holds history for, and replaces the
	 * spinner entries. The reply is split on ";". An empty reply still yields one empty entry, so
	 * the "no dates" toast appears only for a reply made of separators alone.
	 */
	private void initHistory() {
		progressDialog = ProgressDialog.show(Dcms.this, null,"正在初始化数据中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip, "gethistorydate","all");
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	String[] dateStringList = strResult.split(";");
        					if (dateStringList.length > 0) {
        						dateadapter.clear();
        						for ( String str : dateStringList) {
        							dateadapter.add(str);
        						}
        					} else {
        						Toast.makeText(getApplicationContext(), "没查询到历史日期",Toast.LENGTH_SHORT).show();
        					}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                    		Toast.makeText(getApplicationContext(), "获取历史日期失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
	}
	
	private void initAlarmUI() {
		roomnamelist = new ArrayList<String>();
		roomnamelist.add("全部");
		roomnameadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, roomnamelist);
		sp_alarm_room.setAdapter(roomnameadapter);
		roomnameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_alarm_room.setSelection(0, true);
		sp_alarm_room.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// After the panel has opened, choosing a room reloads the device spinner through
				// changeRoomItem.
				if(m_bInitDoneAlarm){
					Log.i("----------", "onItemSelectedonItemSelectedonItemSelectedonItemSelectedonItemSelectedonItemSelected");
					
					strAlarmRoom = roomnameadapter.getItem(arg2).toString();
					changeRoomItem(strAlarmRoom);
					arg0.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		devnamelist = new ArrayList<String>();
		devnamelist.add("全部");
		devnameadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, devnamelist);
		sp_alarm_dev.setAdapter(devnameadapter);
		devnameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_alarm_dev.setSelection(0, true);
		sp_alarm_dev.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(m_bInitDoneAlarm){
					strAlarmDev = devnameadapter.getItem(arg2).toString();
					// The item query needs the room as well as the device, so both are joined as
					// "device;room", for example "D1;R1".
					String strDevRoom = strAlarmDev + ";" +sp_alarm_room.getSelectedItem().toString();
					changeDevItem(strDevRoom);
					arg0.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		insnamelist = new ArrayList<String>();
		insnamelist.add("全部");
		insnameadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, insnamelist);
		sp_alarm_ins.setAdapter(insnameadapter);
		insnameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_alarm_ins.setSelection(0, true);
		sp_alarm_ins.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The item spinner is not gated, because choosing an item only records the filter
				// and queries nothing.
				strAlarmIns = insnameadapter.getItem(arg2).toString();
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The date is picked through a dialog and written into the field as year-month-day text.
		et_alarm_datebegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
		et_alarm_dateend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
	}
	/**
	 * Loads the room, device and item names for the alarm filters. The reply must split on "%"
	 * into at least three parts, each a ";"-separated list. Each spinner is reset to "全部" followed
	 * by the names, so "R1;R2%D1%I1;I2" gives rooms 全部,R1,R2, devices 全部,D1 and items 全部,I1,I2.
	 */
	private void initAlarm() {
		progressDialog = ProgressDialog.show(Dcms.this, null,"正在初始化数据中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getallname", "all");
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	String[] allname = strResult.split("%");
                        	Log.i("allname.length:", ""+allname.length);
                        	Log.i("allname[0]:", allname[0]);
        					if (allname.length > 2) {
        						String roomnamelist = allname[0];//返回的是机房、设备、仪表的名称信息
        						String devnamelist = allname[1];
        						String insnamelist = allname[2];
        						String[] roomnames = roomnamelist.split(";");
        						String[] devnames = devnamelist.split(";");
        						String[] insnames = insnamelist.split(";");
        						if(roomnames.length>0){
        							roomnameadapter.clear();
        							roomnameadapter.add("全部");
        							for ( String str : roomnames) {
            							roomnameadapter.add(str);
            						}
        						}
        						if(devnames.length>0){
        							devnameadapter.clear();
        							devnameadapter.add("全部");
        							for ( String str : devnames) {
        								devnameadapter.add(str);
            						}
        						}
        						if(insnames.length>0){
        							insnameadapter.clear();
        							insnameadapter.add("全部");
        							for ( String str : insnames) {
        								insnameadapter.add(str);
            						}
        						}
        					} else {
        						Toast.makeText(getApplicationContext(), "没查询到机房、设备和监测量的名称", Toast.LENGTH_SHORT).show();  
        					}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                    		Log.i("Query", "服务器连接失败⋯⋯");
                    		Toast.makeText(getApplicationContext(), "获取机房、设备和监测量的名称失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
	}
	
	/**
	 * The operation filters start with a single "全部" entry until initOperation loads the real
	 * names.
	 */
	private void initOperationUI() {
		operationuserlist = new ArrayList<String>();
		operationuserlist.addAll(Arrays.asList(operationusers));
		opuseradapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operationuserlist);
		sp_operation_user.setAdapter(opuseradapter);
		opuseradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_operation_user.setSelection(0, true);
		sp_operation_user.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		operationnamelist = new ArrayList<String>();
		operationnamelist.addAll(Arrays.asList(operationnames));
		opnameadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, operationnamelist);
		sp_operation_name.setAdapter(opnameadapter);
		opnameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_operation_name.setSelection(0, true);
		sp_operation_name.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		et_operation_datebegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first, since tapping the field may have opened it over
				// the date dialog.
				hideIM(v);
				showDatePickerDialog(v);
			}
		});
		et_operation_dateend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				showDatePickerDialog(v);
			}
		});
	}
	/**
	 * Expects a reply of "users#names": two "#"-separated parts, each split on ";", such as
	 * "u1;u2#n1;n2". With fewer than two parts, a toast reports nothing found and the spinners
	 * keep their entries.
	 */
	private void initOperation() {
		progressDialog = ProgressDialog.show(Dcms.this, null,"正在初始化数据中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getuserandname", "all");
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	String[] userandname = strResult.split("#");
        					if (userandname.length > 1) {
        						String userlist = userandname[0];
        						String namelist = userandname[1];
        						String[] users = userlist.split(";");
        						String[] names = namelist.split(";");
        						if(users.length>0){
        							opuseradapter.clear();
        							opuseradapter.add("全部");
        							for ( String str : users) {
        								opuseradapter.add(str);
            						}
        						}
        						if(names.length>0){
        							opnameadapter.clear();
        							opnameadapter.add("全部");
        							for ( String str : names) {
        								opnameadapter.add(str);
            						}
        						}
        					} else {
        						Toast.makeText(getApplicationContext(), "没查询到用户名和用户姓名", Toast.LENGTH_SHORT).show();  
        					}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                    		Log.i("Query", "服务器连接失败⋯⋯");
                    		Toast.makeText(getApplicationContext(), "获取用户名和用户姓名失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
	}
	
	/**
	 * Four card-swipe filters, each starting at "全部". initAccess replaces their entries with
	 * values from the server.
	 */
	private void initAccessUI() {
		accesscardlist = new ArrayList<String>();
		accesscardlist.addAll(Arrays.asList(accesscarnums));
		accardadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, accesscardlist);
		sp_access_carnum.setAdapter(accardadapter);
		accardadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_access_carnum.setSelection(0, true);
		sp_access_carnum.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		accessnamelist = new ArrayList<String>();
		accessnamelist.addAll(Arrays.asList(accessnames));
		acnameadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, accessnamelist);
		sp_access_name.setAdapter(acnameadapter);
		acnameadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_access_name.setSelection(0, true);
		sp_access_name.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		accessdeplist = new ArrayList<String>();
		accessdeplist.addAll(Arrays.asList(accessdepartments));
		acdepadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, accessdeplist);
		sp_access_department.setAdapter(acdepadapter);
		acdepadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_access_department.setSelection(0, true);
		sp_access_department.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		accessdoorlist = new ArrayList<String>();
		accessdoorlist.addAll(Arrays.asList(accessdoors));
		acdooradapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, accessdoorlist);
		sp_access_door.setAdapter(acdooradapter);
		acdooradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_access_door.setSelection(0, true);
		sp_access_door.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		et_access_datebegin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
		et_access_dateend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
	}
	
	/**
	 * Expects a reply of "cards#names#departments#doors", with at least four "#"-parts, each split
	 * on ";". Every spinner is reset to "全部" plus its values; with fewer parts, a toast reports
	 * nothing found.
	 */
	private void initAccess() {
		progressDialog = ProgressDialog.show(Dcms.this, null,"正在初始化数据中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getcardnamedepdoor", "all");
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	String[] cardnamedepdoor = strResult.split("#");
        					if (cardnamedepdoor.length > 3) {
        						String cardlist = cardnamedepdoor[0];
        						String namelist = cardnamedepdoor[1];
        						String deplist = cardnamedepdoor[2];
        						String doorlist = cardnamedepdoor[3];
        						String[] cards = cardlist.split(";");
        						String[] names = namelist.split(";");
        						String[] deps = deplist.split(";");
        						String[] doors = doorlist.split(";");
        						if(cards.length>0){
        							accardadapter.clear();
        							accardadapter.add("全部");
        							for ( String str : cards) {
        								accardadapter.add(str);
            						}
        						}
        						if(names.length>0){
        							acnameadapter.clear();
        							acnameadapter.add("全部");
        							for ( String str : names) {
        								acnameadapter.add(str);
            						}
        						}
        						if(deps.length>0){
        							acdepadapter.clear();
        							acdepadapter.add("全部");
        							for ( String str : deps) {
        								acdepadapter.add(str);
            						}
        						}
        						if(doors.length>0){
        							acdooradapter.clear();
        							acdooradapter.add("全部");
        							for ( String str : doors) {
        								acdooradapter.add(str);
            						}
        						}
        					} else {
        						Toast.makeText(getApplicationContext(), "没查询到卡号、姓名、部门和门名信息", Toast.LENGTH_SHORT).show();  
        					}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                        Toast.makeText(getApplicationContext(), "获取用户名和用户姓名失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
	}
	
	/**
	 * Current room, device and monitor item chosen through the drawers. historySearch sends the
	 * three ids, and getDeviceInsList uses the room and device names to pick a layout.
	 */
	String strCurRoomName = "";
	String strCurDeviceName = "";
	String strCurMonitorItemName = "";
	String strCurRoomID = "";
	String strCurDeviceID = "";
	String strCurMonitorItemID = "";
	
	
	/**
	 * Parsed machineroom.xml. It stays null until initLeftMenuDevice reads a MachineRooms element.
	 */
	List<MachineRoom> rooms = null;
	/**
	 * Parsed setting.xml, already filtered to the devices the current user may see.
	 */
	List<RoomDeviceIns> settings = null;
	/**
	 * Display items of the current device. setRealTimeMonitor sorts this list in place by zValue.
	 */
	List<Ins> curDeviceSettingList = new ArrayList<Ins>();
    //左侧标识
    public ArrayAdapter<String> leftMenuDeviceAdapter = null;
    String strCurDeviceBkImage = "";
    /**
     * Every widget setRealTimeMonitor adds to realtimeLayout, kept so the next rebuild can remove
     * them.
     */
    List<View> viewList = null;
    /**
     * Server ids of the live widgets. createTextView and createImageItem fill it during a rebuild,
     * and each poll sends it.
     */
    List<String> insIdList = null;
    
    /**
     * Timer and its single task. A TimerTask can be scheduled only once, so startUpdateTextValue
     * must run once per activity.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    //历史数据
    public void historySearch(View view) {
    	// Sends the room, device and item ids, the number of days and each selected date, and
    	// shows the ";"-separated reply rows in the result list. The begin position must not be
    	// after the end position. For example, begin 1 and end 3 over dates A,B,C,D gives
    	// "room;dev;item;3;B;C;D".
    	int ib = historybegin.getSelectedItemPosition();
    	int ie = historyend.getSelectedItemPosition();
    	if(ib>ie){
    		Toast.makeText(this, "开始日期大于结束日期", Toast.LENGTH_SHORT).show();
    	}
    	else{
    		// The count is ie - ib + 1, which equals the number of dates the loop appends after
    		// it.
    		String strParam = strCurRoomID + ";" + strCurDeviceID + ";" + strCurMonitorItemID + ";" + (ie-ib+1);
    		String str = "";
    		for(int i=ib;i<=ie;i++){
    			str = ";"+historydates.get(i);
    			strParam = strParam + str;
    		}
    		Log.i("strParam", strParam);
    		final String p = strParam;
    		progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询中，请稍候...", true, false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			new Thread(){
				public void run() {
					final String strResult = QueryService.queryByPost(serverip,"gethistorydataunit", p);
	                if (strResult != null) {
	                	runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if(progressDialog.isShowing()){
	                        		 progressDialog.dismiss();
	                        	}
            					if(strResult.length()<=0 ){
            						Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
            					}
            					String[] res = strResult.split(";");
            					if(res.length>0){
            						ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dcms.this, R.layout.result_list, res);
            						lv_history_result.setAdapter(adapter);
            					}else {
            						Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
            					}
	                        }
	                    });
	                } else {
	                	runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	if(progressDialog.isShowing()){
	                       		 progressDialog.dismiss();
	                           	}
	                        	Log.i("Query", "服务器连接失败⋯⋯");
	                        	Toast.makeText(getApplicationContext(), "获取历史数据失败", Toast.LENGTH_SHORT).show(); 
	                        }
	                    });
	                }
				}
			}.start();
        }
	}   
    
    /**
     * Sends "room;device;item;begin;end". The first three come from the strAlarm fields and the
     * dates are sent as typed, so either may be empty. Reply rows are separated by ";".
     */
    public void alarmSearch(View view) {
    	System.out.println("strAlarmRoom："+strAlarmRoom);
    	System.out.println("strAlarmDev："+strAlarmDev);
    	System.out.println("strAlarmIns："+strAlarmIns);
    	String strBeginDate = et_alarm_datebegin.getText().toString();
    	String strEndDate = et_alarm_dateend.getText().toString();
    	String strParam = strAlarmRoom + ";" +strAlarmDev+ ";" +strAlarmIns+ ";" +strBeginDate+ ";" +strEndDate;

    	progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getalarmdata", strParam);
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	if(strResult.length()<=0 ){
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
							String[] res = strResult.split(";");
							if(res.length > 0){
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dcms.this, R.layout.result_list, res);
								lv_alarm_result.setAdapter(adapter);
							}else {
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                        	Toast.makeText(getApplicationContext(), "获取历史数据失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
    }  
    
    /**
     * Sends "user;name;begin;end;content". The user and name come from the spinners, and content
     * is the free text from et_operation_content.
     */
    public void operationSearch(View view) {
    	String strBeginDate = et_operation_datebegin.getText().toString();
    	String strEndDate = et_operation_dateend.getText().toString();
    	String strUser = sp_operation_user.getSelectedItem().toString();
    	String strName = sp_operation_name.getSelectedItem().toString();
    	String strContent = et_operation_content.getText().toString();
    	String strParam = strUser + ";" +strName+ ";" +strBeginDate+ ";" +strEndDate+ ";" +strContent;
    	
    	progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getoperationdata", strParam);
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	if(strResult.length()<=0 ){
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
							String[] res = strResult.split(";");
							if(res.length > 0){
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dcms.this, R.layout.result_list, res);
								lv_operation_result.setAdapter(adapter);
							}else {
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                        	Toast.makeText(getApplicationContext(), "获取操作记录失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
    }  
    
    /**
     * Sends "card;name;department;door;begin;end" built from the four spinner selections and the
     * two date fields.
     */
    public void accessSearch(View view) {
    	String strBeginDate = et_access_datebegin.getText().toString();
    	String strEndDate = et_access_dateend.getText().toString();
    	String strCard = sp_access_carnum.getSelectedItem().toString();
    	String strName = sp_access_name.getSelectedItem().toString();
    	String strDepartment = sp_access_department.getSelectedItem().toString();
    	String strDoor = sp_access_door.getSelectedItem().toString();
    	String strParam = strCard + ";" +strName+ ";" +strDepartment+ ";" +strDoor + ";" +strBeginDate+ ";" +strEndDate;
    	
    	progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询中，请稍候...", true, false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		new Thread(){
			public void run() {
				final String strResult = QueryService.queryByPost(serverip,"getaccessdata", strParam);
                if (strResult != null) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                        		 progressDialog.dismiss();
                        	}
                        	if(strResult.length()<=0 ){
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
							String[] res = strResult.split(";");
							if(res.length > 0){
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dcms.this, R.layout.result_list, res);
								lv_access_result.setAdapter(adapter);
							}else {
								Toast.makeText(getApplicationContext(), "没有结果", Toast.LENGTH_SHORT).show();  
							}
                        }
                    });
                } else {
                	runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        	if(progressDialog.isShowing()){
                       		 progressDialog.dismiss();
                           	}
                        	Toast.makeText(getApplicationContext(), "获取刷卡记录失败", Toast.LENGTH_SHORT).show();  
                        }
                    });
                }
			}
		}.start();
    }
    
    /**
     * Starts a query for the devices of one room and returns true at once; the device spinner is
     * refilled later on the UI thread. Returns false without querying for an empty name. The item
     * spinner is left unchanged.
     */
    public boolean changeRoomItem(final String roomname){
    	boolean blok = false;
    	if(roomname.length()>=1){
    		Log.i("changeRoomItem-------------------", "机房名称："+roomname);
    		progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询，请稍候...", true, false);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		new Thread(){
    			public void run() {
    				final String strResult = QueryService.queryByPost(serverip,"getdevfromroom", roomname);
    				if (strResult != null) {
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							if(progressDialog.isShowing()){
    								progressDialog.dismiss();
    							}
    							String[] devname = strResult.split(";");
    							if(devname.length>0){
    								devnameadapter.clear();
    								devnameadapter.add("全部");
    								for ( String str : devname ) {
    									devnameadapter.add(str);
    								}
    							} else {
    								Toast.makeText(getApplicationContext(), "没查询到设备的名称", Toast.LENGTH_SHORT).show();  
    							}
    						}
    					});
    				} else {
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							if(progressDialog.isShowing()){
    								progressDialog.dismiss();
    							}
    							Log.i("Query", "服务器连接失败⋯⋯");
    							Toast.makeText(getApplicationContext(), "获取设备的名称失败", Toast.LENGTH_SHORT).show();
    						}
    					});
    				}
    			}
    		}.start();
    		blok = true;
    	}	
    	return blok;
    }
    /**
     * Same pattern for items: sends "device;room" and refills the item spinner with "全部" plus the
     * returned names.
     */
    public boolean changeDevItem(final String devroomname){
    	boolean blok = false;
    	if(devroomname.length()>=1){ 
    		Log.i("changeDevItem", "设备机房名称："+devroomname);
    		progressDialog = ProgressDialog.show(Dcms.this, null,"正在查询，请稍候...", true, false);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		new Thread(){
    			public void run() {
    				final String strResult = QueryService.queryByPost(serverip,"getinsfromdevroom", devroomname);
    				if (strResult != null) {
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							if(progressDialog.isShowing()){
    								progressDialog.dismiss();
    							}
    							String[] insname = strResult.split(";");
    							if(insname.length>0){
    								insnameadapter.clear();//清除,因为存在第一次没有数据,第二次有的情况
    								insnameadapter.add("全部");
    								for ( String str : insname) {
    									insnameadapter.add(str);
    								}
    							} else {
    								Toast.makeText(getApplicationContext(), "没查询到监测量的名称", Toast.LENGTH_SHORT).show();  
    							}
    						}
    					});
    				} else {
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							if(progressDialog.isShowing()){
    								progressDialog.dismiss();
    							}
    							Log.i("Query", "服务器连接失败⋯⋯");
    							Toast.makeText(getApplicationContext(), "获取监测量的名称失败", Toast.LENGTH_SHORT).show();
    						}
    					});
    				}
    			}
    		}.start();
    		blok = true;
    	}
    	return blok;
    }
    
    /**
     * Rebuilds the live panel from curDeviceSettingList. It pauses polling, removes the old
     * widgets, sets the background, resets the ids and sorts the items by zValue, so higher values
     * are added later and drawn on top. Then it creates one widget per item: types 0 and 4 are
     * text, 1 a flow bar, 2 an image, 3 a two-image state, 5 a button and 6 a value control. With
     * no items, polling stays paused.
     */
    public void setRealTimeMonitor(){
    	needUpdateValue = false;
    	if(viewList!=null){
			//把所有子对象全部删除
			for(View vi:viewList){
				if(vi!=null){
					// Each stored widget is detached from its current parent, which is
					// realtimeLayout for the widgets added here.
					ViewGroup parent = (ViewGroup)vi.getParent();
					parent.removeView(vi);
				}
			}
			viewList.clear();
		}
		//显示当前布局
    	Log.i("setRealTimeMonitor", "viewList.clear()");
    	Log.i("setRealTimeMonitor", strCurDeviceBkImage);
    	setBkImage(strCurDeviceBkImage);
    	Log.i("setRealTimeMonitor", "setBkImage() finish");
    	
    	// insIdList may first be created here. The poller reads it, so it must exist before the
    	// first timer tick.
    	if(insIdList==null){
    		insIdList = new ArrayList<String> ();
    	}
    	if(insIdList.size()>0){
    		insIdList.clear();
    	}
    	//按zValue排序
    	Collections.sort(curDeviceSettingList,comp);
    	
    	Log.i("setRealTimeMonitor", "for(Ins ins:curDeviceSettingList)");
    	if(curDeviceSettingList.size()<1){
    		Log.i("setRealTimeMonitor", "curDeviceSettingList.size() < 1");
    	}
		else{
			for (Ins ins : curDeviceSettingList) {
				switch (ins.getViewType()) {
				case 4:
				case 0:
					Log.i("setRealTimeMonitor", "1");
				    TextView tv = createTextView(ins.getId(),ins.getText(),ins.getxPos(),ins.getyPos(),
							ins.getFontSize(),ins.getColor(),m_fScreenR,ins.getViewType());
					// The tag "Ins:" is short enough that the poller treats this view as text
					// rather than as an image.
					tv.setTag("Ins:");
					realtimeLayout.addView(tv);
					viewList.add(tv);
					break;
				case 1:
					Log.i("setRealTimeMonitor", "2");
				    FlowBar fb = new FlowBar(Dcms.this, ins.getId(),
							ins.getxPos(), ins.getyPos(), ins.getWidth(),ins.getHeight(),ins.isFlowBarDirection(), m_fScreenR);
					realtimeLayout.addView(fb);
					viewList.add(fb);
					break;
				case 2:
					Log.i("setRealTimeMonitor", "3");
				    ImageView iv = createImageItem(ins.getId(),ins.getItemImage(),
                            ins.getxPos(),ins.getyPos(),ins.getWidth(), ins.getHeight(), m_fScreenR);
					realtimeLayout.addView(iv);
					viewList.add(iv);
					break;
				case 3:
					Log.i("setRealTimeMonitor", "4");
				    ImageView iv2 = createImageItem(ins.getId(),
                            ins.getItemImage(), ins.getxPos(),
                            ins.getyPos(), ins.getWidth(), ins.getHeight(),m_fScreenR);
					// The tag "Image:first&second" holds both file names, and the poller picks one
					// according to each reply's state field.
					iv2.setTag("Image:"+ins.getItemImage()+"&"+ins.getItemImage2());
					realtimeLayout.addView(iv2);
					viewList.add(iv2);
					break;
				case 5:
					Log.i("setRealTimeMonitor", "5");
					// Copied into a final local so the click listener created in this iteration
					// keeps this item's id.
					final int btnCtrlID = ins.getId();
					Log.i("btnCtrlID", "btnCtrlID:"+btnCtrlID);
					ButtonCtrl btnView = new ButtonCtrl(Dcms.this, ins.getId(),ins.getxPos(),ins.getyPos(), ins.getWidth(),ins.getHeight(),true, m_fScreenR,ins.getText(), ins.getFontSize(), ins.getColor());
					btnView.setTag("Button:"+ins.getId());
					realtimeLayout.addView(btnView);
					viewList.add(btnView);
					btnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showConfirmDialog(btnCtrlID);
						}
					});
					break;
				case 6:
					Log.i("setRealTimeMonitor", "6");
					final int valuesetID = ins.getId();
					Log.i("valuesetID", "valuesetID:"+valuesetID);
					ValueCtrl valctrl = new ValueCtrl(Dcms.this, ins.getId(),ins.getxPos(),ins.getyPos(), ins.getWidth(),ins.getHeight(),true, m_fScreenR,ins.getText(), ins.getFontSize(), ins.getColor());
					// The id is offset by 100000 so ctrlValueSet can find the control. For
					// example, item 12 becomes view 100012, apart from a text widget that may use
					// id 12.
					valctrl.setId(ins.getId()+100000);
					valctrl.setTag("ValueSet:"+ins.getId());
					realtimeLayout.addView(valctrl);
					viewList.add(valctrl);
					valctrl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showGetValueDialog(valuesetID);
						}
					});
					break;
				default:
					Log.i("setRealTimeMonitor", "default");
					break;
				}
				Log.i("setRealTimeMonitor", "12345");
			}
			needUpdateValue = true;
			Log.i("setRealTimeMonitor", "end setRealTimeMonitor");
		}
	}
    
	/**
	 * Orders items by ascending zValue. Equal values compare as 0, and the final return covers
	 * comparisons involving NaN.
	 */
	Comparator<Ins> comp = new Comparator<Ins>(){
    	public int compare(Ins o1, Ins o2) {
    		if(o1.getzValue() < o2.getzValue())
    			return -1;
    		else if(o1.getzValue() == o2.getzValue())
    			return 0;
    		else if(o1.getzValue() > o2.getzValue())
    			return 1;
    		else
    			return 0;
    	}
    };
    
    /**
     * Shows a background from the files directory, scaled uniformly to the screen width; names
     * shorter than four characters clear it. For example, a 540-pixel-wide image on a 1080-pixel
     * screen gets r = 2, so both its width and height double. A file that fails to decode shows a
     * toast and clears the background.
     */
    public void setBkImage(String bmpname){
    	Log.i("setBkImage", bmpname);
    	if(bmpname.length()<4){
    		iv_realtimebk.setImageBitmap(null);
    		return;
    	}
    	else{
	    	String strPath = getFilesDir() + "/" + bmpname;
			Log.i("setImageBitmap:", strPath);
			Bitmap bitmap = BitmapFactory.decodeFile(strPath, null);
			if (bitmap != null) {				
				int imaw = bitmap.getWidth();// 获取宽度
				int imah = bitmap.getHeight();// 获取高度
				float r = (float)userScreenWidthPX/imaw;
				
				Matrix matrix = new Matrix();  
				matrix.postScale(r, r); //长和宽放大缩小的比例
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, imaw,imah, matrix,true);  
				iv_realtimebk.setImageBitmap(resizeBmp);
				Log.i("setImageBitmap:", "end");
			} else {
				Toast.makeText(this, "创建背景图片失败"+strPath, Toast.LENGTH_SHORT).show();
				iv_realtimebk.setImageBitmap(null);
			}
    	}
    }
    
    /**
     * Pause flag read by the timer. It is false during a layout rebuild and while a timer poll
     * runs. The query-panel menu cases clear it, and menu case 0 sets it again.
     */
    boolean needUpdateValue = true;
    /**
     * Requests all registered ids in one blocking call, so it must run off the UI thread; the
     * reply is applied on the UI thread. Ids are prepended, so [5, 9, 12] become "12;9;5;". Each
     * reply record is "id&value&alarm", optionally followed by "&unit" and "&imageState", with
     * records separated by ";".
     */
    public void getrealtimevalueunit(){
    	String strParam = "";
    	if(insIdList.size()<1){
    		Log.i("getrealtimevalueunit", "insIdList.size() < 1");
    		return;
    	}
    	else{
	    	for(int i=0;i<insIdList.size();i++){
	    		String strid = insIdList.get(i);
	    		strParam = strid + ";" + strParam;
	    	}
	    	// Cuts the trailing ";" left by the prepend loop, turning "12;9;5;" into "12;9;5". The
	    	// size check above ensures at least one id.
	    	strParam = strParam.substring(0, strParam.length()-1);
			final String strResult =QueryService.queryByPost(serverip, "getrealtimevalueunit",strParam);
			if (strResult != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("Result:", strResult);
						if (strResult.length() > 0) {
							String[] res = strResult.split(";");
							Log.i("res.length:", ""+res.length);
							if (res.length > 0) {
								for (int k = 0; k < res.length; k++) {
									String strunit = "";
									String strImageState = "";
									String[] str = res[k].split("&");
									Log.i("str.length:", ""+str.length);
									int iLength = str.length;
									// Records with fewer than three fields are skipped. The unit
									// and image state default to empty text.
									if (iLength >= 3) {
										String strid = str[0];
										String strvalue = str[1];
										String stralarm = str[2];
										if (iLength > 3) {
											strunit = str[3];
										}
										if (iLength > 4) {
											strImageState = str[4];
										}
										Log.i("strid:", strid);
										Log.i("strvalue:", strvalue);
										Log.i("stralarm:", stralarm);
										Log.i("strImageState:", strImageState);
										final int findid = Integer.parseInt(strid);
										Log.i("findid:", ""+findid);
										// Only positive ids name a widget, so records with 0 or
										// negative ids are ignored.
										if (findid >= 1) {
											Log.i("findid:", ""+findid);			        				
											View view = null;
											// A failed lookup skips to the next record instead of
											// ending the loop.
											try{
												view = findViewById(findid);
											}
											catch(Exception ex){
												ex.printStackTrace();
												Log.i("view = findViewById(findid)", "ex.printStackTrace()");
												continue;
											}
											
											if(view==null){
												Log.i("view == null:", "continue");
												continue;
											}
											
											// Views without a tag, such as the plain type-2
											// images, are skipped.
											String strTag = (String) view.getTag();
											if (strTag == null) {
												continue;
											}
											Log.i("strTag:", strTag);
											// Tags longer than six characters that start with
											// "Image" switch an image. Tags of six characters or
											// fewer, such as "Ins:", are updated as text. Longer
											// tags with other prefixes, such as "Button:" or
											// "ValueSet:", change nothing.
											if (strTag.length() > 6) {								
												String strType = strTag.substring(0,5);
												if (strType.equals("Image")) {
													String strPar = strTag.substring(6);
													String[] strP = strPar.split("&");
													// A malformed image tag ends processing of the whole
													// reply, not just this record, and re-enables
													// polling.
													if (strP.length != 2) {
														needUpdateValue = true;
														return;
													}
													String strFileName = "";
													System.out.println("报警："+strImageState);
													// Image state "1" shows the second file; any other
													// state shows the first.
													if (strImageState.equals("1")) {
														strFileName = strP[1];
													} else {
														strFileName= strP[0];
													}
													
													System.out.println("strFileName："+strFileName);
													
													String strPath = getFilesDir() + "/" + strFileName;
													Bitmap bitmap = BitmapFactory.decodeFile(strPath, null);
													// a view with no size yet (not laid out, or its image missing) waits for the next refresh
													if (bitmap != null && view.getWidth() > 0) {
														ImageView iv = (ImageView) view;
														Matrix matrix = new Matrix();
														matrix.postScale((float) iv.getWidth()/ bitmap.getWidth(),
																		 (float) iv.getHeight()/ bitmap.getHeight());
														Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
																		bitmap.getWidth(),bitmap.getHeight(),
																		matrix, true);
														iv.setImageBitmap(resizeBmp);
													}
												}
											} else {
												TextView tv = (TextView) view;
												// Text is the value followed by the unit, with "[警]"
												// appended when the alarm field is "1". For example,
												// value "23.5" and unit "℃" give "23.5℃[警]".
												if (stralarm.equals("1")) {
													tv.setText(strvalue + strunit+ "[警]");
												} else {
													tv.setText(strvalue + strunit);
												}
											}
										}
									}
								}
							}
						}
					}
				});
    		}
    	}
		
	}
    
    /**
     * Schedules the poll on the timer thread every 5 seconds after a 5-second delay. The task
     * clears needUpdateValue before polling and sets it back afterwards, so a slow poll is not
     * overlapped by the next tick. Scheduling the same task twice throws IllegalStateException, so
     * this must be called only once.
     */
    public void startUpdateTextValue() {
		System.out.println("startUpdateTextValue begin");
		if (mTimer == null) {
			System.out.println("startUpdateTextValue->mTimer = new Timer()");
			mTimer = new Timer();
		}
		System.out.println("startUpdateTextValue begin2");
		if (mTimerTask == null) {
			System.out.println("startUpdateTextValue->mTimerTask = new TimerTask()");
			mTimerTask = new TimerTask() {
				@Override
				public void run() {					
					// A tick is skipped when polling is paused or the shown layout has no live
					// widgets.
					if(needUpdateValue && insIdList.size()>0){
						needUpdateValue = false;
						getrealtimevalueunit();
						needUpdateValue = true;
					}
				}
			};
			System.out.println("startUpdateTextValue end");
		}

		System.out.println("startUpdateTextValue end2");
		mTimer.schedule(mTimerTask, 5000, 5000);
		System.out.println("startUpdateTextValue end3");
	}
    
    /**
     * Creates a text widget. Type 0 with a positive id is live: it gets the id, is registered for
     * polling and starts with the last stored value; other text shows its fixed text. Font size
     * and position are scaled by r, and type 0 is shifted by fractions of the font size. For
     * example, x 100, size 20 and r 2 give 200 + 0.25×20×2 = 210.
     */
    public TextView createTextView(int id,String t,int x,int y,int tsize,String strColor,float r,int itype){
    	TextView tv = new TextView(Dcms.this);
    	String text = t;
		if(itype==0&&id>0){
			tv.setId(id);
			insIdList.add(""+id);
			text = getValueByIdFromService(id);
		}
		tv.setText(text);
		String s=strColor.trim();
		int len = s.length();
		// Uses the last six hex digits as RRGGBB and ignores anything before them, so "#FF8000"
		// gives 255,128,0. A colour string shorter than six characters makes substring throw.
		int bb = Integer.parseInt(s.substring(len-2,len),16);
		int gg = Integer.parseInt(s.substring(len-4,len-2),16);
		int rr = Integer.parseInt(s.substring(len-6,len-4),16);
		int icolor = Color.rgb(rr, gg, bb);
		tv.setTextColor(icolor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize*r);
		if(itype==0){
			tv.setTranslationX(x*r+0.25f*tsize*r);
			tv.setTranslationY(y*r+0.35f*tsize*r);
		}
		else{
			tv.setTranslationX(x*r);
			tv.setTranslationY(y*r-0.25f*tsize*r);
		}
		return tv;
    }
    /**
     * Creates an image widget and registers a positive id for polling. Position and scaling are
     * applied only if the file decodes; the bitmap is stretched to w×r by h×r. For example, w 50
     * and r 2 over a 25-pixel-wide file give an x scale of 4. A missing file leaves an empty view
     * at the layout origin.
     */
    public ImageView createImageItem(int id,String filename ,int x,int y,int w,int h,float r){
    	ImageView iv = new ImageView(Dcms.this);
    	if(id>0){
    		iv.setId(id);
    		insIdList.add(""+id);
    	}
    	Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir() + "/" + filename, null);    	
    	if(bitmap!=null){
	    	iv.setX(x*r);
	    	iv.setY(y*r);
	    	Matrix matrix = new Matrix();
	    	matrix.postScale(w*r/bitmap.getWidth(),h*r/bitmap.getHeight());
	    	Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
	    	iv.setImageBitmap(resizeBmp);  
    	}
    	return iv;
    }
    /**
     * Reads the last stored value for an id from the local insvalue table. Returns "88.88" when
     * the id is not positive, no row exists or the read throws.
     */
    public String getValueByIdFromService(int id){
    	String strRes = "88.88";
    	Log.i("getValueByIdFromService", strRes);
    	if(id>0){
	    	try{
	    		DBOpenHelper helper = new DBOpenHelper(this);
		        SQLiteDatabase db = helper.getReadableDatabase();
		        Cursor cursor = db.rawQuery("select value from insvalue where id = "+id, null);
		        if(cursor.moveToNext()){
		        	strRes = cursor.getString(0);
		        	Log.i("getValueByIdFromService", strRes);
		        }
		        cursor.close();
		        db.close();
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}
    	Log.i("getValueByIdFromService", strRes);
    	return strRes;
    }
    
    /**
     * Asks for a password. On confirm, controlButton checks it against the login password before
     * any command for insid is sent.
     */
    public void showConfirmDialog(final int insid){
    	final EditText pw = new EditText(this);
    	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle("请输入密码");
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setView(pw); //返回一个EditText（显示在提示框上）  
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i("ID", "" + insid);
            	controlButton(insid,pw.getText().toString());
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }
    
    /**
     * Asks for a value for insid and passes the typed text unchanged to ctrlValueSet.
     */
    public void showGetValueDialog(final int insid){
    	final EditText val = new EditText(this);
    	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle("请输入控制参数");
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setView(val); //返回一个EditText（显示在提示框上）  
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i("ID:Password", insid +val.getText().toString());
            	ctrlValueSet(insid,val.getText().toString());
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }
    
    /**
     * Sends the control command only when the typed password equals strUserPassword. The send runs
     * on a worker thread and its reply is not read, so the user sees no result.
     */
    public void controlButton(int id,String password){
    	//需要密码
    	if(!password.equals(strUserPassword)){
    		Toast.makeText(getApplicationContext(), "失败，密码错误", Toast.LENGTH_SHORT).show();
    	}
    	else{
    		final String p = id+"";
    		new Thread(){
    			public void run() {
    				QueryService.queryByPost(serverip,"setcontrolbutton", p);
    			}
    		}.start();
    	}
    }
    
    /**
     * Sends "id:value", for example "12:30", on a worker thread. It then shows the value on the
     * control found at id + 100000 at once, without waiting for the server's reply.
     */
    public void ctrlValueSet(int id,String val){
    	final String p = id+":"+val;
		new Thread(){
			public void run() {
				QueryService.queryByPost(serverip,"setcontrolvalue", p);
			}
		}.start();
		Log.i("ctrlValueSet", "ctrlValueSet");
		ValueCtrl vc = (ValueCtrl)findViewById(100000+id);
		Log.i("ctrlValueSet", "ctrlValueSet1");
		if(vc != null){
			vc.strValue = val;
			vc.invalidate(); 
			Log.i("ctrlValueSet", "ctrlValueSet2");
		}
    }
    
	/**
	 * Any failure here is ignored; a view with no window token simply leaves the keyboard as it
	 * is.
	 */
	private void hideIM(View edt){
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Opens a date picker set to today and writes the choice into v as year-month-day, so v must
     * be an EditText. DatePicker months start at 0, hence the +1 with zero padding: month index 0
     * and day 5 end in "-01-05".
     */
    public void showDatePickerDialog(final View v) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(Dcms.this);
    	final View view = View.inflate(Dcms.this,R.layout.date_select, null);
    	final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        builder.setView(view);
        Calendar cal = Calendar.getInstance();
        datePicker.setCalendarViewShown(false);
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), null);
        builder.setTitle("选取时间");
        builder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {         
				((EditText) v).setText(String.format("%d-%02d-%02d",
												  datePicker.getYear(),
												  datePicker.getMonth()+1,
												  datePicker.getDayOfMonth()));
				dialog.cancel();  
			}
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
	//开始进入后菜单数据 
	private List<Map<String, Object>> mainMenuGetData() {
		// Builds the eight right-drawer entries. Their order is the position
		// DrawerItemClickListenerRight switches on, so adding or moving an entry means changing
		// those cases too.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "实时数据");
		map.put("ima_menu_main", R.drawable.imarealtime);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "历史记录");
		map.put("ima_menu_main", R.drawable.imahistory);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "报警事件");
		map.put("ima_menu_main", R.drawable.imaalarm);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "操作记录");
		map.put("ima_menu_main", R.drawable.imaoperation);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "刷卡记录");
		map.put("ima_menu_main", R.drawable.imaaccess);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "系统设置");
		map.put("ima_menu_main", R.drawable.setting);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "重新登陆");
		map.put("ima_menu_main", R.drawable.imarelogin);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("tv_menu_realtime", "退出系统");
		map.put("ima_menu_main", R.drawable.imaexit);
		list.add(map);
		return list;
	}
	
    //==========================================左菜单===============================================
    private class DrawerItemClickListenerLeft implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Positions past the device list just close the drawer. Otherwise the device becomes
			// current, its setting.xml layout is rebuilt, and a worker thread polls once
			// immediately instead of waiting for the timer.
			if(position>=group.size()){
				Log.i("DrawerItemClickListenerLeft", "索引大于个数");
				mDrawer_layout.closeDrawer(mMenu_layout_left);
			}
			else{
				String strClickName = group.get(position);
				String strClickID = groupid.get(position);
				
				strCurDeviceName = strClickName;
				strCurDeviceID = strClickID;
				curDeviceSettingList = getDeviceInsList(strCurDeviceName,strCurRoomName);
				mDrawer_layout.closeDrawer(mMenu_layout_left);
				setRealTimeMonitor();
				new Thread() {
					@Override
					public void run() {
						getrealtimevalueunit();
					}
				}.start();
			}
		}
	}
	//==========================================右菜单=============================================
	private class DrawerItemClickListenerRight implements
			android.widget.AdapterView.OnItemClickListener {
		/**
		 * Switches panels by menu position and sets the title. Query panels pause polling and load
		 * their filter lists from the server, and case 5 opens settings with request code 1. Case
		 * 6 starts the login screen without auto-login and finishes; case 7 goes to the home
		 * screen and ends the process.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String strTitle = "安之源监控";
			switch (position) {
			case 0:
				strTitle = "安之源监控-实时数据";				
				menu_listview_l_ins.setVisibility(View.INVISIBLE);				
				menu_listview_l_device.setVisibility(View.VISIBLE);
				realtimeScrollview.setVisibility(View.VISIBLE);
				tv_history.setVisibility(View.INVISIBLE);
				tv_alarm.setVisibility(View.INVISIBLE);
				tv_operation.setVisibility(View.INVISIBLE);
				tv_access.setVisibility(View.INVISIBLE);
				// Returning to live data re-enables the polling that the query panels paused.
				needUpdateValue = true;
				break;
			case 1:
				needUpdateValue = false;
				strTitle = "安之源监控-历史记录";
				initHistory();
				menu_listview_l_ins.setVisibility(View.VISIBLE);
				menu_listview_l_device.setVisibility(View.INVISIBLE);
				realtimeScrollview.setVisibility(View.INVISIBLE);
				tv_history.setVisibility(View.VISIBLE);
				tv_alarm.setVisibility(View.INVISIBLE);
				tv_operation.setVisibility(View.INVISIBLE);
				tv_access.setVisibility(View.INVISIBLE);
				break;
			case 2:
				needUpdateValue = false;
				strTitle = "安之源监控-报警事件";
				initAlarm();
				menu_listview_l_ins.setVisibility(View.VISIBLE);
				menu_listview_l_device.setVisibility(View.INVISIBLE);
				realtimeScrollview.setVisibility(View.INVISIBLE);
				tv_history.setVisibility(View.INVISIBLE);
				tv_alarm.setVisibility(View.VISIBLE);
				tv_operation.setVisibility(View.INVISIBLE);
				tv_access.setVisibility(View.INVISIBLE);
				// Set after initAlarm so the room and device spinners query the server only for
				// selections made from now on.
				m_bInitDoneAlarm = true;
				break;
			case 3:
				needUpdateValue = false;
				strTitle = "安之源监控-操作记录";
				initOperation();
				realtimeScrollview.setVisibility(View.INVISIBLE);
				tv_history.setVisibility(View.INVISIBLE);
				tv_alarm.setVisibility(View.INVISIBLE);
				tv_operation.setVisibility(View.VISIBLE);
				tv_access.setVisibility(View.INVISIBLE);
				break;
			case 4:
				needUpdateValue = false;
				strTitle = "安之源监控-刷卡记录";
				initAccess();
				realtimeScrollview.setVisibility(View.INVISIBLE);
				tv_history.setVisibility(View.INVISIBLE);
				tv_alarm.setVisibility(View.INVISIBLE);
				tv_operation.setVisibility(View.INVISIBLE);
				tv_access.setVisibility(View.VISIBLE);
				break;
		    case 5:
		    	needUpdateValue = false;
		    	Intent intent = new Intent(Dcms.this, MySetting.class);
		    	Bundle bundle = new Bundle();
                bundle.putString("settingValue", lTimerValue+":"+bVibrateState);
                intent.putExtras(bundle);
                // The reply arrives in onActivityResult, which hands it to the service.
                startActivityForResult(intent, 1);
		    	break;
		    case 6:
		    	needUpdateValue = false;
		    	strTitle = "安之源监控";
		    	Intent mainIntent = new Intent(Dcms.this, LoginActivity.class);
		    	mainIntent.putExtra("autologin", false);
		    	startActivity(mainIntent);
		    	finish();
		    	break;
		    case 7:
		    	needUpdateValue = false;
		    	// 退出功能
		    	Log.i("stopService", "退出服务");
		    	strTitle = "安之源监控";
		    	Intent homeIntent = new Intent(Intent.ACTION_MAIN); 
		    	homeIntent.addCategory(Intent.CATEGORY_HOME); 
		    	homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		    	startActivity(homeIntent);
				// Ends the whole process right after sending the home intent.
				android.os.Process.killProcess(android.os.Process.myPid());
		    	break;
			default:
				break;
			}
			Dcms.this.setTitle(strTitle);
			mDrawer_layout.closeDrawer(mMenu_layout_right);

		}
	}
	
	/**
	 * Exposes group as devices and child as their items, reading the outer fields on every call.
	 * Refilling group or replacing child followed by notifyDataSetChanged is therefore enough to
	 * update it. The extra id getters read groupid and childid at the same positions.
	 */
	class LeftMenuInsAdapter extends BaseExpandableListAdapter {
		/**
		 * 选中位置(用于改变选中时ChildItem的颜色)
		 */
		private int selectedGroupPosition = -1;
		private int selectedChildPosition = -1;

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}
		public Object getGroupNameID(int groupPosition) {
			return groupid.get(groupPosition);
		}
		public Object getChildNameID(int groupPosition,int childPosition) {
			return childid.get(groupPosition).get(childPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as the group and child ids.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Builds a new row on every call and ignores convertView. The indicator shows rminus
			// when the group is expanded and rplus when it is collapsed.
			LinearLayout container = new LinearLayout(Dcms.this);
			container.setPadding(0, 10, 0, 10);
			container.setGravity(Gravity.CENTER_VERTICAL);
			ImageView imgIndicator = new ImageView(Dcms.this);
			TextView textView = new TextView(Dcms.this);
			textView.setText(getGroup(groupPosition).toString());
			textView.setTextSize(16);
			if(isExpanded){  
				imgIndicator.setBackgroundResource(R.drawable.rminus); 
	        }else{
	        	imgIndicator.setBackgroundResource(R.drawable.rplus); 
	        }
			container.addView(imgIndicator);
			container.addView(textView);
			return container;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView;
			// Reuses a recycled TextView when one is given; padding and text size are set only on
			// new views.
			if (convertView == null) {
				textView = new TextView(Dcms.this);
				textView.setPadding(32, 10, 0, 10);
				textView.setTextSize(14);
			} else {
				textView = (TextView) convertView;
			}
			// Within the selected group the background is set either way. In other groups it is
			// not touched, so a recycled view keeps whatever background it had before.
			textView.setText(getChild(groupPosition, childPosition).toString());
			// 值为-1:无选中,或者非同组的ChildItem
			if (groupPosition == this.selectedGroupPosition) {
				if (childPosition == this.selectedChildPosition) {
					textView.setBackgroundColor(0xFFB6DDEE);
				} else {
					textView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 设置选中的Position
		 * 
		 * @param groupPosition
		 * @param childPosition
		 */
		public void setSelectedPosition(int groupPosition, int childPosition) {
			this.selectedGroupPosition = groupPosition;
			this.selectedChildPosition = childPosition;
		}

		@Override
		public int getGroupTypeCount() {
			return super.getGroupTypeCount();
		}
	}	
}
