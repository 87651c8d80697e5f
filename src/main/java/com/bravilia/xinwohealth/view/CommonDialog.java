/*
 * Wraps an AlertDialog built in code: the constructor shows it at once, then replaces its content
 * with an inflated layout holding a message, an optional title and two clickable texts. Both texts
 * send clicks to this object's onClick, which passes each click to the listener the caller
 * registered for confirm or cancel. The dialog is already on screen when the constructor returns,
 * so text, title and listeners are all set on a visible dialog.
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
import com.bravilia.xinwohealth.utils.StringUtil;

/**
 * CommonDialog
 *
 */
public class CommonDialog implements View.OnClickListener {
    private Dialog mDialog;
    private TextView tvContent;
    private TextView  tvSure;
    private TextView  tvCancel;
    private TextView   tvTitle;

    /**
     * Receives clicks on tvSure; the constructor never sets it, and while it is unset a press on
     * that text does nothing.
     */
    private OnCommonDialogListener sureListen;
    private OnCommonDialogListener cancelListen;

    public CommonDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window is sized and its content set, so the layout calls
        // below act on a window that already exists.
        mDialog.show();
        mDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, so the root's XML layout parameters are not applied; the
        // WRAP_CONTENT window size set above governs instead.
        View mView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
        tvContent = (TextView) mView.findViewById(R.id.common_dialog_content_tv);
        tvSure = (TextView) mView.findViewById(R.id.common_dialog_sure_tv);
        tvCancel = (TextView) mView.findViewById(R.id.common_dialog_cancel_tv);
        tvTitle = (TextView) mView.findViewById(R.id.common_dialog_title_tv);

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
        // Each label changes only when StringUtil.isEmpty returns false for it, so passing an
        // empty value for one button keeps that button's text from the layout.
        if(!StringUtil.isEmpty(stringSure)) {
            tvSure.setText(stringSure);
        }
        if(!StringUtil.isEmpty(stringCancel)) {
            tvCancel.setText(stringCancel);
        }
    }

    /**  
     * setTitle(设置标题)  
     * 
     */
    public void setTitle(String content){
        // Setting a title also forces the title view visible; nothing in this class hides it
        // again.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(content);
    }
    /**  
     * setDialogOutsideCancelAble(点击dialog外部是否可以取消,默认可以)  
     * @param bl 判断  
     */
    public void setDialogOutsideCancelAble(boolean bl){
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
        // Only tvSure and tvCancel have this listener attached, so every click that is not on
        // tvSure is sent to the cancel listener, if one is set.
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
