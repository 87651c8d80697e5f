/*
 * Covers sharing a box with relatives: MemberMngActivity lists the accounts bound to the current
 * box, refreshes on a pull and unbinds one after a long press and confirmation; MemberAddActivity
 * shows the user's own account as a QR code and polls until another box is bound to it;
 * ScanCodeActivity reads a relative's QR code from a camera picture and binds that account to the
 * current box. Gestures are raw MotionEvents on the ListView, and pictures are drawn with ZXing
 * and written to the file the screen asked for.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.MemberAddActivity;
import com.bravilia.xinwohealth.activity.MemberMngActivity;
import com.bravilia.xinwohealth.activity.ScanCodeActivity;
import com.bravilia.xinwohealth.common.ColumValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RelativesTest extends AppTestBase {

    private static List<String> rows(ListView lv) {
        // Idles 50 ms so pending layout settles, then reads names from the rows on screen;
        // children without a name view are skipped.
        idleFor(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = lv.getChildAt(i).findViewById(R.id.mli_name_tv);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * One finger at a fixed x goes down at y0, is optionally held, moves to y1 and lifts; all
     * events carry the same timestamp, and time passes only through idleFor.
     */
    private static void touch(View v, float x, float y0, float y1, long holdMs) {
        idleFor(1000); // a pause between gestures
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        if (holdMs > 0) idleFor(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y1, 0));
    }

    private static void longPressRow(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView tv = row.findViewById(R.id.mli_name_tv);
            if (tv != null && tv.getText().toString().equals(name)) {
                float y = row.getTop() + row.getHeight() / 2f;
                // Presses the row's middle and holds past the tap and long-press timeouts plus 100
                // ms, so the long press fires before the finger moves and lifts in place.
                touch(lv, 20, y, y, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static long polls() {
        // Each MemberAddActivity poll is counted as one log line under this tag starting with
        // memberadd.
        return ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.startsWith("memberadd")).count();
    }

    /**
     * Reads the bitmap's ARGB pixels and decodes them with ZXing's QR reader, which throws if it
     * finds no code.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** answers the camera request with a picture of that text's QR code (null: a blank picture) */
    private static void takePicture(ScanCodeActivity a, String text) throws Exception {
        // The take button must start the camera for a result; the intent's EXTRA_OUTPUT URI gives
        // the file path the picture is written to.
        click(a, R.id.scan_take_btn);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // A white 300 by 300 picture, with each set module of the encoded matrix painted black.
        Bitmap pic = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pic.eraseColor(0xffffffff);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) pic.setPixel(x, y, 0xff000000);
        }
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // The result carries no data intent, so the screen has to read the picture from the output
        // file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void relativesListedRefreshedUnboundAndAdded() {
        // The owner's box gets b and c as relatives; the list shows only them, not the owner.
        String owner = newAccount("XW_T151"), b = newAccount(null), c = newAccount(null), d = newAccount(null);
        service.registerBox("XW_T151", b);
        service.registerBox("XW_T151", c);
        loginAs(owner, "XW_T151");
        MemberMngActivity a = Robolectric.buildActivity(MemberMngActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.member_list_lv);
        waitFor(() -> rows(lv).equals(Arrays.asList(b, c)));

        service.registerBox("XW_T151", d);
        float density = a.getResources().getDisplayMetrics().density;
        // d was bound after the list loaded, so it shows only after a downward drag of 250 dp from
        // the top of the list, e.g. from 5 to 255 px at density 1.
        touch(lv, 20, 5, 5 + 250 * density, 0);
        waitFor(() -> rows(lv).equals(Arrays.asList(b, c, d)));

        // Cancelling the dialog for c leaves the list unchanged; confirming it for b unbinds b.
        longPressRow(lv, c);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_tv).performClick();
        longPressRow(lv, b);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        waitForToast("已解绑此用户");
        waitFor(() -> rows(lv).equals(Arrays.asList(c, d)));

        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the layout root opens MemberAddActivity, marked as coming from the
        // relative list.
        root.getChildAt(root.getChildCount() - 1).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals("MemberAddActivity", target(add));
        assertEquals(MemberMngActivity.RELATIVE_UPDATE, add.getIntExtra("classFrom", 0));
    }

    @Test
    public void shareShowsOwnCodeAndNoticesTheBinding() throws Exception {
        String me = newAccount("XW_T161");
        newAccount("XW_T162");
        loginAs(me, "XW_T161");
        MemberAddActivity a = Robolectric.buildActivity(MemberAddActivity.class).setup().get();
        // The screen shows the user's account, and its QR code decodes to the same account.
        assertEquals(me, ((TextView) a.findViewById(R.id.member_add_name_tv)).getText().toString());
        ImageView code = a.findViewById(R.id.member_add_code_img);
        assertEquals(me, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        click(a, R.id.member_add_scan_tv);
        assertEquals("ScanCodeActivity", target(shadowOf(a).getNextStartedActivity()));
        // polls every 5 s: the first takes note of the box count, the second finds it unchanged
        waitFor(() -> polls() == 1);
        idleFor(5000);
        waitFor(() -> polls() == 2);
        // No screen starts while the box count stays the same.
        assertNull(shadowOf(a).getNextStartedActivity());

        service.registerBox("XW_T162", me); // the relative's phone bound me to its box
        // The next poll sees the count change: a toast, MainActivity, a saved count of 2 and the
        // member list marked for a relative update.
        idleFor(5000);
        waitForToast("受权成功！");
        assertEquals("MainActivity", target(waitForNext(a)));
        ColumValue colum = new ColumValue(RuntimeEnvironment.getApplication());
        assertEquals(2, colum.getBoxCount());
        assertEquals(MemberMngActivity.RELATIVE_UPDATE, colum.getMemberUpdate());
    }

    @Test
    public void scanningARelativesCodeBindsThemToThisBox() throws Exception {
        String me = newAccount("XW_T163"), relative = newAccount(null);
        // me owns XW_T163 and is also bound to XW_T164; the relative has no box.
        service.registerBox("XW_T164", me);
        loginAs(me, "XW_T163");
        ColumValue colum = new ColumValue(RuntimeEnvironment.getApplication());
        colum.setBoxCount(2); // as the login saves it
        ScanCodeActivity a = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // A blank picture holds no code; the relative's code then binds them and the screen
        // finishes.
        takePicture(a, null);
        waitForToast("未识别到二维码，请重新拍摄");
        takePicture(a, relative);
        waitForToast("绑定成功！");
        assertTrue(a.isFinishing());

        MemberMngActivity mng = Robolectric.buildActivity(MemberMngActivity.class).setup().get();
        ListView lv = mng.findViewById(R.id.member_list_lv);
        // The relative is bound to the current box, which stays XW_T163.
        waitFor(() -> rows(lv).equals(Arrays.asList(relative)));
        assertEquals("XW_T163", colum.getBoxId());
    }
}
