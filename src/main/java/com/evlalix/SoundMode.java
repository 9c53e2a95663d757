/*
 * How a sound repeats: once, looping, or a set number of times.
 */
package com.evlalix;

enum SoundMode {
	SM_PLAYONCE,
	SM_LOOP,
	SM_PLAYNTIMES,
}
