package it.gm.hotmap;

import java.util.ArrayList;

/** 
 ********************************************************************
 * Oggetto Array Mappe Codificate (Lista): the codes that a map code activates
 * 
 */ 
class CHMPMappeCodificateArray extends ArrayList<JTHMPMappaCodificata> {
	static final long serialVersionUID = 1L;

	CHMPMappeCodificateArray() {
		add(new JTHMPMappaCodificata("ERE01", null));
		add(new JTHMPMappaCodificata("ERE02", null));
		add(new JTHMPMappaCodificata("ERE03", null));
	}
}
