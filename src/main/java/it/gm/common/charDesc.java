/*
 * Plain record grouping a character with a count and a code string.
 */
package it.gm.common;

final class charDesc {
	char character;
	String code;
	int count;
	
	charDesc(char character, int count, String code) {
		this.character = character;
		this.count = count;
		this.code = code;
	}
}
