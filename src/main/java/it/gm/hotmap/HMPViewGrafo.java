/*
 * Draws a red polyline from an int array of (x, y) pairs, stretched to fill the canvas. A first
 * pass finds the y range and the horizontal scale, and a second pass maps each pair and joins it
 * to the one before. setValArray only stores the array; it does not ask for a redraw.
 */
package it.gm.hotmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HMPViewGrafo extends View {

	Paint paint;
	int[] arrayVals=null;

	public HMPViewGrafo(Context context)
	{
		super(context);
		createPaint();
	}

	public HMPViewGrafo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createPaint();
	}

	public HMPViewGrafo(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createPaint();
	}

	void createPaint(){
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);		

	}

	public void setValArray(int[] vals){
		// The array is kept as given, and no redraw is requested, so new values appear at the next
		// draw.
		arrayVals = vals;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(arrayVals == null || arrayVals.length == 0) return;
		
		int yMin = 99999;
		int yMax = -99999;
		double kx = canvas.getWidth(); 
		double ky = canvas.getHeight(); 
		float pointx=0, pointy=0, pointx_pre=0, pointy_pre=0;
		int i;
		
		// values are (x, y) pairs; the last x gives the horizontal scale
		for(i=0; i<arrayVals.length/2; i++){
			pointx = arrayVals[i*2];
			pointy = arrayVals[i*2+1];
			if(pointy > yMax) yMax=(int)pointy;
			if(pointy < yMin) yMin=(int)pointy;
			if(i==arrayVals.length/2-1){
				kx = kx/pointx;
			}
		}
		
		// A flat series is not drawn, which also avoids dividing by a zero range.
		if(yMin == yMax) return;
		ky = ky/(yMax-yMin);

		for(i=0; i<arrayVals.length/2; i++){
			pointx = arrayVals[i*2];
			pointy = arrayVals[i*2+1];
			
			pointx = (float)(pointx * kx);
			// The middle of the y range goes to mid-height, and 0.9 leaves 5% at top and bottom:
			// with height 200, y range 100 to 300 and ky 1, y 300 maps to 10 and y 100 maps to
			// 190.
			pointy = (float)(canvas.getHeight()/2+((yMax+yMin)/2-pointy) * ky*0.9);
			if(i > 0){
				canvas.drawLine( pointx_pre,  pointy_pre,  pointx,  pointy, paint);
			}
			pointx_pre = pointx;
			pointy_pre = pointy;
		}
		
	}
	
}
