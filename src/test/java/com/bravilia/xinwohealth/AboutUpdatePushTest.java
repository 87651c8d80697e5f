/*
 * Drives the about screen, the update check and push handling under Robolectric against the static
 * service from AppTestBase. Each test signs an account in, builds an activity, clicks its views,
 * and then runs the main looper with waitFor or idleFor until a dialog, toast, started activity or
 * notification appears. The update tests change the version the service offers, so they reset it
 * to code 1 named "1.0" in a finally block, because every test class built on the base shares that
 * service.
 */
package com.bravilia.xinwohealth;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.AboutUsActivity;
import com.bravilia.xinwohealth.activity.AgreeActivity;
import com.bravilia.xinwohealth.activity.MainActivity;
import com.bravilia.xinwohealth.activity.SplashActivity;
import com.bravilia.xinwohealth.activity.UserManageActivity;
import com.bravilia.xinwohealth.receiver.MyPushIntentService;
import com.bravilia.xinwohealth.view.circleProgressBtn.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUpdatePushTest extends AppTestBase {
    @Test
    public void aboutShowsVersionTermsAndWelcomePages() {
        // newAccount registers box XW_A001 to a fresh account, and loginAs saves both in the app
        // before the activity is built.
        loginAs(newAccount("XW_A001"), "XW_A001");
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.about_version_tv)).getText().toString());
        click(a, R.id.about_secret_btn);
        // The intent the about screen started is taken from its shadow and used to build
        // AgreeActivity, so the agreement screen gets exactly what the about screen sent.
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) agree.findViewById(R.id.agree_terms_tv)).getText().toString().contains("我们收集的信息"));

        // The welcome button reopens the splash pages. Tapping through to the last page must
        // finish the splash without opening another screen.
        click(a, R.id.about_welcome_btn);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        SplashTest.tapLastWelcomePage(s);
        assertTrue(s.isFinishing());
        // Moves the looper clock on by 3000 ms so any delayed start posted by the splash has run
        // before the null check.
        idleFor(3000);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Polls ShadowDialog.getLatestDialog until the newest dialog is showing and its TextView
     * textId contains part. An empty part matches any text, so it then waits only for the dialog
     * to show. The one-element array lets the lambda hand the dialog back, and if the condition
     * never holds, waitFor's assertion fails.
     */
    private static Dialog waitForDialog(int textId, String part) {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && ((TextView) d[0].findViewById(textId)).getText().toString().contains(part));
        return d[0];
    }

    @Test
    public void updateDownloadsButInstallsNoForeignApk() throws Exception {
        // Marks external storage as mounted so the download has a place to save to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 5000-byte temp file filled with the byte 7 is what the service offers as version code
        // 2, named 2.0.
        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(apk.toPath(), bytes);
        service.setUpdate(2, "2.0", apk);
        try {
            loginAs(newAccount("XW_U001"), "XW_U001");
            UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
            click(a, R.id.user_check_version_tv);
            // Confirming the version prompt is what opens the download dialog.
            waitForDialog(R.id.common_dialog_content_tv, "新版本：2.0").findViewById(R.id.common_dialog_sure_tv).performClick();
            // The empty text makes this wait only for the download dialog to show.
            Dialog download = waitForDialog(R.id.download_content_tv, "");
            CircularProgressButton btn = download.findViewById(R.id.download_sure_btn);
            btn.performClick();
            waitFor(() -> !download.isShowing());
            assertEquals("完成", btn.getText().toString());
            // The file is saved as download/<package>_<versionName>.apk under external storage.
            // Comparing all 5000 bytes proves the file arrived unchanged.
            File saved = new File(Environment.getExternalStorageDirectory(), "download/com.bravilia.xinwohealth_2.0.apk");
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            // After the download, no activity is started for the file.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Back to version 1 so that later tests, which share the service, see no update.
            service.setUpdate(1, "1.0", null);
        }
    }

    @Test
    public void sameVersionAnswersLatestAndMainOffersUpdate() {
        loginAs(newAccount("XW_U002"), "XW_U002");
        UserManageActivity u = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        // At the service's default version, the check answers with a toast only and opens no
        // dialog.
        click(u, R.id.user_check_version_tv);
        waitForToast("您现在已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());

        // With a higher version offered, simply setting up MainActivity must bring up the update
        // prompt.
        service.setUpdate(2, "2.0", null);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog notice = waitForDialog(R.id.common_dialog_content_tv, "新版本：2.0");
            notice.findViewById(R.id.common_dialog_cancel_tv).performClick();
            assertFalse(notice.isShowing());
        } finally {
            service.setUpdate(1, "1.0", null);
        }
    }

    @Test
    public void pushedMessageBecomesNotificationOpeningTheApp() {
        // The splash activity is built before the broadcast, so the app is running when the push
        // arrives.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The body is JSON whose title and text become the notification's title and text.
        app.sendBroadcast(new Intent("com.umeng.message.PUSH")
                .putExtra("body", "{\"title\":\"检测提醒\",\"text\":\"今天还没有检测\"}"));
        // idleFor(0) delivers the queued broadcast without moving the clock. The receiver's work
        // shows up as a started service.
        idleFor(0);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the captured intent is used to create the
        // service and deliver one start command by hand.
        Robolectric.buildService(MyPushIntentService.class, started).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("检测提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今天还没有检测", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must open SplashActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
