/*
 * Persists the login state, update and first-run flags, account details, default box ID and two
 * counters in the private preference file "personal", and reads each one back with a fixed default
 * when its key is absent. Every getter reads straight from the shared SharedPreferences. Every
 * setter puts one value through the single editor made in the constructor and commits it at once.
 * As a result, a value is saved before the setter returns, and a later getter over the same file
 * sees it.
 */
package com.bravilia.xinwohealth.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存贮用户个人信息 （SharedPreferences形式）
 */
public class ColumValue {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public ColumValue(Context context) {
        this.sp = context.getSharedPreferences("personal", Context.MODE_PRIVATE);
        // One editor is kept for the life of the object and reused by every setter; since each
        // setter commits right after its put, no edit is left waiting between calls.
        this.editor = sp.edit();
    }

    /***
     * 功能： 获取应用登陆状态
     */
    public boolean getIsLogin() {
        return this.sp.getBoolean("isLogin", false);
    }
    /***
     * 功能： 设置应用登陆状态
     */
    public void setIsLogin(boolean isLogin) {
        this.editor.putBoolean("isLogin", isLogin);
        // commit() writes synchronously on the calling thread, so this and every other setter
        // block until the preference file is saved.
        this.editor.commit();
    }

    /***
     * 功能： 获取应用更新状态
     */
    public boolean getIsUpdate() {
        return this.sp.getBoolean("isUpdate", false);
    }
    /***
     * 功能： 设置应用更新状态
     */
    public void setIsUpdate(boolean isUpdate) {
        this.editor.putBoolean("isUpdate", isUpdate);
        this.editor.commit();
    }

    /***
     * 功能： 获取应用是否为首次进入
     */
    public boolean getIsFirstIn() {
        // Defaults to true, unlike the other flags, so a fresh install with nothing stored counts
        // as a first entry until setIsFirstIn(false) is called.
        return this.sp.getBoolean("isFirst", true);
    }
    /***
     * 功能： 设置应用是否为首次进入
     */
    public void setIsFirstIn(boolean isFirst) {
        this.editor.putBoolean("isFirst", isFirst);
        this.editor.commit();
    }
    /***
     * 功能： 获取用户名
     */
    public String getUserName() {
        return this.sp.getString("userName", "");
    }
    /***
     * 功能： 设置用户名
     */
    public void setUserName(String username) {
        this.editor.putString("userName", username);
        this.editor.commit();
    }
    /***
     * 功能： 获取用户accessToken
     */
    public String getAccessToken() {
        return this.sp.getString("token", "123456");
    }
    /***
     * 功能： 设置用户accessToken
     */
    public void setAccessToken(String accesstoken) {
        this.editor.putString("token", accesstoken);
        this.editor.commit();
    }

    /***
     * 功能： 获取用户默认诊断盒ID
     */
    public String getBoxId() {
        return this.sp.getString("boxId", "");
    }
    /***
     * 功能： 设置用户默认盒子ID
     */
    public void setBoxId(String boxId) {
        this.editor.putString("boxId", boxId);
        this.editor.commit();
    }

    /***
     * 功能： 获取诊断盒数量
     */
    public int getBoxCount() {
        // Returns 0 when no count has been stored yet.
        return this.sp.getInt("boxCount", 0);
    }
    /***
     * 功能： 设置诊断盒数量
     */
    public void setBoxCount(int nBoxCount) {
        this.editor.putInt("boxCount", nBoxCount);
        this.editor.commit();
    }

    /***
     * 功能： 获取成员是否更新
     */
    public int getMemberUpdate() {
        return this.sp.getInt("memberUpdate", 0);
    }
    /***
     * 功能： 设置成员是否更新
     */
    public void setMemberUpdate(int memberUpdate) {
        this.editor.putInt("memberUpdate", memberUpdate);
        this.editor.commit();
    }

    /***
     * 功能： 获取用户昵称
     */
    public String getNickName() {
        return this.sp.getString("nickName", "");
    }
    /***
     * 功能： 设置用户昵称
     */
    public void setNickName(String nickName) {
        this.editor.putString("nickName", nickName);
        this.editor.commit();
    }

    /***
     * 功能： 获取用户密码
     */
    public String getUserPwd() {
        return this.sp.getString("pwd", "");
    }
    /***
     * 功能： 设置用户密码
     */
    public void setUserPwd(String pwd) {
        this.editor.putString("pwd", pwd);
        this.editor.commit();
    }
}
