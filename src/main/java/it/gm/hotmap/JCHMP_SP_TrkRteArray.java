package it.gm.hotmap;

import java.util.ArrayList;

/** 
 ********************************************************************
 * Oggetto Array Tracce e Rotte (Lista)
 * 
 */ 
class JCHMP_SP_TrkRteArray extends ArrayList<JCHMP_SP_TrkRte> {
	/**
	 * A plain list of track and route records; adds nothing to ArrayList.
	 */
	static final long serialVersionUID = 1L;
}
