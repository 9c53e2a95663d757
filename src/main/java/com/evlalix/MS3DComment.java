/*
 * Reads the comment block of an MS3D model stream and prints each comment's index and text, then
 * returns an empty MS3DComment, so nothing read is kept.
 */
package com.evlalix;

import java.io.IOException;

public class MS3DComment
{
	public MS3DComment decodeMS3DComment(MS3DModel model, LittleEndianDataInputStream in, boolean endianswap) throws IOException
	{
		// Nothing is read when the stream reports no available bytes; any sub-version other than 1
		// is read and then ignored.
		if(in.available() > 0)
		{
			int comments;
			int cnt = 0;
			int subVersion = in.readInt();
			if(subVersion == 1)
			{
				/* Four comment sections, each a count followed by index, length and text per comment */
				comments = in.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = in.readInt();
					int commentlen = in.readInt();
					// commentlen bytes are decoded by the model's zero-terminated string reader,
					// with the endianswap flag passed through.
					String res = model.decodeZeroTerminatedString(in, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = in.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = in.readInt();
					int commentlen = in.readInt();
					String res = model.decodeZeroTerminatedString(in, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = in.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = in.readInt();
					int commentlen = in.readInt();
					String res = model.decodeZeroTerminatedString(in, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
				comments = in.readInt();
				for(cnt = 0; cnt < comments; cnt++)
				{
					int comment = in.readInt();
					int commentlen = in.readInt();
					String res = model.decodeZeroTerminatedString(in, commentlen, endianswap);
					System.out.println(comment + " " + res);
				}
			}
		}
		return new MS3DComment();
		
	}
}
