/*
 * Robolectric tests for the user's own profile screen, run against the live server named by the
 * `xinwo.host` property. `call` seeds and reads the profile over HTTP, so the tests can check what
 * the screen shows and what it saved. The popup helpers find the latest window and drag its wheels
 * by whole rows. Checks on saved data poll with `waitFor`, because the screen saves in the
 * background.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.UserManageActivity;
import com.bravilia.xinwohealth.common.ColumValue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserManageTest extends AppTestBase {

    /**
     * Builds the URL from the host property, a token and the account, plus any extra query text.
     * It uses POST when extra text is given and GET otherwise, reads the whole body with the `\A`
     * delimiter and parses it as JSON. Any failure is rethrown unchecked so the test stops.
     */
    private static JSONObject call(String path, String account, String more) {
        try {
            URL url = new URL(System.getProperty("xinwo.host") + path + "?token=123456&userAccount=" + account + more);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(more.isEmpty() ? "GET" : "POST");
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the open popup's view of that id */
    private static View popupView(Activity a, int id) {
        // The last view added to the window manager is taken to be the open popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    /** drags a wheel of the open popup by that many items (positive: later items) */
    private static void drag(Activity a, int wheelId, int items) {
        View wheel = popupView(a, wheelId);
        // One row is taken as 40 dp. The finger moves up by `dy`, so a positive count drags
        // towards later items; with density 2 and `items` = 3, `dy` is 240 px.
        float y = 300, dy = 40 * a.getResources().getDisplayMetrics().density * items;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - dy, 0));
        idleFor(10);
    }

    @Test
    public void showsAndSavesOwnProfileAndHeadImage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String account = newAccount("XW_T141");
        loginAs(account, "XW_T141");
        // The profile is seeded straight on the server with nickname Ann, gender 1 and a birthday.
        call("account/updateInfo", account, "&nickname=Ann&gender=1&birthday=1985-6-15");
        UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        waitFor(() -> text(a, R.id.user_name_edt).equals("Ann"));
        assertEquals(account, text(a, R.id.user_account_tv));
        assertEquals("女", text(a, R.id.user_sexy_tv));
        assertEquals("1985-6-15", text(a, R.id.user_date_tv));

        ((TextView) a.findViewById(R.id.user_name_edt)).setText("Lily");
        click(a, R.id.user_sexy_tv);
        // One row back moves the gender from the female entry to the male one.
        drag(a, R.id.sexy_popup_wheelview, -1);
        assertEquals("男", text(a, R.id.user_sexy_tv));
        popupView(a, R.id.commit_tv).performClick(); // 完成
        click(a, R.id.user_date_tv);
        // One row forward on the year wheel goes from 1985 to 1984, so later rows are earlier
        // years.
        drag(a, R.id.date_year_wheel, 1);
        assertEquals("1984-6-15", text(a, R.id.user_date_tv));
        a.onBackPressed(); // closes the picker only

        click(a, R.id.user_header_cimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_camera).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent camera = sa.getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera returns no data, yet the screen still goes on to start the crop step.
        sa.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent()); // the crop app returned no picture
        assertEquals("图像地址获取失败，请重试！", ShadowToast.getTextOfLatestToast());
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        // The cropped bitmap arrives in the `data` extra; once it is uploaded the server reports a
        // non-empty `headImage`.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> !call("account/info", account, "").optString("headImage").isEmpty());

        // Leaving through the back image is what saves the edited name, gender and birthday; the
        // server is polled until they appear.
        click(a, R.id.user_title_back_img);
        assertTrue(a.isFinishing());
        waitFor(() -> call("account/info", account, "").optString("nickname").equals("Lily"));
        JSONObject info = call("account/info", account, "");
        assertEquals(0, info.optInt("gender"));
        assertEquals("1984-6-15", info.optString("birthday"));
    }

    @Test
    public void birthdayWheelsKeepTheDayWithinTheMonth() {
        String account = newAccount(null);
        loginAs(account, null);
        UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        // a new account has no nickname: the account stands in for it
        waitFor(() -> text(a, R.id.user_name_edt).equals(account));
        click(a, R.id.user_date_tv);
        assertEquals("1990-1-1", text(a, R.id.user_date_tv));
        // Day +30 moves 1 to 31 and year +2 moves 1990 to 1988, giving 1988-1-31. Month +1 makes
        // it February, so 31 is cut to 29 in the leap year 1988. Year +1 then gives 1987, where
        // February has 28 days.
        drag(a, R.id.date_day_wheel, 30);
        drag(a, R.id.date_year_wheel, 2);
        assertEquals("1988-1-31", text(a, R.id.user_date_tv));
        drag(a, R.id.date_month_wheel, 1);
        assertEquals("1988-2-29", text(a, R.id.user_date_tv));
        drag(a, R.id.date_year_wheel, 1);
        assertEquals("1987-2-28", text(a, R.id.user_date_tv));
    }

    @Test
    public void emptyBirthdayOpensThePicker() {
        String account = newAccount(null);
        loginAs(account, null);
        // Clearing the birthday on the server leaves the field empty, and the picker must still
        // open from it.
        call("account/updateInfo", account, "&birthday=");
        UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        waitFor(() -> text(a, R.id.user_date_tv).isEmpty());
        click(a, R.id.user_date_tv);
        assertTrue(popupView(a, R.id.date_year_wheel) != null);
    }

    @Test
    public void linksOpenTheirScreensAndLogOutForgetsTheLogin() {
        String account = newAccount("XW_T142");
        loginAs(account, "XW_T142");
        UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        // The ids and expected screen names are matched by index, and the log-out link comes last
        // because it finishes the screen.
        int[] ids = {R.id.user_group_manager_tv, R.id.user_device_manager_tv, R.id.user_reset_pwd_tv,
                R.id.user_about_us_tv, R.id.user_out_login_tv};
        String[] targets = {"MemberMngActivity", "DeviceMngActivity", "SignFirstActivity", "AboutUsActivity",
                "LoginActivity"};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[i], target(next));
            // The reset-password link opens the code screen with type 10014.
            if (i == 2) assertEquals(10014, next.getIntExtra("type", 0));
        }
        assertTrue(a.isFinishing());
        ColumValue colum = new ColumValue(RuntimeEnvironment.getApplication());
        // Logging out clears the login flag and the box id but keeps the account name.
        assertFalse(colum.getIsLogin());
        assertEquals("", colum.getBoxId());
        assertEquals(account, colum.getUserName());
    }
}
