package com.evlalix;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Resource
{
	public static URL  getResource(String filename)
	{
		URL url = null;
		// Also matches "https". A malformed URL is logged and null returned.
		if (filename.length() > 4 && filename.substring(0,4).equals("http"))
		{
			try {
				url = new URL(filename);
			} catch (Exception e) {
				System.err.println("Error: " + e.getMessage() + " " + filename);
			}
		}
		else
		{
			// A colon after the first character is taken as an absolute path, such as a drive
			// letter. On failure null is returned.
			if (filename.indexOf(":") > 0)
			{
			    try
				{
			        url =(new File(filename)).toURL();    // absolute file path
				}
				catch (MalformedURLException e)
				{
			    }
			}
			else
			{
				//assume the filename is a resource name
                url = Resource.class.getResource("/" + filename);
			}
		}
		return url;
	}

	/**
	 * Tries the classpath root, then /assets/. Null if neither exists.
	 */
	public static InputStream getResourceAsStream(String filename)
	{

		InputStream inputStream = null;
		try {
			// try the classpath root first, then the assets folder
			inputStream = MudClient3D.class.getResourceAsStream("/" + filename);

			if(inputStream == null)
            {
                inputStream = MudClient3D.class.getResourceAsStream("/assets/" + filename);
            }
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage() + " " + filename);
		}

	    return inputStream;
	}

	/** Closes a stream from getResourceAsStream once it is read; null and close errors are ignored. */
	public static void closeStream(InputStream stream)
	{
		try {
			if (stream != null)
				stream.close();
		} catch (java.io.IOException e) {
		}
	}

    public static int getResourceIdentifier(String from, String filename)
    {
        // Android returns 0 when no such resource exists.
        return Misc.mContext.getResources().getIdentifier(filename, from, Misc.mContext.getPackageName());
    }



}
