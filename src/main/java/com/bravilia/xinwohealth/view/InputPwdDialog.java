/*
 * Dialog for entering a password, with a checkbox that switches the field between masked and plain
 * characters. The constructor shows the AlertDialog, swaps in the inflated layout and clears the
 * window flag that keeps the soft keyboard away. Confirm and cancel clicks go to caller-set
 * listeners. The caller reads the result with getInputText and can call requestFouce to focus the
 * field and open the keyboard.
 */
package com.bravilia.xinwohealth.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.utils.StringUtil;

/**
 * InputPwdDialog
 *   
 */
public class InputPwdDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Dialog mDialog;
    private EditText edtInput;
    private TextView tvSure;
    private TextView tvCancel;

    private OnInputDialogListener sureListen;
    private OnInputDialogListener cancelListen;
    /**
     * Its checked state decides whether the password is shown in plain characters.
     */
    private CheckBox checkBox;

    public InputPwdDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window is sized and its content replaced, so those calls
        // act on a window that already exists.
        mDialog.show();
        mDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View mView = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
        edtInput = (EditText) mView.findViewById(R.id.input_pwd_et);
        tvSure = (TextView) mView.findViewById(R.id.input_dialog_sure_tv);
        tvCancel = (TextView) mView.findViewById(R.id.input_dialog_cancel_tv);
        checkBox = (CheckBox) mView.findViewById(R.id.check_box);

        checkBox.setOnCheckedChangeListener(this);
        tvSure.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The edit text is registered too, but onClick matches only tvSure and tvCancel, so clicks
        // on it are dropped.
        edtInput.setOnClickListener(this);

        // An AlertDialog with no focusable field of its own gets FLAG_ALT_FOCUSABLE_IM. The flag
        // must be cleared after the content view is set, or the EditText cannot bring up the soft
        // keyboard.
        mDialog.setContentView(mView);
        // 允许弹出软键盘
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked removes the masking transformation so the characters show; unchecked masks them
        // again. The text itself is unchanged.
        if (isChecked) {
            edtInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Requests focus, makes the field focusable in touch mode and then asks InputMethodManager to
     * show the keyboard with no flags. It should be called while the dialog is showing.
     */
    public void requestFouce() {
        edtInput.requestFocus();
        edtInput.setFocusable(true);
        edtInput.setFocusableInTouchMode(true);
        InputMethodManager inputManager =
                (InputMethodManager)edtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edtInput, 0);
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }
    /**  
     * setDialogBtnText(设置按钮文字)  
     */
    public void setDialogBtnText(String stringSure, String stringCancel){
        if(!StringUtil.isEmpty(stringSure)) {
            tvSure.setText(stringSure);
        }
        if(!StringUtil.isEmpty(stringCancel)) {
            tvCancel.setText(stringCancel);
        }
    }

    /**
     * Returns the field's current contents as typed, with no trimming, so it can be empty.
     */
    public String getInputText() {
        return edtInput.getText().toString();
    }


    /**  
     * setDialogOutsideCancelAble(点击dialog外部是否可以取消,默认可以)  
     * @param bl 判断  
     */
    public void setDialogOutsideCancelAble(boolean bl){
        mDialog.setCanceledOnTouchOutside(bl);
    }


    public void setSureListen(OnInputDialogListener sureListen) {
        this.sureListen = sureListen;
    }

    public void setCancelListen(OnInputDialogListener cancelListen) {
        this.cancelListen = cancelListen;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the two buttons, such as the edit text, are ignored.
        if(v == tvSure) {
            if(sureListen != null) sureListen.onClick(v);
        } else if(v == tvCancel && cancelListen != null) {
            cancelListen.onClick(v);
        }
    }


    public interface OnInputDialogListener {
        void onClick(View view);
    }
}
