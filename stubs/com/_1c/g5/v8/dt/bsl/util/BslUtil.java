// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.bsl.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * BSL module helpers.
 */
public final class BslUtil
{

	private static final int PROBE_SIZE = 1024;

	private BslUtil()
	{
	}

	/**
	 * A module is binary when a NUL byte is among its first bytes. The stream is reset, so the caller
	 * reads it from where it was.
	 */
	public static boolean isBinaryBslFile(InputStream stream, String fileName)
		throws IOException
	{
		stream.mark(PROBE_SIZE);
		try
			{
				byte[] head = stream.readNBytes(PROBE_SIZE);
				for (byte b : head)
					{
						if (b == 0)
							{
								return true;
							}
					}
				return false;
			}
		finally
			{
				stream.reset();
			}
	}

}
