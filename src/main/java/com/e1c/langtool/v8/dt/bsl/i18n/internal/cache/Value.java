/*
 * Pairs cached file content with the file's modification stamp at storage time, so readers can
 * detect later edits.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.cache;

import java.io.Serializable;

public final class Value
	implements Serializable
{

	private static final long serialVersionUID = 3677483520523883118L;

	public long modificationStamp;
	public String content;

	public Value(long modificationStamp, String content)
	{
		this.modificationStamp = modificationStamp;
		this.content = content;
	}
}
