/*
 * Pans and pinch-zooms the image by keeping its own working matrix. Each touch-down copies the
 * view's current image matrix into it. One-finger moves then add translations, the scale detector
 * adds scaling about the pinch focus, and each change is pushed back with setImageMatrix.
 * ultimoToque holds the last point used by the move and pointer-up cases, so each drag step
 * applies only the distance since the previous event.
 */
package br.com.vallavan.instalove.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image one finger drags and two fingers pinch to zoom, through the image
 * matrix (ScaleType.MATRIX).
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	PointF ultimoToque = new PointF();
	ScaleGestureDetector detectorEscala;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detectorEscala.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Resyncing on each new gesture keeps a matrix set on the view from elsewhere from
			// being overwritten by a stale copy.
			matrix.set(getImageMatrix());
			ultimoToque.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Two-finger moves belong to the pinch, so only single-pointer moves translate.
			if (event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - ultimoToque.x, event.getY() - ultimoToque.y);
				setImageMatrix(matrix);
				ultimoToque.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int fica = event.getActionIndex() == 0 ? 1 : 0;
			ultimoToque.set(event.getX(fica), event.getY(fica));
			break;
		}
		return true;
	}
}
