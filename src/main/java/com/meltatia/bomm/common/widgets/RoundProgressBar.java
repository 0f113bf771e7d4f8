/*
 * Draws a circular progress indicator from attributes read once in the constructor, and redraws
 * whenever setProgress stores a new value. onDraw paints three layers in order with one shared
 * Paint: the ring, then the progress arc or sector, then the optional percent text. Each layer
 * sets the paint state it needs, because earlier settings carry over.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meltatia.bomm.R;

/**
 * Round progress bar: a ring of roundColor with an arc of roundProgressColor from the top,
 * clockwise, for progress / max, and the percent in the middle when textIsDisplayable. Style
 * STROKE draws the arc along the ring, FILL draws it as a filled sector.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * Reused on every draw, so onDraw allocates no Paint.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// The fallback values 15 and 5 are returned as given, so they are pixels, not dips.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// recycle() returns the TypedArray; no attribute may be read from it after this.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆环
		float centre = getWidth() / 2f;
		// Subtracting half the stroke keeps the ring inside the view. Width 100 and roundWidth 10
		// give centre 50 and radius 45, so the stroke spans 40 to 50 from the centre. Only the
		// width is used, so the ring is always laid out as if the view were square.
		float radius = centre - roundWidth / 2;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// 进度，从12点钟方向顺时针
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(roundProgressColor);
		// Canvas angles run clockwise from 3 o'clock, so a start of -90 is 12 o'clock. Progress 25
		// of max 100 sweeps 90 degrees.
		float sweep = 360f * progress / max;
		if (style == STROKE) {
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true joins the arc ends to the centre, giving a filled wedge; at zero
			// progress nothing is drawn.
			canvas.drawArc(oval, -90, sweep, true, paint);
		}

		// 中间的百分比
		if (textIsDisplayable) {
			// The cast truncates rather than rounds, so progress 2 of 3 shows 66%.
			String percent = (int) (100f * progress / max) + "%";
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// 基线下移半个字号，使文字垂直居中
			canvas.drawText(percent, centre, getHeight() / 2f + textSize / 2 - paint.descent() / 2, paint);
		}
	}

	/**
	 * Sets the progress (out of max) and redraws; may be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
