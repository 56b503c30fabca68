package it.gm.hotmap;

// classe con info sulla voce del menu mostra
class THMPMostraMenu {
	String titolo;
	boolean checked;
	int sezione;
	int row;
    
	/**
	 * Stores arguments unchanged, with no checks on title, section or row.
	 */
	THMPMostraMenu(String t,boolean c, int s, int r){
		this.titolo=t;
		this.checked=c;
		this.sezione=s;
		this.row=r;
	}
}
