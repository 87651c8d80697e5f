/*
 * Builds each server endpoint as a static string by appending a path to HOST, which comes from the
 * system property xinwo.host with a built-in fallback; the version-check address has its own
 * property and does not use HOST.
 */
package com.bravilia.xinwohealth.common;

/**
 * 存放服务的URL地址
 */
public class URLS {

    public static int    PAGESIZE  = 10;
    
	// 服务器地址（系统属性 xinwo.host 可改指本机的服务）
	public static String HOST = System.getProperty("xinwo.host", "http://203.0.113.10:9000/");
    
	/** 登陆 */
	public static String LOGIN = HOST + "account/login";
	/** 获取验证码 */
	public static String GET_CODE = HOST + "account/generateCode";
	/** 注册 */
	public static String SIGN = HOST + "account/register";
	/** 更改密码 */
	public static String RESET_PWD = HOST + "account/resetPassword";
	/** 获取用户信息 */
	public static String ACCOUNT_GET = HOST + "account/info";
	/** 更改用户信息 */
	public static String ACCOUNT_UPDATE = HOST + "account/updateInfo";

	/** 获取家庭成员列表 */
	public static String GET_MEMBER_LIST = HOST + "member/list";

	/** 添加成员 */
	public static String MEMBERS_ADD = HOST + "member/add";
	/** 修改成员信息 */
	public static String MEMBERS_UPDATE = HOST + "member/update";
	/** 删除成员信息 */
	public static String MEMBERS_DEL = HOST + "member/delete";

	/** 上传用户头像 */
	public static String UPLOAD_HEADIMG = HOST + "account/headImage";

	/** 上传付成员头像 */
	public static String UPLOAD_ROLE_HEADER = HOST + "member/headImage";

	/** 获取testdata */
	public static String GET_TEST_DATA = HOST + "data/loadData";

	/** 管理页面 增加新成员 */
	public static String BIND_MEMBER = HOST + "box/bindBox";
	/** 登陆页面 获取绑定用户列表 */
	public static String GET_RELATIVE_LIST = HOST + "account/relatives";
	/** 管理页面 删除新成员 */
	public static String UNBIND_MEMBER = HOST + "box/unbindBox";
	/** 检查版本更新 */
    public static String CHECK_VERSION = System.getProperty("xinwo.checkVersion",
            "http://updates.example/api/app/version?whichApp=braviliaAndroidApp");

}
