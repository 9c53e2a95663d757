/*
 * A scene object that ties into the shared light list through the LightItem registered under its
 * own name.
 */
package com.evlalix;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class LightObjectItem extends SceneObjectItem {
	
	LightItem lightItem;

	LightObjectItem() {
	}
	
	LightObjectItem(Element objectitemxml) {
		super(objectitemxml);
		
		// Looked up once at construction, so it depends on the light already being registered
		// under this name.
		this.lightItem = Misc.lights.getLightItem(this.name);

	}

	protected void initialise(GL10 gl) {
		// Flags the light list to refresh, so the light is picked up once this object goes live.
		Misc.lights.refresh = true;

		this.live = true;

		return;
	}

	protected LightObjectItem clone() {

		LightObjectItem sceneObjectItem = new LightObjectItem();
		sceneObjectItem = (LightObjectItem) cloneScene(sceneObjectItem);

		// The clone shares this LightItem rather than copying it.
		sceneObjectItem.lightItem = this.lightItem;

		return sceneObjectItem;
	}

}
