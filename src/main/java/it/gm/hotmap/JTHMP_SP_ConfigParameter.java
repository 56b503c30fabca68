package it.gm.hotmap;

/** 
 ********************************************************************
 * Oggetto Singola Riga con Parametri di Configurazione
 * 
 */ 
class JTHMP_SP_ConfigParameter {
    int idCategoria;
    String nomeCategoria;
    String codProprieta;
    String nomeProprieta;
    int tipoProprieta;
    String valoreStringa;
    int valoreIntero;
    // Inizio funzioni
    public void setChecked( boolean checked) {
    	// Passo il valore alla JNI
    	this.valoreIntero = checked?1:0;
    	HMPJniInterface.SetConfigParameterI(codProprieta, valoreIntero);
    }
    public void setValStringa( String valore ) {
    	// Passo il valore alla JNI
    	this.valoreStringa = valore;
    	// Stored locally first, then pushed to the native side under codProprieta.
    	HMPJniInterface.SetConfigParameterS(codProprieta, valoreStringa );
    }
}
