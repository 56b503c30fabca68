package it.gm.hotmap;

/**
 * Receives the outcome of HMPUtilitys.urlGet: the text or file that was fetched, the error, and
 * the progress of a file download (0..1).
 */
public interface HMPInterfacciaUrlGet {
	void urlGetCompletata(String codiceRichiesta, String risultato);
	void urlGetErrore(String codiceRichiesta, String errore);
	void urlGetProgress(double progress);
}
