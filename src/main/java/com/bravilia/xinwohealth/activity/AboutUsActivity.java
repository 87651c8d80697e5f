/*
 * Shows the About screen: after the layout is set and views are injected, it fills the version
 * label with the installed version name and sends button clicks to the privacy screen or the
 * splash screen.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;

public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.about_version_tv)
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Injection must come after setContentView so that the annotated TextView can be found in
		// the inflated layout.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		tvVersion.setText(getVersion());
	}

	public String getVersion() {
		// The installed versionName gets a label prefix. If any exception is thrown during the
		// lookup, a fixed not-found message is returned instead.
		String verName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			verName = info.versionName;
			verName = "版本：" + verName;

		} catch (Exception e) {
			e.printStackTrace();
			verName = "找不到版本号";
		}
		return verName;

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_secret_btn: // 隐私保密
			startActivity(new Intent(context, AgreeActivity.class));
			break;
		case R.id.about_welcome_btn: // 启动页
			Intent mIntent = new Intent(context, SplashActivity.class);
			// The "welcome" extra tells SplashActivity that it was opened from this screen.
			mIntent.putExtra("welcome", true);
			startActivity(mIntent);
			break;
		}
	}
}
