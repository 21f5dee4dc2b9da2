/*
 * Handles touch on ShowImage's image: one finger pans it and two fingers zoom around their
 * midpoint. All gesture state lives on the activity. touchMode 1 means drag and 2 means zoom. Each
 * move rebuilds the matrix from the snapshot taken when the gesture started, and the result is
 * applied to imageView after every event.
 */
package com.veltavex.ArticleShow_Joke;

import android.view.MotionEvent;
import android.view.View;

//单指拖动图片，两指以中点为中心缩放
class ImageTouchListener implements View.OnTouchListener {

	private final ShowImage act;

	ImageTouchListener(ShowImage act) {
		this.act = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The snapshot lets each move apply the total offset from the start point instead of
			// adding up small steps.
			act.savedMatrix.set(act.matrix);
			act.startPoint.set(event.getX(), event.getY());
			act.touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			act.oldDist = ShowImage.spacing(event);
			// 两指太近时不缩放
			if (act.oldDist > 10f) {
				// Zoom also starts from a fresh snapshot, so the pan done so far is kept.
				act.savedMatrix.set(act.matrix);
				ShowImage.calcMidPoint(act.midPoint, event);
				act.touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, and the finger still down does not drag until a
			// new down event.
			act.touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (act.touchMode == 1) {
				act.matrix.set(act.savedMatrix);
				act.matrix.postTranslate(event.getX() - act.startPoint.x, event.getY() - act.startPoint.y);
			} else if (act.touchMode == 2) {
				float newDist = ShowImage.spacing(event);
				if (newDist > 10f) {
					act.matrix.set(act.savedMatrix);
					// Scale is relative to the spacing when the second finger landed; going from
					// 100 px to 150 px gives 1.5.
					act.scale = newDist / act.oldDist;
					act.matrix.postScale(act.scale, act.scale, act.midPoint.x, act.midPoint.y);
				}
			}
			break;
		}
		act.imageView.setImageMatrix(act.matrix);
		return true;
	}
}
