package it.gm.hotmap;

import java.util.ArrayList;

/** 
 ********************************************************************
 * Oggetto Array voci del menu mostra (Lista)
 * 
 */ 
class CHMPMostraMenu extends ArrayList<THMPMostraMenu> {
	static final long serialVersionUID = 1L;
}
