// Stand-in for the host, see README.md.
package com.e1c.langtool.common;

/**
 * String checks.
 */
public final class StringUtils
{

	private StringUtils()
	{
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value)
	{
		return !isNullOrEmpty(value);
	}

	public static boolean isBlank(String value)
	{
		return value == null || value.isBlank();
	}

}
