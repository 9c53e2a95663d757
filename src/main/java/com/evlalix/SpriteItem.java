/*
 * Draws a plane item as a camera-facing sprite: the XML constructor zeroes its rotations and sets
 * caminvariant. draw shifts it by half its height along y, so its base rather than its centre sits
 * at the position.
 */
package com.evlalix;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class SpriteItem extends PlaneItem
{
SpriteItem()
{
	super();
}

SpriteItem(Element objectitemxml)
{
	super(objectitemxml);
	turn = 0;
	pitch = 0;
	roll = 0;
	caminvariant = true;
}

@Override
protected SpriteItem clone()
{
	SpriteItem sceneObjectItem = new SpriteItem();
	SpriteItem sceneObjectItem1 = (SpriteItem) cloneScene(sceneObjectItem);
	sceneObjectItem1.texture = texture;
	sceneObjectItem1.width = width;
	sceneObjectItem1.height = height;
	sceneObjectItem1.mirroru = mirroru;
	sceneObjectItem1.randommirroru = randommirroru;
	return sceneObjectItem1;
}

@Override
public void draw(GL10 gl, float camturn)
{
	gl.glTranslatef(0, height/2f, 0);
	super.draw(gl, camturn);
}
}
