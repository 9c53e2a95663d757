/*
 * Whom an action applies to; AT_ANY matches any requested type during selection.
 */
package com.evlalix;

enum ActionTypes
{
	AT_ANY,
	AT_YOU,
	AT_OBJECT
}
