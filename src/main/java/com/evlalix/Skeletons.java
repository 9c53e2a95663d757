/*
 * Builds named skeletons of bones from SKELETON and BONE elements and finds them by name.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Skeletons extends ArrayList<SkeletonItem> {

	/**
	 * A null element yields an empty list. getElementsByTagName searches all descendants, so
	 * nested elements are collected too.
	 */
	Skeletons(Element skeletonsxml) {
		if (skeletonsxml != null) {
			NodeList skeletons = skeletonsxml.getElementsByTagName("SKELETON");
			for (int i = 0; i < skeletons.getLength(); i++) {
				Element skeletonelement = (Element) skeletons.item(i);
				SkeletonItem skeletonItem = new SkeletonItem();
				skeletonItem.name = skeletonelement.getAttribute("name");
				NodeList bones = skeletonelement.getElementsByTagName("BONE");
				for (int j = 0; j < bones.getLength(); j++) {
					Element boneelement = (Element) bones.item(j);
					BoneItem boneItem = new BoneItem();
					boneItem.name = boneelement.getAttribute("name");
					// Each bone index defaults to -1 when its attribute is missing.
					boneItem.bone = XML.getIntegerAttribute(boneelement, "bone", -1);
					boneItem.bone2 = XML.getIntegerAttribute(boneelement, "bone2", -1);
					boneItem.bone3 = XML.getIntegerAttribute(boneelement, "bone3", -1);
					boneItem.bone4 = XML.getIntegerAttribute(boneelement, "bone4", -1);
					boneItem.bone5 = XML.getIntegerAttribute(boneelement, "bone5", -1);
					skeletonItem.add(boneItem);
				}
				add(skeletonItem);
			}
		}
	}

	/**
	 * Returns the first skeleton with this name, or null when none matches.
	 */
	public SkeletonItem getSkeletonItem(String name) {
		for (int i = 0; i < size(); i++)
			if (get(i).name.equals(name))
				return get(i);
		return null;
	}

}
