package com.student.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自动旋转的圆形进度条：底圈 rimColor，转动的弧 barColor
 */
public class ProgressWheel extends View {
	private int barColor = 0xFF1E88E5;
	private int rimColor = 0x331E88E5;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float angle = 0;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 4 * getResources().getDisplayMetrics().density;
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		rimPaint.setColor(rimColor);
		barPaint.setColor(barColor);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, angle, 90, false, barPaint);
		angle = (angle + 8) % 360;
		postInvalidateDelayed(16);
	}

	public int getBarColor() {
		return barColor;
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
		invalidate();
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		invalidate();
	}
}
