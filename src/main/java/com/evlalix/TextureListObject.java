/*
 * Lists TextureItems and finds the first one whose name equals the argument, or returns null when
 * none matches.
 */
package com.evlalix;

import java.util.ArrayList;

class TextureListObject extends ArrayList<TextureItem>
{
	TextureItem getTextureItem(String texturename)
	{
		for (int i = 0; i < size(); i++)
		{
			TextureItem textureItem = get(i);
			if (textureItem.name.equals(texturename)) return textureItem;
		}
		return null;
	}

}
