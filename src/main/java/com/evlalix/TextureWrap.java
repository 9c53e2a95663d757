/*
 * Wrap modes a texture can use; TextureList maps "none", "both", "horizontal" and "vertical" to
 * them.
 */
package com.evlalix;

enum TextureWrap
{
    TW_NONE,
    TW_BOTH,
	TW_HORIZONTAL,
    TW_VERTICAL;
}
