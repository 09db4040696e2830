/*
 * Turns touch gestures into freehand red strokes that can be undone, redone and cleared.
 * onTouchEvent builds one Path per gesture and adds it to pathlist when the finger lifts; onDraw
 * strokes every path in pathlist, plus the unfinished path while isdrawing is set. Three lists
 * share the strokes: pathlist holds what is shown, undolist holds strokes popped by undo for redo,
 * and clearlist holds what clear removed, so an undo on an empty canvas brings those strokes back.
 * canredo is set by undo and reset when a stroke is finished, so redo acts only after an undo with
 * no new stroke in between.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {
	private final int PENSIZE = 5;
	private Paint paint;
	private Path path;
	private float downx, downy, movex, movey;
	private ArrayList<Path> pathlist;
	private ArrayList<Path> clearlist;
	private ArrayList<Path> undolist;
	private boolean isdrawing = false;
	private boolean canredo = false;

	public CanvasView(Context context) {

		super(context);
		init();
	}

	public CanvasView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();

	}

	private void init() {
		paint = new Paint(PENSIZE);
		path = new Path();
		pathlist = new ArrayList<Path>();
		undolist = new ArrayList<Path>();
		clearlist = new ArrayList<Path>();

		initPaint();

	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.RED);
		paint.setStrokeWidth(PENSIZE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		for (int i = 0; i < pathlist.size(); i++) {
			canvas.drawPath(pathlist.get(i), paint);
		}
		if (isdrawing)
			canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("CV------------TOUCH");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isdrawing = true;
			path = new Path();
			downx = event.getX();
			downy = event.getY();
			path.moveTo(downx, downy);

			break;
		case MotionEvent.ACTION_MOVE:
			movex = event.getX();
			movey = event.getY();
			// The previous touch point is the control point and the midpoint is the end point, so
			// the curve runs through midpoints. Example: a down at (0,0) and a move to (10,20)
			// give control (0,0) and end (5,10); a next move to (20,20) gives control (10,20) and
			// end (15,20).
			path.quadTo(downx, downy, (movex + downx) / 2, (movey + downy) / 2);

			downx = movex;
			downy = movey;
			break;
		case MotionEvent.ACTION_UP:
			isdrawing = false;
			canredo = false;
			// Closes the gap from the last midpoint to the point where the finger lifted.
			path.lineTo(event.getX(), event.getY());
			pathlist.add(path);
			break;

		}

		// Every event redraws, which shows the stroke in progress. Returning true consumes
		// ACTION_DOWN, so the MOVE and UP events of the same gesture also arrive here.
		invalidate();

		return true;
	}

	public void clear() {
		clearlist.clear();
		// Kept so that undo on the empty canvas brings the cleared strokes back.
		clearlist.addAll(pathlist);
		undolist.clear();
		pathlist.clear();
		invalidate();
	}

	public void undo() {
		canredo = true;
		// The newest stroke moves to undolist. Only when nothing is shown does undo restore the
		// strokes kept by clear, and then clearlist empties so they come back only once.
		if (!(pathlist.size() == 0)) {
			undolist.add(pathlist.get(pathlist.size() - 1));
			pathlist.remove(pathlist.size() - 1);
		} else {
			if (!(clearlist.size() == 0)) {
				pathlist.addAll(clearlist);
				clearlist.clear();
			}
		}

		invalidate();
	}

	public void redo() {
		// Takes back the stroke that undo removed last; with an empty undolist it only redraws.
		if (canredo) {
			if (!(undolist.size() == 0)) {
				pathlist.add(undolist.get(undolist.size() - 1));
				undolist.remove(undolist.size() - 1);

			}
		}
		invalidate();
	}
}
