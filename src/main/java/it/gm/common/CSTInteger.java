/*
 * Mutable int holder, so a method such as regEsiste can hand a number back through an argument.
 */
package it.gm.common;

public class CSTInteger {
	
	int value;

	public CSTInteger() {
		super();
		this.value = 0;
	}

	public CSTInteger(int value) {
		super();
		this.value = value;
	}
	
	public void set(int valore) {
		this.value = valore;
	}

	public int get() {
		return value;
	}

}
