/*
 * Draws a light grey full ring with a blue arc over it, starting at the top and running clockwise,
 * whose sweep is the progress percentage times 3.6 degrees. setProgress clamps the value and asks
 * for a redraw. animateProgress drives setProgress through a property animator that finds it by
 * name, so getProgress and setProgress must keep those names.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a percentage as an arc, used for the countdown on timed messages.
 */
public class CircleProgressBar extends View {

	protected float progress;
	protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF bounds = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.BLUE);
	}

	public float getProgress() {
		return progress;
	}

	/** Sets the filled part, 0 to 100. */
	public void setProgress(float percent) {
		// Clamped to 0..100, so 150 becomes 100 (a full 360 degree arc) and -5 becomes 0.
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	/** Moves the arc from its current value to the given one over durationMillis. */
	public void animateProgress(float to, int durationMillis) {
		// The animator calls setProgress for every frame, so each frame passes through the clamp
		// and a target above 100 stops at a full ring.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress, to);
		animator.setDuration(durationMillis);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, and the oval is inset by half a stroke so the
		// edge is not clipped: a 200x100 view gets a 10 px stroke and bounds from 5,5 to 195,95.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		trackPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		canvas.drawOval(bounds, trackPaint);
		// A start angle of -90 puts the arc's start at twelve o'clock; 25% gives a sweep of 90
		// degrees.
		canvas.drawArc(bounds, -90, progress * 3.6f, false, arcPaint);
	}
}
