/*
 * Acts as the base for the app's activities. onCreate stores the activity as `context`, enables
 * the push agent, reports the app start and registers the activity with ActivityManager.
 * Subclasses must call super.onCreate first so that `context` is set before they use it.
 */
package com.bravilia.xinwohealth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.bravilia.xinwohealth.common.ActivityManager;

public class BaseActivity extends Activity {

	public Context context;
	public PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		PushAgent.getInstance(context).onAppStart();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * Toast
	 * 
	 * @param message
	 */
	public void toastMessage(String message) {
		Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	public void logMessage(String message) {
		Log.i("tag", message);
	}
}
