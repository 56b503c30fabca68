/*
 * Settings row with a title and an editable text field that shows the parameter's string value.
 * The edited text is written back to the parameter only when the field loses focus, so typing
 * alone leaves the parameter unchanged.
 */
package it.gm.hotmap;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.gm.common.Trace;

//-------------------------------------------------------------------------------------------------------------------
public class HMPConfigItemString extends HMPConfigItem 
{
	HMPConfigItemString(JTHMP_SP_ConfigParameter param) 
	{
		this.param = param;
		titolo = param.nomeProprieta;
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public View CreateView(LayoutInflater vi)
	{
		View v = vi.inflate(R.layout.hmp_config_cellstring, null);
		TextView title = (TextView) v.findViewById(R.id.config_item_title);
		EditText text  = (EditText) v.findViewById(R.id.config_item_text);
		if (title != null)
			title.setText(getTitle(v.getContext()));
		if (text != null)
		{
			text.setText(getValString());
			// The field is filled from the parameter and its focus is cleared before any focus
			// listener is attached.
			text.clearFocus();
		}
		
		text.setOnFocusChangeListener(new View.OnFocusChangeListener()
	    {
          @Override
          public void onFocusChange(View v, boolean hasFocus)
          {
              // Only losing focus saves the text; gaining focus is only traced.
              if(!hasFocus)
              {
            	  EditText text = (EditText) v;
            	  setValString(text.getText().toString());
	 	    	  Trace.d("CST", "unfocus:"+text.getText()); 
              }
              else
            	  Trace.d("CST", "focus"); 
          }
	    });
	    return v;
	}

}
