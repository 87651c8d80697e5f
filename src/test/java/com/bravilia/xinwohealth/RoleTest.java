/*
 * Robolectric tests for the family-member screens: the member list, the create and edit screen,
 * its date and gender wheel pickers, and the camera, gallery and crop steps for a member's
 * picture. Each test logs in with a fresh account bound to its own box id and seeds members and
 * readings through `service`. It then builds the activities, drives them with real touch events
 * and clicked views, and checks toasts, result intents and what `service` reports back. `crop` has
 * to run right after the screen has started the crop activity for result. `Gallery.path` has to be
 * set before a picked gallery URI is handed back.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.CropImageActivity;
import com.bravilia.xinwohealth.activity.MainActivity;
import com.bravilia.xinwohealth.activity.RoleActivity;
import com.bravilia.xinwohealth.activity.RoleGroupActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.utils.FileUtil;
import com.bravilia.xinwohealth.utils.TimeUtils;
import com.bravilia.xinwohealth.view.slidingView.AbSlidingPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoleTest extends AppTestBase {

    @Test
    public void familyMembersListRefreshAddAndChooseACard() {
        // Each test uses its own box id, so members seeded by one test don't appear in another's
        // list.
        String boxId = "XW_R121";
        loginAs(newAccount(boxId), boxId);
        long t = 1700000000000L;
        String ann = service.addMember(boxId, "Ann", 1, "1990-1-1", "");
        String ben = service.addMember(boxId, "Ben", 0, "1980-1-1", "");
        service.addMember(boxId, "Cid", 0, "2000-1-1", "");
        service.addUrine(boxId, ann, t, urine("ph=1 sg=3"));
        // 86400000 ms is one day, so Ann's LH reading is later than her urine reading; her row
        // shows that later date and its level 2.
        service.addLh(boxId, ann, t + 86400000L, 2);
        service.addUrine(boxId, ben, t, urine("ph=4 sg=3"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager cards = ((AbSlidingPlayView) main.findViewById(R.id.home_sliding_playview)).getViewPager();
        // The home cards fill in asynchronously, one card per member; waiting for all three makes
        // sure the pager holds Ann, Ben and Cid before the group screen is opened.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);
        click(main, R.id.home_group_img);
        // The group screen is started for result; its intent is kept so its answer can be handed
        // back to `main` at the end.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        // Dee is added after the home screen has loaded, so the group screen has to fetch the
        // members itself: four members plus the header row give 5.
        service.addMember(boxId, "Dee", 1, "1995-1-1", "");
        RoleGroupActivity g = Robolectric.buildActivity(RoleGroupActivity.class, open).setup().get();
        ListView list = g.findViewById(R.id.group_list_lv);
        waitFor(() -> list.getCount() == 5); // header row + 4
        service.addMember(boxId, "Eve", 1, "1995-1-1", "");
        // Dragging from y=10 to y=400 pulls the list down past its header; Eve, added after the
        // first load, shows up only through this refresh.
        drag(list, 10, 400); // pull to refresh
        waitFor(() -> list.getCount() == 6);
        // A row reads name, health level and last test date. Ann takes level 2 and the date t+1
        // day from the LH reading, Ben takes level 3 from his urine reading, and Cid has no
        // records, so he shows level 0 and the no-test text.
        assertEquals("Ann 2 " + TimeUtils.stampsToString(t + 86400000L), row(list, 1));
        assertEquals("Ben 3 " + TimeUtils.stampsToString(t), row(list, 2));
        assertEquals("Cid 0 尚未检测", row(list, 3));

        ArrayList<View> add = new ArrayList<>();
        // The add button is found by its visible text rather than by an id.
        g.getWindow().getDecorView().findViewsWithText(add, "添加", View.FIND_VIEWS_WITH_TEXT);
        add.get(0).performClick();
        Intent create = shadowOf(g).getNextStartedActivity();
        assertEquals("RoleActivity", target(create));
        // 1001 is the same type value the create tests pass to open an empty member screen.
        assertEquals(1001, create.getIntExtra("type", 0));

        // Position 2 is Ben (0 is the header, 1 is Ann). Choosing him closes the screen with
        // RESULT_OK.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // Handing that result to the home screen should move its card pager to index 1, which is
        // Ben's card.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        assertEquals(1, cards.getCurrentItem());
    }

    @Test
    public void membersListAfterADeletionAndARecordWithoutNotes() {
        String boxId = "XW_R122";
        loginAs(newAccount(boxId), boxId);
        RoleInfoModel ann = new RoleInfoModel();
        // The edit screen needs only the uuid and birthday to delete a member.
        ann.setUuid(service.addMember(boxId, "Ann", 1, "1990-1-1", ""));
        ann.setBirthday("1990-1-1");
        service.addMember(boxId, "Ben", 0, "1980-1-1", "");
        RoleGroupActivity g = Robolectric.buildActivity(RoleGroupActivity.class).setup().get();
        ListView list = g.findViewById(R.id.group_list_lv);
        waitFor(() -> list.getCount() == 3);
        // Type 1002 together with the `info` extra opens the member screen in edit mode for Ann.
        RoleActivity a = Robolectric.buildActivity(RoleActivity.class, new Intent().putExtra("type", 1002).putExtra("info", ann)).setup().get();
        click(a, R.id.role_del_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        waitForToast("角色删除成功！");
        // Cid is seeded with null notes rather than an empty string.
        service.addMember(boxId, "Cid", 0, "2000-1-1", null); // kept without its health notes
        drag(list, 10, 400);
        // After the refresh the list must hold only the header and Ben. Ann is gone, and Cid's
        // record does not appear.
        waitFor(() -> list.getCount() == 2); // what was read before that record
        // A short idle lets the rows lay out, so child 1 exists when it is read.
        idleFor(100);
        assertEquals("Ben", ((TextView) list.getChildAt(1).findViewById(R.id.rli_name_tv)).getText().toString());
    }

    @Test
    public void createMemberWithWheelsNotesAndCameraPicture() throws Exception {
        String boxId = "XW_R131";
        loginAs(newAccount(boxId), boxId);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera needs a storage card
        // Type 1001 with no `info` extra opens an empty create screen.
        RoleActivity a = Robolectric.buildActivity(RoleActivity.class, new Intent().putExtra("type", 1001)).setup().get();
        // Saving with an empty name shows a toast and leaves the screen open.
        click(a, R.id.role_save_btn);
        assertEquals("姓名不可为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        GridView notes = a.findViewById(R.id.role_item_gv);
        tap(notes, 0); // a man can't have the women-only notes
        assertFalse(notes.isItemChecked(0));

        click(a, R.id.role_date_tv); // 1990-1-1
        // The date popup starts at 1990-1-1. Dragging the day wheel up by 30 rows moves day 1 to
        // 31. One row on the month wheel moves January to February, and since February 1990 has 28
        // days the day becomes 28.
        drag(wheel(R.id.date_day_wheel), 300, 300 - 30 * item(a));
        drag(wheel(R.id.date_month_wheel), 300, 300 - item(a));
        assertEquals("1990-2-28", text(a, R.id.role_date_tv)); // 31 is cut to February's last day
        // A downward drag of two rows raises the year from 1990 to 1992. 1992 is a leap year, but
        // the day was already cut to 28, so it stays 28.
        drag(wheel(R.id.date_year_wheel), 100, 100 + 2 * item(a));
        assertEquals("1992-2-28", text(a, R.id.role_date_tv));
        // `commit_tv` lives in the date popup; clicking it closes that popup, so the gender popup
        // opened next is the latest one `wheel` finds.
        wheel(R.id.commit_tv).performClick();
        click(a, R.id.role_sexy_tv);
        // One row up switches the gender to female, so note 0 can now be checked.
        drag(wheel(R.id.sexy_popup_wheelview), 300, 300 - item(a));
        assertEquals("女", text(a, R.id.role_sexy_tv));
        tap(notes, 0);
        tap(notes, 4);
        ((EditText) a.findViewById(R.id.role_name_edt)).setText("Dora");

        click(a, R.id.role_header_cimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names the file the camera should write. The test writes a 300x200
        // JPEG there itself before handing back RESULT_OK.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop(a);

        click(a, R.id.role_save_btn);
        // The screen finishes as soon as save is clicked; the success toast only comes once the
        // member is added and the picture uploaded.
        assertTrue(a.isFinishing());
        waitForToast("角色创建成功！"); // after the member is added and its picture uploaded
        RoleGroupActivity g = Robolectric.buildActivity(RoleGroupActivity.class).setup().get();
        ListView list = g.findViewById(R.id.group_list_lv);
        waitFor(() -> list.getCount() == 2);
        RoleInfoModel m = (RoleInfoModel) list.getItemAtPosition(1);
        // Gender 1 is the value saved for the female choice, and the checked notes 0 and 4 are
        // stored as "0,4".
        assertEquals("Dora 1 1992-2-28 0,4", m.getNickname() + " " + m.getGender() + " " + m.getBirthday() + " " + m.getHealthSummary());
        // The stored head image is a relative path under `images/`, not the local file.
        assertTrue(m.getHeadImage().startsWith("images/"));
    }

    @Test
    public void editGalleryPictureAndDeleteMember() throws Exception {
        String boxId = "XW_R141";
        loginAs(newAccount(boxId), boxId);
        service.addMember(boxId, "Ann", 1, "1990-1-1", "");
        RoleInfoModel bob = new RoleInfoModel();
        // Bob is seeded with gender 0 and notes "3,5", and the model is filled to match so the
        // edit screen can prefill from it.
        bob.setUuid(service.addMember(boxId, "Bob", 0, "1985-6-15", "3,5"));
        bob.setNickname("Bob");
        bob.setBirthday("1985-6-15");
        bob.setHealthSummary("3,5");
        Intent edit = new Intent().putExtra("type", 1002).putExtra("info", bob);

        RoleActivity a = Robolectric.buildActivity(RoleActivity.class, edit).setup().get();
        assertEquals("Bob 男 1985-6-15", text(a, R.id.role_name_edt) + " " + text(a, R.id.role_sexy_tv) + " " + text(a, R.id.role_date_tv));
        // The notes string "3,5" becomes checked grid positions 3 and 5.
        assertEquals("{3=true, 5=true}", ((GridView) a.findViewById(R.id.role_item_gv)).getCheckedItemPositions().toString());
        ((EditText) a.findViewById(R.id.role_name_edt)).setText("Ann");
        // Renaming Bob to an existing member's name is refused with a toast.
        click(a, R.id.role_save_btn);
        waitForToast("用户昵称已存在!");

        // Each step builds a fresh screen from the same edit intent, so it starts again from Bob's
        // original data.
        a = Robolectric.buildActivity(RoleActivity.class, edit).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        writePicture(picture);
        // Registers `Gallery` under the authority `gallery.test` so the picked URI below can be
        // resolved.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        // `Gallery.query` returns this path for any URI, so it must be set before the picked
        // result is handed back.
        Gallery.path = picture.getPath();
        click(a, R.id.role_header_cimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_libray).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/7")));
        crop(a);
        // In edit mode the new picture is uploaded straight after cropping, before save is
        // clicked.
        waitForToast("头像上传成功！");
        ((EditText) a.findViewById(R.id.role_name_edt)).setText("Bobby");
        click(a, R.id.role_save_btn);
        waitForToast("角色信息修改成功！");
        // The rename keeps Bob's uuid.
        assertEquals(bob.getUuid(), service.memberUuid(boxId, "Bobby"));

        a = Robolectric.buildActivity(RoleActivity.class, edit).setup().get();
        click(a, R.id.role_del_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        waitForToast("角色删除成功！");
        // Deleting removes Bobby, and the check on Ann shows no other member went with him.
        assertNull(service.memberUuid(boxId, "Bobby"));
        assertNotNull(service.memberUuid(boxId, "Ann"));
    }

    @Test
    public void createAnswersTakenNicknameFullBoxAndMissingBox() {
        String boxId = "XW_R151";
        loginAs(newAccount(boxId), boxId);
        // Seven members are seeded, so the box has room for exactly one more.
        for (int i = 1; i <= 7; i++) service.addMember(boxId, "M" + i, 0, "1990-1-1", "");
        assertEquals("用户昵称已存在！", create("M3"));
        assertEquals("角色创建成功！", create("M8"));
        // With 8 members the box is full, so the ninth create is refused.
        assertEquals("单个盒子最多支持8个用户，已达到最大角色数量限制!", create("M9"));
        // An account without a box is refused before any name check.
        loginAs(newAccount(null), null);
        assertEquals("请绑定设备后再创建角色！", create("M10"));
    }

    private static String create(String name) {
        // Resetting toasts first makes sure the toast returned is the one from this save and not
        // one left over from an earlier call.
        ShadowToast.reset();
        RoleActivity a = Robolectric.buildActivity(RoleActivity.class, new Intent().putExtra("type", 1001)).setup().get();
        ((EditText) a.findViewById(R.id.role_name_edt)).setText(name);
        click(a, R.id.role_save_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** runs the crop screen RoleActivity opened and hands its answer back */
    private static void crop(RoleActivity a) {
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("CropImageActivity", target(open));
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, open).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        String path = shadowOf(c).getResultIntent().getStringExtra("PATH");
        assertEquals(FileUtil.getImageDownloadDir(a), new File(path).getParent());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals("200x200 image/jpeg", o.outWidth + "x" + o.outHeight + " " + o.outMimeType);
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(c).getResultIntent());
    }

    /**
     * Writes a solid-colour 300x200 JPEG at quality 90; being wider than tall, it makes the
     * 200x200 crop output a real change of size.
     */
    private static void writePicture(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Looks the id up in the most recently shown popup window, so the wanted popup must be the
     * latest one open.
     */
    private static View wheel(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * One wheel row, taken as 40 dp and converted to pixels; with density 1.5 that is 60 px.
     */
    private static float item(Activity a) {
        return 40 * a.getResources().getDisplayMetrics().density;
    }

    /**
     * Sends DOWN, ten MOVE steps of a tenth of the distance each, and UP. The small steps let a
     * list or wheel follow the drag like a finger. `idleFor(0)` then runs whatever work the drag
     * posted.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, toY, 0));
        idleFor(0);
    }

    /** a finger's tap on a cell of the grid, as the grid takes it */
    private static void tap(GridView g, int position) {
        View cell = g.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** name, level and last test date as the row shows them */
    private static String row(ListView list, int position) {
        RoleInfoModel m = (RoleInfoModel) list.getItemAtPosition(position);
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.rli_name_tv)).getText() + " " + m.getHealth() + " "
                + ((TextView) v.findViewById(R.id.rli_last_time_tv)).getText();
    }

    /** the gallery: answers an image's file path */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
