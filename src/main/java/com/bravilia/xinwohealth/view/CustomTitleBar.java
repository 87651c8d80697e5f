/*
 * Title bar that inflates its layout into itself, takes its title from the first attribute of the
 * CustomTitleBar styleable when built from XML, and finishes the host Activity when the back image
 * is tapped. All three constructors go through initView, which wires up the views and attaches the
 * shared click listener.
 */
package com.bravilia.xinwohealth.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilia.xinwohealth.R;

public class CustomTitleBar extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;

    private ImageView backImg;
    private TextView titleTv;
    private RelativeLayout relat;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public CustomTitleBar(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout directly to the bar, so the returned view
        // is the bar itself.
        View v = inflater.inflate(R.layout.custom_titlebar_layout, this);

        backImg = (ImageView) v.findViewById(R.id.title_back);
        relat = (RelativeLayout) v.findViewById(R.id.title_relatview);
        titleTv = (TextView) v.findViewById(R.id.title_name_tv);

        // Only the XML constructors pass attributes; index 0 is the first attribute in the
        // CustomTitleBar styleable and is shown as the title.
        if(attrs != null) {
            TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
            titleTv.setText(type.getString(0));
            // The TypedArray has to be recycled after reading so the framework can reuse it.
            type.recycle();
        }

        backImg.setOnClickListener(click);
    }

    /**
     * As a field initializer this runs before the constructor body, so it is already set when
     * initView attaches it to backImg.
     */
    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // Finishing casts the construction context to Activity, so the bar must be
                // inflated with an Activity context.
                case R.id.title_back:
                    ((Activity)context).finish();
                    break;
            }
        }
    };

    public void setTitleText(String str) {
        // A null title is ignored, but an empty string is applied and blanks the title.
        if(str != null) {
            titleTv.setText(str);
        }
    }

    public void setTitleBarColor(int color) {
        relat.setBackgroundColor(color);
    }

}
