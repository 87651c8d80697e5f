/*
 * Exercises LoginActivity's input checks, its server replies and where it leads after a login,
 * using accounts made in the stub service, plus the three choices of ChooseBoxActivity. A login on
 * an account with a box saves account, password, login flag and box id and opens MainActivity; one
 * without a box opens ChooseBoxActivity instead.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;

import com.bravilia.xinwohealth.activity.ChooseBoxActivity;
import com.bravilia.xinwohealth.activity.LoginActivity;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.common.URLS;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Fills both fields and presses login; each call overwrites what the previous one typed.
     */
    private static void login(LoginActivity a, String phone, String pwd) {
        ((EditText) a.findViewById(R.id.login_name_et)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password_et)).setText(pwd);
        click(a, R.id.login_commit_btn);
    }

    @Test
    public void logInSavesAccountAndOpensMain() {
        String account = newAccount("XW_L001");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Dropping the first character makes the number fail the phone check, and five characters
        // fail the six-character minimum.
        login(a, account.substring(1), "123456");
        waitForToast("请输入正确的手机号码！");
        login(a, account, "12345");
        waitForToast("请输入不少于六位字符的密码！");
        login(a, account, "123456");
        // The valid attempt leads to MainActivity, and the saved values are checked after it
        // opens.
        assertEquals("MainActivity", target(waitForNext(a)));
        ColumValue colum = new ColumValue(a);
        assertEquals(account, colum.getUserName());
        assertEquals("123456", colum.getUserPwd());
        assertTrue(colum.getIsLogin());
        assertEquals("XW_L001", colum.getBoxId());
    }

    @Test
    public void wrongPasswordUnknownNumberAndNoBox() {
        String account = newAccount(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, account, "1234567");
        waitForToast("密码错误");
        Button btn = a.findViewById(R.id.login_commit_btn);
        waitFor(() -> "登录".contentEquals(btn.getText())); // the error look goes after a second
        // After that second the button's background is white again.
        assertEquals(a.getResources().getColor(R.color.white), ((ColorDrawable) btn.getBackground()).getColor());
        // A well-formed number with no account is refused and leaves the login flag unset.
        login(a, "13799999999", "123456");
        waitForToast("该号码还未被注册！");
        assertFalse(new ColumValue(a).getIsLogin());
        // URLS.GET_MEMBER_LIST is static, so it is pointed at a path whose request fails and put
        // back in finally; left changed, it would break later tests in the same JVM.
        String list = URLS.GET_MEMBER_LIST;
        URLS.GET_MEMBER_LIST = URLS.HOST + "member/none"; // the member list after the login fails
        try {
            login(a, account, "123456");
            waitForToast("加载失败，请稍候重试！");
        } finally {
            URLS.GET_MEMBER_LIST = list;
        }
        // After the failed member list the form can be used again.
        assertTrue(a.findViewById(R.id.login_name_et).isEnabled());
        login(a, account, "123456");
        // With no box on the account the login leads to ChooseBoxActivity.
        assertEquals("ChooseBoxActivity", target(waitForNext(a)));
        assertEquals("", new ColumValue(a).getBoxId());
        assertTrue(a.findViewById(R.id.login_name_et).isEnabled() && a.findViewById(R.id.login_password_et).isEnabled());

        // Sign-up and forgot-password each start a screen with a type extra that tells them apart;
        // forgot-password goes to SignFirstActivity.
        click(a, R.id.login_sign_tv);
        assertEquals(LoginActivity.CODE_SIGN, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        click(a, R.id.login_forget_tv);
        Intent forget = shadowOf(a).getNextStartedActivity();
        assertEquals("SignFirstActivity", target(forget));
        assertEquals(LoginActivity.CODE_FORGET, forget.getIntExtra("type", 0));
    }

    @Test
    public void chooseBoxOpensItsThreeChoices() {
        // Needs no login: each choice only starts its screen.
        ChooseBoxActivity a = Robolectric.buildActivity(ChooseBoxActivity.class).setup().get();
        click(a, R.id.choose_bindbox_tv);
        assertEquals("DeviceConnectActivity", target(shadowOf(a).getNextStartedActivity()));
        click(a, R.id.choose_connectbox_tv);
        assertEquals("MemberAddActivity", target(shadowOf(a).getNextStartedActivity()));
        click(a, R.id.choose_nobox_tv);
        assertEquals("MainActivity", target(shadowOf(a).getNextStartedActivity()));
    }
}
