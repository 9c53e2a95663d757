package com.evlalix;

public class Process
{


	static String text = "";

	public static boolean isCommand(String line)
	{
		//test to see if a line is a command
		if (line != null && !line.equals("") && line.indexOf('{') >= 0 && line.indexOf('}') > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Input may arrive in pieces. Complete lines are run as commands and any partial last line
	 * waits for the next call. "a{x}\nb" runs "a{x}" and keeps "b".
	 */
	static void process(String txt)
	{
		Misc.log("txt",txt);
		text = text + txt;
		int k = text.lastIndexOf('\n');
		if (k >= 0)
		{
			// Only text before the last newline is split.
			String[] lines = text.substring(0,k).split("\n");
			for (int n = 0; n < lines.length; n++)
			{
				if (isCommand(lines[n]))
				{
					Command.doCommand(lines[n]);
				}
			}
			//keep the unfinished last line for the next call
			if (k < text.length() - 1)
			{
				text = text.substring(k + 1);
			}
			else
			{
				text = "";
			}
		}
	}
}
