/*
 * Drives the main monitoring screen, Dcms, end to end under Robolectric with native graphics. Each
 * test logs in through AppHost against the shared test server, then works the screen by picking
 * spinner entries, tapping list items and menu entries, pressing panel buttons and answering
 * dialogs. The static helpers at the end are also used by other test classes, and each one idles
 * the main looper after acting so that posted UI work has run before the next assertion.
 */
package com.drabemex.azydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DcmsTest {

    /**
     * Runs even when a test fails midway, so an override served by one test never leaks into the
     * next; the server is static in AppHost and shared by all tests.
     */
    @After
    public void end() {
        AppHost.unserve();
    }

    @Test
    public void monitorDrawsTheDeviceAndRefreshesItsValues() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        long opened = System.currentTimeMillis();
        ViewGroup monitor = dcms.findViewById(R.id.realtime_abslayout);

        assertNotNull(((ImageView) dcms.findViewById(R.id.ima_mainbkimage)).getDrawable());
        // The second child of the absolute layout being a FlowBar with a nonzero height shows the
        // layout pass ran with the setting.xml controls in place.
        assertTrue(monitor.getChildAt(1) instanceof FlowBar);
        assertTrue(monitor.getChildAt(1).getHeight() > 0);
        // texts lists visible text in child order, so this prefix checks both which labels exist
        // and their order.
        assertTrue(AppHost.texts(monitor).startsWith("回风温度\n回风湿度\n温度设定\n"));

        // asked at once, before the first of the refreshes every 5 s
        AppHost.await(() -> text(dcms, 1101).equals("24.6℃"));
        // opened is taken after login returns, so the time the login itself took is not counted in
        // the 4 s.
        assertTrue(System.currentTimeMillis() - opened < 4000);
        assertEquals("68%[警]", text(dcms, 1102));
        ImageView fan = dcms.findViewById(1103);
        // centre reads the middle pixel of the image, so the wait ends once the fan picture has
        // been swapped for one whose centre has exactly that ARGB value.
        AppHost.await(() -> centre(fan) == 0xFFE53935);
    }

    @Test
    public void roomAndDeviceChoiceShowsThatDevicesScreen() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        // The bar is taken from the first device's screen before switching, to check at the end
        // that it stops once that screen is replaced.
        FlowBar bar = (FlowBar) ((ViewGroup) dcms.findViewById(R.id.realtime_abslayout)).getChildAt(1);
        pick(dcms.findViewById(R.id.sp_room_name), "二号机房");
        ListView devices = dcms.findViewById(R.id.menu_listView_l2);
        // rows reads adapter items in order, so the order of the devices is checked as well.
        assertEquals(List.of("配电柜", "门禁"), rows(devices));

        // Tapping item 1 and then item 0 shows the screen follows the tapped row rather than
        // always showing the first.
        shadowOf(devices).performItemClick(1);
        assertTrue(AppHost.texts(dcms.findViewById(R.id.realtime_abslayout)).startsWith("门状态\n环境温度\n"));
        shadowOf(devices).performItemClick(0);
        assertTrue(AppHost.texts(dcms.findViewById(R.id.realtime_abslayout)).startsWith("A相电压\n"));

        // the flow bar of the screen left behind stops
        int pos = bar.pos;
        // The sleep and idle give a running bar's posted updates the chance to move pos; an
        // unchanged pos means none of them ran.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pos, bar.pos);
    }

    @Test
    public void settingFilesWithGapsStillShowTheRest() throws Exception {
        AppHost.start();
        // A 404 for setting.xml leaves the device screens without controls, so the failure toast
        // appears and tapping a device draws no text at all.
        AppHost.serve("setting.xml", null);
        Dcms dcms = AppHost.login("admin", "123456");
        assertTrue(ShadowToast.showedToast("获取设置信息列表失败"));
        shadowOf((ListView) dcms.findViewById(R.id.menu_listView_l2)).performItemClick(0);
        assertEquals("", AppHost.texts(dcms.findViewById(R.id.realtime_abslayout)));

        // unserve comes first because the JDK HttpServer refuses a second context on a path it
        // already serves.
        AppHost.unserve();
        String data = "stubs/data/";
        // A third room with no devices is appended just before the closing tag, so the room
        // spinner gains an entry whose device list is empty.
        AppHost.serve("machineroom.xml", Files.readString(Paths.get(data + "machineroom.xml"))
                .replace("</MachineRooms>", "<MachineRoom id=\"3\" name=\"三号机房\"></MachineRoom></MachineRooms>"));
        // the UPS picture gets an item id, as an image that the server also answers for
        AppHost.serve("setting.xml", Files.readString(Paths.get(data + "setting.xml")).replace("type=\"2\" id=\"\"", "type=\"2\" id=\"2001\""));
        Dcms rooms = AppHost.login("admin", "123456");
        ListView devices = rooms.findViewById(R.id.menu_listView_l2);
        pick(rooms.findViewById(R.id.sp_room_name), "三号机房");
        // An empty list, not an error, is the expected result for a room without devices.
        assertEquals(List.of(), rows(devices));

        pick(rooms.findViewById(R.id.sp_room_name), "一号机房");
        shadowOf(devices).performItemClick(0);
        // The value of item 1001 still arriving shows the rest of the first room's screen
        // refreshes despite the image control that now has an item id.
        AppHost.await(() -> text(rooms, 1001).equals("220.5V"));
    }

    @Test
    public void aDeviceWithAUserListShowsNothingToOthers() throws Exception {
        // Logs in as li, whom the test expects to be outside that device's user list; an empty
        // texts result means no control is drawn or every one is hidden.
        Dcms dcms = AppHost.login("li", "abc123");
        pick(dcms.findViewById(R.id.sp_room_name), "二号机房");
        shadowOf((ListView) dcms.findViewById(R.id.menu_listView_l2)).performItemClick(0);

        assertEquals("", AppHost.texts(dcms.findViewById(R.id.realtime_abslayout)));
    }

    @Test
    public void historyListsTheChosenDaysOfTheDefaultItem() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "历史记录");
        Spinner begin = dcms.findViewById(R.id.sp_his_begin);
        // The spinner is filled from a server answer off the main thread, hence the wait; 3
        // matches the three dates asserted for the end spinner.
        AppHost.await(() -> begin.getCount() == 3);
        assertEquals(List.of("2026-12-14", "2026-12-15", "2026-12-16"), rows(dcms.findViewById(R.id.sp_his_end)));

        pick(begin, "2026-12-15");
        pick(dcms.findViewById(R.id.sp_his_end), "2026-12-16");
        // search waits for the adapter object to change, so the rows read next belong to this
        // query.
        search(dcms, R.id.history_result);
        assertEquals(List.of("2026-12-15 08:00 输入电压 219.9V", "2026-12-16 08:00 输入电压 220.5V"),
                rows(dcms.findViewById(R.id.history_result)));
    }

    @Test
    public void anItemPickedInTheLeftMenuIsTheOneSearched() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "历史记录");
        ExpandableListView items = dcms.findViewById(R.id.menu_listView_l);
        // Opening the history panel makes the left item tree visible, which the next steps rely
        // on.
        assertEquals(View.VISIBLE, items.getVisibility());
        AppHost.await(() -> ((Spinner) dcms.findViewById(R.id.sp_his_end)).getCount() == 3);
        pick(dcms.findViewById(R.id.sp_his_end), "2026-12-16");

        // Group 1 is expanded first because only children of expanded groups have a flat list
        // position to click; child 0 there is the item whose history the rows then show.
        items.expandGroup(1);
        items.performItemClick(null, items.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        search(dcms, R.id.history_result);
        // No begin date is picked, so the search starts at the spinner's default position 0,
        // 2026-12-14, giving all three days.
        assertEquals(List.of("2026-12-14 08:00 回风温度 23.9℃", "2026-12-15 08:00 回风温度 24.2℃",
                "2026-12-16 08:00 回风温度 24.6℃"), rows(dcms.findViewById(R.id.history_result)));
    }

    @Test
    public void alarmSearchNarrowsRoomDeviceItemAndDate() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "报警事件");
        Spinner rooms = dcms.findViewById(R.id.sp_alrm_room);
        // Three rooms, and the item spinner already holds 13 entries before any room is picked;
        // after the device pick it holds only that device's items plus 全部.
        AppHost.await(() -> rooms.getCount() == 3);
        assertEquals(13, ((Spinner) dcms.findViewById(R.id.sp_alarm_ins)).getCount());

        pick(rooms, "一号机房");
        Spinner devices = dcms.findViewById(R.id.sp_alarm_device);
        // The device spinner is refilled off the main thread after the room pick, hence the wait.
        AppHost.await(() -> devices.getCount() == 3);
        pick(devices, "精密空调");
        AppHost.await(() -> rows(dcms.findViewById(R.id.sp_alarm_ins)).equals(List.of("全部", "回风温度", "回风湿度", "风机状态", "温度设定")));

        EditText from = dcms.findViewById(R.id.alarm_date_begin);
        from.performClick();
        // The date field opens a dialog; DatePicker months are zero-based, so 11 below means
        // December, which gives the asserted 2026-12-15.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 11, 15);
        confirm(picker);
        assertEquals("2026-12-15", from.getText().toString());
        search(dcms, R.id.alarm_result);
        assertEquals(List.of("2026-12-16 11:30 一号机房 精密空调 回风湿度 68% 超上限"), rows(dcms.findViewById(R.id.alarm_result)));
    }

    @Test
    public void operationRecordsOfTheChosenUser() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "操作记录");
        Spinner users = dcms.findViewById(R.id.sp_operation_user);
        // Four entries each: 全部 plus three users, with the user spinner holding login names and
        // the name spinner their display names.
        AppHost.await(() -> users.getCount() == 4);
        assertEquals(List.of("全部", "张工", "李明", "王工"), rows(dcms.findViewById(R.id.sp_operation_name)));

        // The user is picked by login name li; the result row shows both li and the display name
        // 李明.
        pick(users, "li");
        search(dcms, R.id.operation_result);
        assertEquals(List.of("2026-12-15 16:02 li 李明 确认报警"), rows(dcms.findViewById(R.id.operation_result)));
    }

    @Test
    public void cardSwipesAtTheChosenDoor() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "刷卡记录");
        Spinner doors = dcms.findViewById(R.id.sp_access_door);
        AppHost.await(() -> doors.getCount() == 3);
        assertEquals(List.of("全部", "运维部", "网络部"), rows(dcms.findViewById(R.id.sp_access_dep)));

        pick(doors, "二号机房门");
        search(dcms, R.id.access_result);
        // Two swipes at that door by people of different departments show that the department
        // filter, left at 全部, does not narrow the result.
        assertEquals(List.of("2026-12-15 08:45 10002 李明 网络部 二号机房门", "2026-12-16 14:20 10001 张工 运维部 二号机房门"),
                rows(dcms.findViewById(R.id.access_result)));
    }

    @Test
    public void controlButtonAsksForTheLoginPassword() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        shadowOf((ListView) dcms.findViewById(R.id.menu_listView_l2)).performItemClick(0);
        // Control buttons are looked up by tag, the control type and the item id joined by a
        // colon.
        View button = dcms.findViewById(R.id.realtime_abslayout).findViewWithTag("Button:5001");

        // The dialog checks the typed text against the login password 123456; a wrong one only
        // toasts, and the later press proves the right one reaches the server.
        answerDialog(button, "654321");
        assertEquals("失败，密码错误", ShadowToast.getTextOfLatestToast());
        answerDialog(button, "123456");
        // presses is the server's record of pressed control ids, filled on its own thread, hence
        // the wait.
        AppHost.await(() -> AppHost.server.presses.contains("5001"));
    }

    @Test
    public void valueControlSendsAndShowsTheValue() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        ValueCtrl control = dcms.findViewById(R.id.realtime_abslayout).findViewWithTag("ValueSet:6001");

        answerDialog(control, "26");
        assertEquals("26", control.strValue);
        // Asking the server back from a worker thread checks the value was stored there too; the
        // answer starts with the item id and the value joined by &.
        AppHost.await(() -> AppHost.ask("getrealtimevalueunit", "6001").startsWith("6001&26&"));
    }

    @Test
    public void historyRefusesABeginAfterTheEnd() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        menu(dcms, "历史记录");
        Spinner begin = dcms.findViewById(R.id.sp_his_begin);
        AppHost.await(() -> begin.getCount() == 3);
        pick(begin, "2026-12-16");
        pick(dcms.findViewById(R.id.sp_his_end), "2026-12-15");

        // clickButton rather than search, because no rows are expected and search would wait for
        // an adapter change that never comes.
        clickButton(dcms.findViewById(R.id.history_result));
        assertEquals("开始日期大于结束日期", ShadowToast.getTextOfLatestToast());
        // A null adapter means no query ran at all, not that it returned no rows.
        assertNull(((ListView) dcms.findViewById(R.id.history_result)).getAdapter());
    }

    @Test
    public void backAsksReloginReturnsToLoginAndExitEndsTheProcess() throws Exception {
        Dcms dcms = AppHost.login("admin", "123456");
        dcms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗", shadowOf(ask).getMessage().toString());
        // Confirming the exit question finishes the activity, which the next line checks.
        confirm(ask);
        assertTrue(dcms.isFinishing());
        // The activity is taken through pause, stop and destroy by hand, since AppHost.shown is
        // the controller that follow built for it.
        AppHost.shown.pause().stop().destroy();
        // a closed monitor asks no more
        AppHost.ask("setcontrolvalue", "1101:25.1");
        // 5.5 s covers one 5 s refresh, so if the closed screen still polled, item 1001 would now
        // show 25.1.
        try {
            Thread.sleep(5500);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(text(dcms, 1101).startsWith("25.1"));
        } finally {
            // The value is set back in finally because the server is shared with later tests that
            // expect 24.6 for item 1001.
            AppHost.ask("setcontrolvalue", "1101:24.6");
        }

        // The relogin intent carries autologin false, which is what stops the new login screen
        // from logging straight back in, as LoginActivityTest checks.
        menu(dcms, "重新登陆");
        Intent relogin = shadowOf(dcms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertFalse(relogin.getBooleanExtra("autologin", true));

        menu(dcms, "退出系统");
        // Exit sends the home intent and kills the process, which Robolectric only records, so the
        // test itself goes on running.
        assertTrue(shadowOf(dcms).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Also used by other test classes; throws ClassCastException if the view with that id is not a
     * TextView.
     */
    static String text(Dcms dcms, int id) {
        return ((TextView) dcms.findViewById(id)).getText().toString();
    }

    /**
     * Works only while the drawable is a BitmapDrawable; the middle pixel is taken as the
     * picture's colour.
     */
    static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A tap on the right menu's entry with that label. */
    static void menu(Dcms dcms, String label) {
        ListView menu = dcms.findViewById(R.id.menu_listView_r);
        // The child index is used as the item position, which holds only while the list shows its
        // first entry at the top.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.tv_menu_realtime)).getText().toString().equals(label)) {
                shadowOf(menu).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    static List<String> rows(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list without an adapter reads as empty instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    static void pick(Spinner spinner, String entry) {
        spinner.setSelection(rows(spinner).indexOf(entry));
        // Idling after setSelection lets any selection listener queued on the main looper run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the search button of the panel that holds the result list, and waits for the rows. */
    static void search(Dcms dcms, int resultId) throws InterruptedException {
        ListView result = dcms.findViewById(resultId);
        Adapter before = result.getAdapter();
        clickButton(result);
        // Comparing adapter identity means a search that sets a new adapter ends the wait even
        // with unchanged rows, while one that reuses the adapter waits until the 15 s timeout.
        AppHost.await(() -> result.getAdapter() != before);
    }

    /** Presses the button of the panel that holds the result list. */
    static void clickButton(View result) {
        // The result list's parent is taken as the panel, and its first push button, check boxes
        // excluded, as that panel's button.
        AppHost.findButton((ViewGroup) result.getParent()).performClick();
    }

    /** Taps the control, types the answer into its dialog and confirms. */
    static void answerDialog(View control, String answer) {
        control.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(answer);
        confirm(dialog);
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle after the click so that work posted by the positive button, such as a toast or a
        // server request, has started before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
