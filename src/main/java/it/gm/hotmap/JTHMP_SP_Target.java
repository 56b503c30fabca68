/*
 * Holds one target entry; the constructor zeroes type and distance and leaves both strings null.
 */
package it.gm.hotmap;

/** 
 ********************************************************************
 * Oggetto Array Mete Impostate
 * 
 */ 
class JTHMP_SP_Target {
	int tg_Tipo;
	String tg_NomeOggetto;
	String tg_Msg;
	int tg_Distanza;
	JTHMP_SP_Target() {
		tg_Tipo = 0;
		tg_Distanza = 0;
	}
}
