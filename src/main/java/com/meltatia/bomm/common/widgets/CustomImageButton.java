/*
 * Draws one line of text centred over the image button's normal rendering. Text, colour and size
 * come from the ButtonAttrs styleable attributes and can be changed later through the setters. The
 * paint is built once in initAttrs and given the current colour and size on every draw.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.meltatia.bomm.R;

public class CustomImageButton extends ImageButton{

    private String mText="";
    private  int mColor =0;
    private float mTextsize=0;
    private Paint mPatin;
    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonAttrs);
        // 按钮文字、文字颜色、文字大小
        mText = typedArray.getString(R.styleable.ButtonAttrs_mTextValue);
        mColor = typedArray.getColor(R.styleable.ButtonAttrs_mTextColor, Color.BLACK);
        // When the attribute is absent, the default 25 is returned as is, so it counts as pixels,
        // not dp or sp.
        mTextsize =  typedArray.getDimension(R.styleable.ButtonAttrs_mTextSize,25);
        typedArray.recycle();
        mPatin = new Paint();
        mPatin.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Like the other two setters, this takes effect only at the next redraw, because no invalidate
     * is requested here.
     */
    public void setText(String text){
         mText=text;
    }
    public void setColor(int color){
        mColor=color;
    }
    public void setTextSize(float textsize){
        mTextsize=textsize;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPatin.setColor(mColor);
        mPatin.setTextSize(mTextsize);
        try {
            // The baseline sits half a text size below the vertical centre, which roughly centres
            // the glyphs. For example, height 100 and size 20 give y = 60. Any exception while
            // drawing is swallowed, so the image is still shown.
            canvas.drawText(mText, (canvas.getWidth())/2, ((canvas.getHeight())+mTextsize)  /2, mPatin);
        } catch (Exception e) {

        }
    }
}
