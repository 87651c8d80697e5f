/*
 * Dialog that offers two choices, camera or photo library, as two clickable texts. The constructor
 * shows the AlertDialog at once and swaps in the inflated layout. Clicks are sent through onClick
 * to whichever of the two caller-set listeners matches.
 */
package com.bravilia.xinwohealth.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;

/**
 * PhotoChooseDialog
 * 
 */
public class PhotoChooseDialog implements View.OnClickListener {
	private Dialog mDialog;
	private TextView tvCamera;
	private TextView tvLibray;

	/**
	 * Package-visible and null until setTvCamera or setTvLibray sets them; each must be set before
	 * its text can be clicked.
	 */
	PhotoDialogListener cameraListen = null;
	PhotoDialogListener librayListen = null;

	public PhotoChooseDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before its window is sized and its content set, so those calls act
		// on a window that already exists.
		mDialog.show();
		mDialog.getWindow().setLayout(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View mView = LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog, null);
		tvCamera = (TextView) mView.findViewById(R.id.photo_choose_camera);
		tvLibray = (TextView) mView.findViewById(R.id.photo_choose_libray);

		tvCamera.setOnClickListener(this);
		tvLibray.setOnClickListener(this);

		mDialog.setContentView(mView);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
	public boolean isShowing(){
		return mDialog.isShowing();
	}


	public void setTvCamera(PhotoDialogListener cameraListen) {
		this.cameraListen = cameraListen;
	}

	public void setTvLibray(PhotoDialogListener librayListen) {
		this.librayListen = librayListen;
	}

	public interface PhotoDialogListener {
		void onClick(View view);
	}

	@Override
	public void onClick(View v) {
		// Only the two texts have this listener attached, so every click that is not on tvCamera
		// is sent to the library listener.
		if(v == tvCamera) {
			cameraListen.onClick(v);
		} else {
			librayListen.onClick(v);
		}
	}
	
}
