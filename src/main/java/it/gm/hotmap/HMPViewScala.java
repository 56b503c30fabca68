/*
 * A custom View that draws a map scale bar with its length label in the bottom-left corner. The
 * most recently constructed instance is kept in viewScala, so the static aggiorna() can request a
 * redraw from elsewhere. onDraw reads the current scale denominator from the native layer and
 * picks a round ground length from the 10-20-50 series. It converts that length to pixels and
 * draws a translucent background, the bar with end ticks, and the label. When HMPMainActivity
 * cannot be loaded, fixed sample values are used instead.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint({ "format", "DefaultLocale" })
public class HMPViewScala extends View {

	static HMPViewScala viewScala = null;
	
	Paint paintSfondo = new Paint();
	Paint paint = new Paint();
	Paint paintText = new Paint();
	
	Path path = new Path();
	
	RectF rectScala = new RectF();
	
	public HMPViewScala(Context context) {
		super(context);
		viewScala = this;
		createPaint();
	}

	public HMPViewScala(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewScala = this;
		createPaint();
	}

	public HMPViewScala(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewScala = this;
		createPaint();
	}

	// The background is white at half alpha, so the map stays visible beneath the bar.
	void createPaint() {
		paintSfondo.setStyle(Paint.Style.FILL);
		paintSfondo.setColor(0xffffffff);
		paintSfondo.setAlpha(127);
		
		paint.setStyle(Paint.Style.STROKE);		
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
				
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextAlign(Align.CENTER);
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(10);
		
	}
		
	public static void aggiorna() {
		if (viewScala != null) {
			viewScala.invalidate();
		}
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       {
    	   boolean bPreview = false;
    	   
    	   float displayDensity = 1.0f;
    	   // A NoClassDefFoundError is taken to mean the native-backed classes are unavailable,
    	   // and the preview values are used.
    	   try {
        	   displayDensity = HMPMainActivity.getDisplayDensity();
    	   } catch (NoClassDefFoundError e) {
    		   bPreview = true;
    	   }
    	   try {
	    	   int[] mLenDiscrete = new int[] { 10, 20, 50 };
	    	   int mmLenMinBarra = 15;
	    	   int scalaCorrente;
	    	   
	    	   if (bPreview) {
	    		   scalaCorrente = 10000; 
	    	   } else {    	   
	    		   scalaCorrente = HMPJniInterface.GetScalaDinamica();
	    	   }
	    	   
	    	   // A scale of zero or less draws nothing.
	    	   if (scalaCorrente > 0) { 
	               // The bar must cover at least 15 mm of map; at 1:10000 that is 15*10000/1000 =
	               // 150 m of ground.
	               int mMinInScala = mmLenMinBarra * scalaCorrente/1000;
	               
	               int mLenBarra = 0;
	               int k = 1;
	               // Tries 10, 20, 50, then 100, 200, 500, and so on, taking the first value
	               // strictly greater than the minimum: for 150 m it skips 10 to 100 and picks
	               // 200.
	               while (mLenBarra == 0) {
	                  for (int i=0; mLenBarra==0 && i<3; i++) {
	                     if (mLenDiscrete[i]*k > mMinInScala) {
	                        mLenBarra = mLenDiscrete[i]*k;
	                     }
	                  }
	                  k *= 10;
	               }
	               
	               String sUdm = String.format("%d m", mLenBarra);
	    	   	
	               int pixLenBarra;
	               
	               if (bPreview) {
	            	   pixLenBarra = 200; 
	               } else {
	            	   // Map length in tenths of a millimetre is metres*10*1000/scale; for 200 m
	            	   // at 1:10000 that is 200 tenths (20 mm).
	            	   pixLenBarra = HMPJniInterface.mmDec2Pix(mLenBarra*10*1000/scalaCorrente);	       
	               }
	               // From 1000 m the label switches to whole kilometres by integer division, so
	               // 2000 m reads "2 Km".
	               if (mLenBarra >= 1000) {
	                  sUdm = String.format("%d Km", mLenBarra/1000);
	               }	
	               
	               int h = getHeight();
	
	               // The canvas is scaled by density, so the coordinates below are
	               // density-independent; the height is divided to match, with a zero density
	               // treated as 1.
	               canvas.save();
	               canvas.scale(displayDensity, displayDensity);
	               h = (int) (h / (displayDensity>0 ? displayDensity : 1.0f));
	               
	               int hFont = 20;
	               
	               int x = 10;
	               int y = h - 4;
	               int s = 5;
	               int yText = y - 4;
	               
	               // sfondo
	               rectScala.set(0, y-hFont, pixLenBarra + hFont, h);
	               canvas.drawRect(rectScala, paintSfondo);
	               	
	               // barra
	               path.reset();
	               path.moveTo(x, y-s);
	               path.lineTo(x, y);
	               path.lineTo(x + pixLenBarra, y);
	               path.lineTo(x + pixLenBarra, y - s);
	               canvas.drawPath(path, paint);
	               
	               // distanza
	               paintText.setTextSize(hFont);
	               canvas.drawText(sUdm, x + pixLenBarra/2, yText, paintText);
	               canvas.restore();
	    	   }
    	   } catch (Exception e) {
    	   }
       }
    }	
}
