package it.gm.hotmap;

/** 
 ********************************************************************
 * Oggetto Array Record con valori delle Tracce e Rotte
 * 
 */ 
class JCHMP_SP_TrkRte {
    /**
     * Record kinds: recorded track, imported track, route.
     */
    static final int RT_TRACCIA_REG = 0;
    static final int RT_TRACCIA_IMP = 1;
    static final int RT_ROTTA       = 2;
    int tr_RegImpRte;
    String tr_Tipo;
    int tr_DateTime;
    String tr_Nome;
    int tr_IdDb;
    int tr_Caricata;
    String tr_Note;
    int tr_Numero;
    // Inizio parametri calcolati
    public boolean isCaricata() { return tr_Caricata > 0; }
}
