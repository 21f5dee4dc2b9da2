/*
 * Shows a dialog holding one custom view that paints a colour ring and a centre disc. Dragging
 * anywhere outside the disc sets the disc to the ring colour at that angle. A press that both
 * starts and ends inside the disc reports the disc colour to the listener and dismisses the
 * dialog. The view reads the dialog's initial colour and listener, so both are fixed when the
 * dialog is constructed.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择对话框：点色环选色，中心圆显示当前颜色，点中心圆确定并关闭
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	/**
	 * The title is set here, and the view is built later in onCreate, so mInitialColor is already
	 * set when the view reads it.
	 */
	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mListener = listener;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ColorPickerView(getContext()));
	}

	private class ColorPickerView extends View {
		//色环的颜色，顺着角度一圈
		private final int[] mColors = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private final float center; //圆心（宽高的一半）
		private final float ringRadius; //色环半径
		private final float centerRadius; //中心圆半径
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean trackingCenter = false;

		ColorPickerView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are in dp, so the view is a 200 dp square; the 32 dp stroke centred on a 68 dp
			// radius covers radii 52 to 84 dp.
			center = 100 * density;
			ringRadius = 68 * density;
			centerRadius = 32 * density;
			// The gradient is centred at 0,0, which lines up because onDraw first moves the canvas
			// origin to the view centre.
			mPaint.setShader(new SweepGradient(0, 0, mColors, null));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(32 * density);
			mCenterPaint.setColor(mInitialColor);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The measure specs are ignored, and the view always asks for exactly 2 x center on
			// each side.
			setMeasuredDimension((int) (center * 2), (int) (center * 2));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(center, center);
			canvas.drawCircle(0, 0, ringRadius, mPaint);
			canvas.drawCircle(0, 0, centerRadius, mCenterPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - center;
			float y = event.getY() - center;
			boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
			// Whether a gesture is a confirm or a pick is decided only on the down event, so a
			// drag that starts on the ring and ends in the disc does not confirm.
			if (event.getAction() == MotionEvent.ACTION_DOWN) trackingCenter = inCenter;
			if (trackingCenter) {
				//按下和抬起都在中心圆内：确定颜色
				if (event.getAction() == MotionEvent.ACTION_UP && inCenter) {
					mListener.colorChanged(mCenterPaint.getColor());
					dismiss();
				}
			} else {
				//按角度在色环上取色（0到1一圈）
				float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
				// Turns atan2's range of -0.5 to 0.5 into 0 to 1, so for example -0.25 becomes
				// 0.75.
				if (unit < 0) unit += 1;
				mCenterPaint.setColor(interpColor(unit));
				invalidate();
			}
			return true;
		}

		//在相邻两种颜色之间按比例取色
		private int interpColor(float unit) {
			// Seven stops make six segments; unit 0.25 gives p = 1.5, so i = 1 and the colour lies
			// halfway from magenta to blue: red 255 + round(-127.5) = 128, giving 0xFF8000FF.
			float p = unit * (mColors.length - 1);
			int i = (int) p;
			// Only unit 1.0 reaches this line, and it returns the last stop; otherwise i + 1 would
			// run past the array.
			if (i >= mColors.length - 1) return mColors[mColors.length - 1];
			p -= i;
			int c0 = mColors[i];
			int c1 = mColors[i + 1];
			return Color.argb(255, ave(Color.red(c0), Color.red(c1), p), ave(Color.green(c0), Color.green(c1), p),
					ave(Color.blue(c0), Color.blue(c1), p));
		}

		private int ave(int s, int d, float p) {
			// Linear blend from s toward d. For example, p = 0.5 between 0 and 255 gives 128.
			return s + Math.round(p * (d - s));
		}
	}
}
