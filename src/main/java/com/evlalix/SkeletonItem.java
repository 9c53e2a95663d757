/*
 * Named bone list; getBoneItem returns the first same-named bone, else null.
 */
package com.evlalix;

import java.util.ArrayList;

class SkeletonItem extends ArrayList<BoneItem> {

	public String name;

	public BoneItem getBoneItem(String name) {
		for (int i = 0; i < size(); i++)
			if (get(i).name.equals(name))
				return get(i);
		return null;
	}

}
