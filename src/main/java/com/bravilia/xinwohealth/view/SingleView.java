/*
 * Checkable row built from a layout resource chosen by the caller, which must contain a
 * RadioButton with the id check_box. The Checkable calls and the title, background and text-colour
 * setters all act on that RadioButton, so a single-choice list can drive the row through
 * Checkable.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.bravilia.xinwohealth.R;

public class SingleView extends LinearLayout implements Checkable {
    private RadioButton mCheckBox;

    public SingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor inflates content; id is the layout resource, which must hold a
     * RadioButton with id check_box.
     */
    public SingleView(Context context, int id) {
        super(context);
        initView(context, id);
    }

    private void initView(Context context, int id) {
        // Attached to this, so findViewById on the row can find the RadioButton.
        LayoutInflater.from(context).inflate(id, this, true);
        mCheckBox = (RadioButton) findViewById(R.id.check_box);
    }

    @Override
    public void setChecked(boolean checked) {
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

    public void setBackGround(int id) {
        // Sets the background of the RadioButton, not of the row.
        mCheckBox.setBackgroundResource(id);
    }

    public void setTextColor(ColorStateList colours) {
        // A ColorStateList lets the label colour follow the button's checked or pressed state.
        mCheckBox.setTextColor(colours);
    }
    
}
