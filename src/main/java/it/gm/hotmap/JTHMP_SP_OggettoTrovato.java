/*
 * Holds one found object: its ot_DMId source id, titles, geographic point, type, ids and zone,
 * with constants that classify it. The Is* predicates compare ot_DMId with fixed ids; IsTrkRte
 * covers the two track ids and the route id, and IsAppDM adds the annotation id. Any other ot_DMId
 * makes every predicate return false.
 */
package it.gm.hotmap;

class JTHMP_SP_OggettoTrovato {

	int ot_DMId;
	String ot_Titolo;
	String ot_Sottotitolo;
	double ot_PtGeoRadX;
	double ot_PtGeoRadY;
	String ot_Tipologia;
	int    ot_ObjId;
	int    ot_IdPunto;
	int    ot_PosObjNelDM;
	int    ot_Zona;
	
	// Costanti di DMId
	final static int DM_ANNOTAZIONI_ID  = 9990;
	final static String DM_ANNOTAZIONI_NOME  = "Annotazioni";
	final static int DM_ROTTE_ID        = 9991;
	final static String DM_ROTTE_NOME   = "Rotte";
	final static int DM_TRACCE_REG_ID   = 9992;
	final static String DM_TRACCE_REG_NOME   = "Tracce";
	final static int DM_TRACCE_IMP_ID   = 9993;
	/**
	 * Both track ids share the name "Tracce"; only the numeric id separates DM_TRACCE_REG_ID from
	 * DM_TRACCE_IMP_ID.
	 */
	final static String DM_TRACCE_IMP_NOME   = "Tracce";
	// _________________________________________________________________
	//                                                            Zona
	final static int ZONA_OGGETTO_TROVATA_PUNTO    = 0;
	final static int ZONA_OGGETTO_TROVATA_SEGMENTO = 1;
	final static int ZONA_OGGETTO_TROVATA_AREA     = 2;
	
	// _________________________________________________________________
	//                                           Funzioni di controllo
	//
	public boolean IsAnnotazione() { return ot_DMId == DM_ANNOTAZIONI_ID; };
	public boolean IsRotta() { return ot_DMId == DM_ROTTE_ID; };
	public boolean IsTracciaReg() { return ot_DMId == DM_TRACCE_REG_ID;};
	public boolean IsTracciaImp() { return ot_DMId == DM_TRACCE_IMP_ID;};
	public boolean IsTrkRte() {
		return IsTracciaReg() || IsTracciaImp() || IsRotta();		
	}
	// Ritorna vero se l'oggetto è appartenente alle Applicazioni
	public boolean IsAppDM() {
		// True for exactly the four ids from 9990 to 9993.
		return IsAnnotazione() ||  IsTrkRte();		
	};
}
