/*
 * Three grouping modes; nothing in this enum gives them behaviour.
 */
package com.evlalix;

enum ShowGroups {
	SG_NONE,
	SG_NSEW,
	SG_EW
}
