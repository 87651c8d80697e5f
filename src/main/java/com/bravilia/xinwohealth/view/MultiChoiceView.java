/*
 * Checkable row that inflates a layout holding a CheckBox and hands the Checkable calls on to it.
 * A list view in a choice mode can therefore check and uncheck the row as a whole. setTitle and
 * setCheckable change the same CheckBox's label and appearance.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.bravilia.xinwohealth.R;

public class MultiChoiceView extends LinearLayout implements Checkable {
    private CheckBox mCheckBox;

    public MultiChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MultiChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiChoiceView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Attached to this, so the CheckBox becomes a child of the row and findViewById on the row
        // finds it.
        LayoutInflater.from(context).inflate(R.layout.role_gv_item_layout, this, true);
        mCheckBox = (CheckBox) findViewById(R.id.role_gi_box);
    }

    @Override
    public void setChecked(boolean checked) {
        // All three Checkable methods act on the CheckBox, so the row's checked state is only ever
        // the box's state.
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    public void setTitle(String title) {
        mCheckBox.setText(title);
    }

    /**
     * The enabled state follows the argument; a row that is not checkable also gets the grey text
     * colour and the unable_choose icon.
     */
    public void setCheckable(boolean checkable) {
        mCheckBox.setEnabled(checkable);
        if (checkable) {
            return;
        }
        mCheckBox.setTextColor(getResources().getColor(R.color.gray));
        Drawable drawable = getResources().getDrawable(R.mipmap.unable_choose);
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to its
        // minimum size first or the icon would not be sized.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mCheckBox.setCompoundDrawables(drawable, null, null, null);
    }
}
