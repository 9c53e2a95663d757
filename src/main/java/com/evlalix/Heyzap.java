/*
 * Scans the installed applications and records in the static installed flag whether any
 * application's class name contains the searched substring, ignoring case; initialise clears the
 * flag first, so a repeat call reflects the current list.
 */
package com.evlalix;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class Heyzap
{
	static boolean installed = false;

	// Checks whether an installed application's class name mentions heyzap
	static void initialise()
	{
		installed = false;
		PackageManager pm = Misc.mudclient3D.getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(0);

		for (int i = 0; i < list.size(); i++)
		{
			ApplicationInfo ai = list.get(i);
			
			// className can be null, hence the check before lowercasing.
			if (ai.className != null && ai.className.toLowerCase().indexOf("heyzap") >= 0)
				installed = true;
		}
		
		if (installed)
			System.out.println("oaded");
		else
			System.out.println("notoaded");
	}

	static void visible(boolean bVisible, boolean bForce)
	{
	}
}
