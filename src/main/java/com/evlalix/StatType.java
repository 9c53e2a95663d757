/*
 * Stat kinds set from the XML "type" attribute; ST_PANEL is the default.
 */
package com.evlalix;

enum StatType {ST_PANEL, ST_SCREEN, ST_SCREENSCROLL, ST_SCREENALWAYS, ST_STORY};
