/*
 * Download prompt built like a plain confirm dialog, except the confirm control is a
 * CircularProgressButton that can show a progress value. The constructor shows the AlertDialog,
 * swaps in the inflated layout and sends both buttons' clicks to onClick, which passes them to the
 * confirm or cancel listener. During a download the caller can push progress and turn either
 * button on or off.
 */
package com.bravilia.xinwohealth.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.utils.StringUtil;
import com.bravilia.xinwohealth.view.circleProgressBtn.CircularProgressButton;

/**
 * DownLoadDialog
 *
 */
public class DownLoadDialog implements View.OnClickListener {
    private Dialog mDialog;
    private TextView tvContent;
    private CircularProgressButton tvSure; // 带动画效果的按钮
    private Button tvCancel;

    /**
     * Set only through setSureListen; while it is unset a press on the confirm button does
     * nothing.
     */
    private OnCommonDialogListener sureListen;
    private OnCommonDialogListener cancelListen;

    public DownLoadDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before the window is sized and the custom view set, so both calls
        // act on a window that already exists.
        mDialog.show();
        mDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View mView = LayoutInflater.from(context).inflate(R.layout.download_dialog_layout, null);
        tvContent = (TextView) mView.findViewById(R.id.download_content_tv);
        tvSure = (CircularProgressButton) mView.findViewById(R.id.download_sure_btn);
        tvCancel = (Button) mView.findViewById(R.id.download_cancel_btn);
        // Indeterminate mode is switched off before any value is passed in through setProgress.
        tvSure.setIndeterminateProgressMode(false);
        tvSure.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        mDialog.setContentView(mView);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
    public boolean isShowing(){
        return mDialog.isShowing();
    }
    /**  
     * setDialogContent(设置弹出框内容)  
     */
    public void setDialogContent(String content){
        tvContent.setText(content);
    }
    /**  
     * setDialogBtnText(设置按钮文字)  
     */
    public void setDialogBtnText(String stringSure, String stringCancel){
        // A label is replaced only when StringUtil.isEmpty returns false, so an empty value keeps
        // the layout's default text.
        if(!StringUtil.isEmpty(stringSure)) {
            tvSure.setText(stringSure);
        }
        if(!StringUtil.isEmpty(stringCancel)) {
            tvCancel.setText(stringCancel);
        }
    }
    /**
     * The value goes straight to the CircularProgressButton; no range check is made here.
     */
    public void setProgress(int progress){
        tvSure.setProgress(progress);
    }


    /**
     * The cancel button is disabled through setEnabled, which also changes its enabled-state look.
     */
    public void setCancelBtnEnable(boolean enabled) {
        tvCancel.setEnabled(enabled);
    }

    /**
     * The confirm button only loses clickability; its enabled state, and so its look, stays the
     * same.
     */
    public void setSureBtnEnable(boolean enabled) {
        tvSure.setClickable(enabled);
    }


    /**  
     * setDialogOutsideCancelAble(点击dialog外部是否可以取消,默认可以)  
     * @param bl 判断  
     */
    public void setDialogOutsideCancelAble(boolean bl){
        // Also controls the outside-touch cancel that the constructor turned on.
        mDialog.setCanceledOnTouchOutside(bl);
    }


    public void setSureListen(OnCommonDialogListener sureListen) {
        this.sureListen = sureListen;
    }

    public void setCancelListen(OnCommonDialogListener cancelListen) {
        this.cancelListen = cancelListen;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener attached, so every click that is not on tvSure
        // goes to the cancel listener, if one is set.
        if(v == tvSure) {
            if(sureListen != null) sureListen.onClick(v);
        } else if(cancelListen != null) {
            cancelListen.onClick(v);
        }
    }

    public interface OnCommonDialogListener {
        void onClick(View view);
    }

}
