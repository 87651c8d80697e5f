/*
 * Robolectric tests for registration and password reset: the first screen takes a phone number and
 * asks for a code, and the second sets the password. The helpers are meant to be called in order:
 * `getCode` types the number and asks for a code, `code` waits for the request's answer and reads
 * the sent code from `service`, `second` submits the code and builds the second screen from the
 * intent the first one started, and `commit` types both passwords and submits. `loginReaches` then
 * checks where a plain login click leads.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.LoginActivity;
import com.bravilia.xinwohealth.activity.SignFirstActivity;
import com.bravilia.xinwohealth.activity.SignSecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignTest extends AppTestBase {
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static SignFirstActivity getCode(int type, String account) {
        Intent i = new Intent().putExtra("type", type);
        SignFirstActivity a = Robolectric.buildActivity(SignFirstActivity.class, i).setup().get();
        type(a, R.id.sign_name_et, account);
        click(a, R.id.sign_get_code_tv);
        return a;
    }

    /** waits for the code request's answer; returns the code the service sent */
    private static String code(SignFirstActivity a, String account) {
        // `reqId` is read by reflection; once it is no longer empty, the code request has been
        // answered.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(a, "reqId")));
        return service.codeFor(account);
    }

    /** second screen with the code entered on the first one */
    private static SignSecondActivity second(SignFirstActivity a, String code) {
        type(a, R.id.sign_code_tv, code);
        click(a, R.id.sign_commit_btn);
        // The first screen must both start the second screen and finish itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        return Robolectric.buildActivity(SignSecondActivity.class, next).setup().get();
    }

    private static void commit(SignSecondActivity s, String pwd, String check) {
        type(s, R.id.second_password_et, pwd);
        type(s, R.id.second_pwd_check_et, check);
        click(s, R.id.second_commit_btn);
    }

    private static void loginReaches(String target) {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button is clicked without typing anything, so this relies on what the flow
        // just stored.
        click(l, R.id.login_commit_btn);
        assertEquals(target, target(waitForNext(l)));
    }

    @Test
    public void registerWithCodeAndPassword() {
        String account = "13800000001";
        // A ten-digit number is rejected before any request is sent.
        SignFirstActivity a = getCode(10012, "1380000000");
        waitForToast("请输入正确的手机号码！");
        type(a, R.id.sign_name_et, account);
        click(a, R.id.sign_get_code_tv);
        TextView btn = a.findViewById(R.id.sign_get_code_tv);
        String code = code(a, account);
        // After a code is sent the button counts down from 60 seconds and cannot be clicked.
        assertEquals("等待60秒", btn.getText().toString());
        assertFalse(btn.isClickable());
        idleFor(1000);
        assertEquals("等待59秒", btn.getText().toString());
        // 1000 ms plus 59000 ms makes the full 60 s, so the button is reset and clickable again.
        idleFor(59000);
        assertEquals("重新验证", btn.getText().toString());
        assertTrue(btn.isClickable());

        SignSecondActivity s = second(a, code);
        commit(s, "abc123", "abc124");
        waitForToast("重复密码不一致！");
        commit(s, "abc123", "abc123");
        waitForToast("注册成功！");
        assertEquals("ChooseBoxActivity", target(shadowOf(s).getNextStartedActivity()));
        loginReaches("ChooseBoxActivity");
    }

    @Test
    public void registerAnswersExistingNumberAndWrongCode() {
        // An account from `newAccount` is already registered, so asking for a code is refused and
        // the button stays at its first text.
        String existing = newAccount(null);
        TextView btn = getCode(10012, existing).findViewById(R.id.sign_get_code_tv);
        waitForToast("该号码已被注册");
        assertEquals("获取验证码", btn.getText().toString());
        assertTrue(btn.isClickable());

        String account = "13800000002";
        SignFirstActivity a = getCode(10012, account);
        // Submitting before any code is typed is refused.
        click(a, R.id.sign_commit_btn);
        waitForToast("请先输入验证码！");
        // The "x" prefix spoils the code, but the second screen still opens; the wrong code is
        // only reported at the final commit.
        SignSecondActivity s = second(a, "x" + code(a, account));
        commit(s, "", "");
        waitForToast("密码不可为空！");
        commit(s, "abc123", "abc123");
        waitForToast("验证码错误！");
        assertFalse(s.isFinishing());
    }

    @Test
    public void forgotPassword() {
        String account = newAccount(null);
        SignFirstActivity a = getCode(LoginActivity.CODE_FORGET, account);
        commit(second(a, code(a, account)), "654321", "654321");
        waitForToast("密码重置成功！");
        loginReaches("ChooseBoxActivity");

        String unknown = "13800000003";
        // A number with no account still gets a code, but the reset then fails.
        a = getCode(LoginActivity.CODE_FORGET, unknown);
        commit(second(a, code(a, unknown)), "654321", "654321");
        waitForToast("修改失败，请重试！");
    }
}
