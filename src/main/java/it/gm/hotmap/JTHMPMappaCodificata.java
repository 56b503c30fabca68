package it.gm.hotmap;

/* -------------------------------------------------------------------------------
 * Struttura per Assegnazione Array Mappe Codificate
 */
class JTHMPMappaCodificata {
	String codice;
	String titolo;
	/**
	 * Both values are stored as given, null included.
	 */
	JTHMPMappaCodificata(String codice, String titolo) {
		this.codice = codice;
		this.titolo = titolo;
	}
}
