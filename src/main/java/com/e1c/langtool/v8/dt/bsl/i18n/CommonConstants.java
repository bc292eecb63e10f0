/*
 * Holds shared constants, such as the BSL module file extension.
 */
package com.e1c.langtool.v8.dt.bsl.i18n;

public final class CommonConstants
{

	public static final String FILE_EXTENSION_BSL = "bsl"; //$NON-NLS-1$

	private CommonConstants()
	{
	}

}
