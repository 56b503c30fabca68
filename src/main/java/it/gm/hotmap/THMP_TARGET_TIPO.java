/*
 * Package-private enum of three constants, with no fields or methods.
 */
package it.gm.hotmap;

enum THMP_TARGET_TIPO
	{
	targetLontano,
	targetVicino,
	targetRaggiunto
	}
