/*
 * Draws the view's drawable as a circle by painting a circle with a BitmapShader rather than
 * clipping. The attributes are read once in the constructor. Each onDraw recomputes the geometry
 * from the current size and padding, rebuilds the bitmap and shader only when the drawable object
 * has changed, and scales the shader with a matrix so the bitmap's shorter side fills the circle's
 * diameter. The layers go down in the order fill, image, border, so the border always ends up on
 * top.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meltatia.bomm.R;

/**
 * ImageView drawn as a circle: the image is centre-cropped into the largest circle that fits the
 * view, on an optional fill colour, inside an optional border (civ_* attributes). With
 * civ_border_overlay the border is drawn over the image instead of around it.
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private boolean borderOverlay;
	private int fillColor;

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();
	/** The drawable the current bitmap was made from; a new drawable makes a new bitmap. */
	private Drawable shownDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		fillPaint.setColor(fillColor);
	}

	/**
	 * super.onDraw is not called, so ImageView's scale type and image matrix have no effect on
	 * what is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outer = Math.min(width, height) / 2f;
		// Example: a 200x120 content box with borderWidth 10 gives outer 60 and inner 50; with
		// overlay, inner stays 60 and the border covers the image's outer 10 px.
		float inner = borderOverlay ? outer : outer - borderWidth;

		if (fillColor != Color.TRANSPARENT) {
			canvas.drawCircle(cx, cy, inner, fillPaint);
		}
		// Compared by reference, so only a different drawable object makes a new bitmap and
		// shader.
		if (getDrawable() != shownDrawable) {
			shownDrawable = getDrawable();
			bitmap = toBitmap(shownDrawable);
			bitmapPaint.setShader(bitmap == null ? null
					: new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		if (bitmap != null && inner > 0) {
			// 居中裁剪：短边缩放到圆的直径
			float scale = inner * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			// getShader is not null here, because a shader is set whenever bitmap is set.
			bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			// A stroke is centred on its path, so with outer 60 and width 10 the radius is 55 and
			// the stroke covers 50 to 60, with its outer edge exactly at outer.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * The drawable as a bitmap; drawables without a size (a colour) become a 2x2 bitmap.
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is used directly, without a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, which the minimum of 2 turns into a
		// usable size.
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
