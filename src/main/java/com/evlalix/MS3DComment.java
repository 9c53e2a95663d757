package com.evlalix;

import java.io.IOException;

public class MS3DComment
{
	/**
	 * Reads the comment block only when bytes remain and the leading int is 1; comments are
	 * printed, never stored, and an empty MS3DComment is always returned.
	 */
	public MS3DComment decodeMS3DComment(MS3DModel model, LittleEndianDataInputStream lettie, boolean endianswap) throws IOException
	{
		if(lettie.available() > 0)
		{
			int comments;
			int cnt = 0;
			int idx = lettie.readInt();
			if(idx == 1)
			{
				/* Four comment sections, each a count followed by index, length and text per comment */
				comments = lettie.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = lettie.readInt();
					int commentlen = lettie.readInt();
					String res = model.decodeZeroTerminatedString(lettie, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = lettie.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = lettie.readInt();
					int commentlen = lettie.readInt();
					String res = model.decodeZeroTerminatedString(lettie, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = lettie.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = lettie.readInt();
					int commentlen = lettie.readInt();
					String res = model.decodeZeroTerminatedString(lettie, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = lettie.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = lettie.readInt();
					int commentlen = lettie.readInt();
					String res = model.decodeZeroTerminatedString(lettie, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
			}
		}
		MS3DComment mscomment = new MS3DComment();
		return mscomment; 
		
	}
}
