/*
 * Handles touch on a GifView: one finger pans the animation and two fingers zoom it around their
 * midpoint. The first touch switches the view to matrix scaling. Gesture state such as the
 * matrices, the start point and touchMode is kept on the view. Each move rebuilds drawMatrix from
 * the tempMatrix snapshot, and the result is applied after every event.
 */
package com.veltavex.Controls;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView.ScaleType;

/**
 * 单指拖动gif，两指以中点为中心缩放
 */
class GifTouchListener implements View.OnTouchListener
{
	private final GifView view;
	private float oldDist = 1f; // 两指按下时的距离

	GifTouchListener(GifView view)
	{
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// 第一次触摸时从当前显示的位置开始，改用矩阵显示
				if (view.getScaleType() != ScaleType.MATRIX)
				{
					// Copying the matrix the old scale type produced keeps the picture where it
					// was when the view switches to MATRIX.
					view.drawMatrix.set(view.getImageMatrix());
					view.setScaleType(ScaleType.MATRIX);
				}
				// The snapshot lets each move apply the total offset from the down point instead
				// of adding steps.
				view.tempMatrix.set(view.drawMatrix);
				view.startPoint.set(event.getX(), event.getY());
				view.touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = GifView.spacing(event);
				// 两指太近时不缩放
				if (oldDist > 10f)
				{
					// The snapshot keeps any earlier pan, so the zoom starts from the current
					// view.
					view.tempMatrix.set(view.drawMatrix);
					GifView.midPoint(view.midPoint, event);
					view.touchMode = 2;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, and the remaining finger does not pan until
				// a new down event.
				view.touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (view.touchMode == 1)
				{
					view.drawMatrix.set(view.tempMatrix);
					view.drawMatrix.postTranslate(event.getX() - view.startPoint.x,
						event.getY() - view.startPoint.y);
				}
				else if (view.touchMode == 2)
				{
					float newDist = GifView.spacing(event);
					if (newDist > 10f)
					{
						// Scale is relative to the spacing at the second finger's down event:
						// going from 200 px to 100 px halves the size.
						view.scale = newDist / oldDist;
						view.drawMatrix.set(view.tempMatrix);
						view.drawMatrix.postScale(view.scale, view.scale, view.midPoint.x,
							view.midPoint.y);
					}
				}
				break;
			default:
				break;
		}
		// Applied after every event, and returning true keeps all events for this listener.
		view.setImageMatrix(view.drawMatrix);
		return true;
	}
}
