/*
 * Holds one annotation row: id, position, time, flag and three texts; the constructor sets an_Id
 * to -1 and numbers to zero, leaving strings null.
 */
package it.gm.hotmap;

/** 
 ********************************************************************
 * Oggetto Riga tabella Annotazioni
 * 
 */ 
class JTHMP_SP_RecAnnotazioni {
	int an_Id;
	double an_Position_x;
	double an_Position_y;
	int an_DateTime;
	int an_Segnala;
	String an_Tipo;
	String an_Titolo;
	String an_Testo;
	JTHMP_SP_RecAnnotazioni() {
		an_Id         = -1;
		an_Position_x = 0.0;
		an_Position_y = 0.0;
		an_DateTime   = 0;
		an_Segnala    = 0;	
	};
}
