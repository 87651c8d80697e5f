/*
 * EditText that draws a delete bitmap near its right edge while it holds text, and clears the text
 * when a click lands to the right of that bitmap. onTouchEvent stores the last touch position,
 * onDraw stores the bitmap's left edge in imgX, and the click listener compares the two.
 */
package com.bravilia.xinwohealth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.utils.DisplayUtils;

/**
 * 重写的EditText，见右侧带删除图片
 */
public class CustomDelEditText extends EditText{

    /**
     * True while the field holds text; onDraw draws the icon only then.
     */
    private boolean isAdd=false;
    private float x=0;
    private float y=0;
    /**
     * Left edge of the drawn icon. It stays 0 until the icon is first drawn and keeps its last
     * value after the text is emptied.
     */
    private float imgX=0;
    private Context context;
    public CustomDelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // x was stored by onTouchEvent before the click was delivered. For example, with
                // imgX 440, a tap at x 460 clears the text and a tap at x 300 does not.
                if(x>imgX){
                    setText("");
                }
            }
        });

        // Field initializers run after super(), which resets isAdd to false even if text from XML
        // already fired onTextChanged, so the value is worked out again here.
        String str=getText().toString();
        if(!"".equals(str)){
            isAdd=true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isAdd){
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
                    R.mipmap.del);
            Paint paint=new Paint();
            paint.setTextSize(30);
            paint.setTextScaleX(1.0f);
            paint.setColor(Color.BLACK);

            // Centres the bitmap vertically. For example, a height of 100 and a bitmap height of
            // 40 give imgY 30, and a width of 500 gives imgX = 500 - 44 - dip2px(8).
            float imgY=(float)getHeight()/2-(float)bitmap.getHeight()/2;
            imgX=(float)(getWidth()-bitmap.getWidth()*1.1-DisplayUtils.dip2px(8, context));
            canvas.drawBitmap(bitmap, imgX, imgY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x=event.getX();
        y=event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String str=getText().toString();
        // Keeps isAdd in step with the content, so the icon disappears on the next draw once the
        // field is empty.
        if("".equals(str)){
            isAdd=false;
        }else{
            isAdd=true;
        }
    }

}
