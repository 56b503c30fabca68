/*
 * GL view that draws the map through HMPSurfaceViewRenderer and passes touches to the native
 * layer. Frames are drawn only on request, and aggiorna skips the request while a frame is in
 * progress. onTouchEvent maps the action to a phase and packs pointer coordinates into a flat x,y
 * array. updateTouches waits for any frame being drawn, then calls native Touch and acts on its
 * result. A pan or zoom releases GPS centring and redraws; a tap asks the native side what was hit
 * and opens an info card or the list of clicked objects.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.gm.common.Trace;

import java.util.ArrayList;

public class HMPSurfaceView extends GLSurfaceView {
	
	public HMPSurfaceView(Context context) {
		super(context);
		// 5/6/5 bits for red/green/blue, no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		setEGLConfigChooser(5, 6, 5, 0, 16, 8);  
		setRenderer(mRenderer);
		// No frame is drawn unless requested, so every change must end in aggiorna.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public HMPSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLConfigChooser(5, 6, 5, 0, 16, 8);  
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		
	}	
	

	/**
	 * Always returns true, whether or not a frame was requested.
	 */
	public boolean aggiorna() {
		// solo se non siamo in disegno 
		if (!mRenderer.isInDisegno()) 
			requestRender();
		return true;
	}    
	
	
	@Override
	public void onResume() {
		super.onResume();
	    aggiorna();
    }
	
	HMPSurfaceViewRenderer mRenderer = new HMPSurfaceViewRenderer(); 
    
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
	    

		// Actions other than down, move, up and cancel (such as a second finger going down) keep
		// ftouchNone and are not forwarded, though the event is still reported as handled.
		HMPJniInterface.Touch_Fase fase = HMPJniInterface.Touch_Fase.ftouchNone;
		
		// recupera tutti i punti in tocco
	    int count = event.getPointerCount();
	    if (count <= 0)
	    	return false;
		
	    Trace.d("CST", "tuch: count: " + count);
	    
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	Trace.d("CST", "ACTION DOWN");	
	    	fase = HMPJniInterface.Touch_Fase.ftouchStart; 	    	
	    }
	    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	Trace.d("CST", "ACTION MOVE");				    	
	    	fase = HMPJniInterface.Touch_Fase.ftouchMove; 	    	
	    }
	    else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
	    	Trace.d("CST", event.getAction() == MotionEvent.ACTION_UP ? "ACTION_UP" : "ACTION CANCEL");
	    	fase = HMPJniInterface.Touch_Fase.ftouchEnd; 	    	
	    }

	    // se previsto invia tocco a jni
	    if (fase != HMPJniInterface.Touch_Fase.ftouchNone) {	
	    
	    	int i;
	    	
	    	// Two ints per pointer: fingers at (10.7, 20.2) and (30, 40) give {10, 20, 30, 40},
	    	// since the casts truncate.
	    	int[] touches = new int[ count*2 ];
	    
	    	for (i=0; i<count; i++)
	    		Trace.d("CST", "tuch: x:" + event.getX(i) + "y:" + event.getY(i));
	    	
	    	// costruisci elenco coordinate
	    	for (i=0; i<count; i++)	{
	    		touches[i*2] = (int)event.getX(i);
	    		touches[i*2+1] = (int)event.getY(i);
	    	}
	    	
	    	// update touch
	    	updateTouches(touches, fase);
	    
	    }
	    
	    return true;
	}
	

	void updateTouches(int[] touches, HMPJniInterface.Touch_Fase fase)	{
		
		// attendi fine disegno, poi gestisci comunque 
		synchronized ( mRenderer) { 
			 try { 
				 // The renderer flag is polled every 50 ms, with the lock released while waiting.
				 // An exception from the wait is only logged, and the touch is still handled.
				 while (mRenderer.isInDisegno())
					 	mRenderer.wait(50); 
			 } catch (Exception e) {
			 	Trace.d("updateTouches wait: " + e.toString());
			 } 
		 } 

	    // The phase goes to native code as its ordinal, and the returned int indexes Touch_Result,
	    // so both enum orders must match the native side.
	    Trace.d("CST", "update touch fase: " + fase + ", tocchi: " + touches.length/2);

	    // ### GLNATIVETOOLS_FUNCTION: Touch
	    HMPJniInterface.Touch_Result rTouch = HMPJniInterface.Touch_Result.values()[ HMPJniInterface.Touch(fase.ordinal(), touches) ];
	    Trace.d("CST", "touch result: " + rTouch);
    	
	   	// pan o zoom
	    if ((rTouch == HMPJniInterface.Touch_Result.rtouchPan) ||( rTouch == HMPJniInterface.Touch_Result.rtouchZoom))	{
	    	// se gli oggetti in nuvola sono, possiamo avere la posizione GPS centrata, basta un tocco per sganciare GPS centrato
			if (HMPJniInterface.GPSIsCentrato()) {
				// While GPS centring is on, any pan or zoom turns it off and refreshes the main
				// interface.
				HMPJniInterface.GPSSetCentrato(false);
				HMPMainActivity.Get().aggiornaInterfaccia();
			}
	   		// Redraws on the end phase or when no frame is being drawn; the scale view is
	   		// refreshed only for a zoom.
	   		if ((fase == HMPJniInterface.Touch_Fase.ftouchEnd) || (!mRenderer.isInDisegno())) {	// solo se ha ASSOLUTAMENTE finito di disegnare
	   			Trace.d("CST", "touch aggiorna video");
	   			aggiorna();
	   			if (rTouch == HMPJniInterface.Touch_Result.rtouchZoom)	{
	   				HMPViewScala.aggiorna();
	   			}
	   		}
	    }
	   	    	    
	    // tap
	    else  if (rTouch == HMPJniInterface.Touch_Result.rtouchTap) {
	    	
	    	// A tap uses only the first pointer's coordinates.
	    	HMPJniInterface.Tap_Result rTap = HMPJniInterface.Tap_Result.values()[ HMPJniInterface.Tap(touches[0], touches[1]) ];
	    	if ( rTap == HMPJniInterface.Tap_Result.tapr_SingoloOggettoTrovato) {
	   	        // carica oggetto in posizione 0 dell'elenco oggetti cliccati
	   	        ArrayList<JTHMP_SP_OggettoTrovato>  oggettiTrovati = HMPJniInterface.GetTrovatiOCliccati(HMPJniInterface.HMP_OGGETTI_CLICCATI);
	   	        // The card opens on entry 0 of the clicked list; an empty list opens nothing.
	   	        if (oggettiTrovati.size() > 0) {
	   	       		HMPInfoActivity.apriScheda(getContext(), 0, oggettiTrovati.get(0), HMPJniInterface.HMP_OGGETTI_CLICCATI);
	   	        }
	    	}
	    	else if ( rTap == HMPJniInterface.Tap_Result.tapr_ElencoOggettiTrovati) {
				// When several objects were hit, the clicked-objects list screen is opened
				// instead.
				Intent myIntent = new Intent(getContext(), HMPClickListActivity.class);
				getContext().startActivity(myIntent);	   				
	    	}
	    }
	}
	
	
}
