/*
 * Base of one settings row. It wraps a native config parameter and reads and writes that
 * parameter's check state and text value, while each subclass builds the row view. Section headers
 * have no parameter, so the getters fall back to an empty string or false.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import it.gm.common.HMPUtilitys;

//-------------------------------------------------------------------------------------------------------------------
abstract class HMPConfigItem 
{
	JTHMP_SP_ConfigParameter param = null;
    
	boolean isSection = false;
	String  titolo = "";
	
	public String getCodProp() 
	{
		return (param != null) ? param.codProprieta : "";
	}
	public boolean isSection() 
	{
		return isSection;
	}
	/**
	 * The title is the string resource whose name equals the property code; sections override
	 * this.
	 */
	public String getTitle(Context c) 
	{
		return HMPUtilitys.GetResourceStringOfName(c, param.codProprieta);
	}
	public boolean isChecked() 
	{
		// A value above zero counts as checked: 1 is on, while 0 and -1 are off.
		return ((param != null) && (param.valoreIntero > 0));  
	}
	public void setChecked(boolean b) 
	{
		if (param != null)
			param.setChecked(b);
	}
	public String getValString() 
	{
		return (param != null) ? param.valoreStringa : "";  
	}
	public void setValString(String s) 
	{
		if (param != null)
			param.setValStringa(s);
	}
	public abstract View CreateView(LayoutInflater vi);
	
}
