/*
 * Draws a compass from two bitmaps: a fixed one, and over it a second one rotated by the negative
 * of the value given to setVal. Both are scaled to fill the view and drawn about its centre, and
 * setVal asks for a redraw.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HMPViewBussola extends View {

	Paint paint;
	Paint paintSfondo;
	Path path;
	float valBussola = 0;    // heading in degrees
	
	RectF  rect = null;
	
	/**
	 * Both bitmaps are decoded once, at construction; if either fails to decode, onDraw draws
	 * nothing.
	 */
	Bitmap bmpFix = BitmapFactory.decodeResource(getResources(), R.drawable.compassfix);
	Bitmap bmpMob = BitmapFactory.decodeResource(getResources(), R.drawable.compassmob);


	public HMPViewBussola(Context context)
	{
		super(context);
		createPaint();
	}

	public HMPViewBussola(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createPaint();
	}

	public HMPViewBussola(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createPaint();
	}

	void createPaint(){
		paintSfondo = new Paint();
		paintSfondo.setStyle(Paint.Style.FILL);
		paintSfondo.setColor(Color.WHITE);
		paintSfondo.setAlpha(0x7F);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		path = new Path();

	}

	public void setVal(float val){
		valBussola = val;
		// Schedules a redraw so the new heading shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(bmpMob != null && bmpFix != null){
			
			canvas.save();
			
			// Moving the origin to the centre makes the rotation below turn about the view's
			// middle.
			canvas.translate(getWidth()/2, getHeight()/2);
			
			// The rectangle is built from the size at the first draw and cached, so a later size
			// change keeps the old rectangle.
			if(rect == null){
				rect = new RectF( -getWidth()/2,  -getHeight()/2, getWidth()/2, getHeight()/2);				
			}
			
			canvas.drawBitmap(bmpFix, null, rect, null);

			// the needle rotates opposite to the heading
			canvas.rotate(-valBussola,0,0);

			canvas.drawBitmap(bmpMob, null, rect, null);

			canvas.restore();
		}

	}

}
