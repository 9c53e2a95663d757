/*
 * Names the lighting modes: unset, normal, absolute or off.
 */
package com.evlalix;

enum LightMode {LM_UNSET, LM_NORMAL, LM_ABSOLUTE, LM_OFF};
