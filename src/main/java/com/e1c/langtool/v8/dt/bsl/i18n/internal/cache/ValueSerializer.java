package com.e1c.langtool.v8.dt.bsl.i18n.internal.cache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.mapdb.Serializer;

public final class ValueSerializer
	implements Serializer<Value>, Serializable
{

	private static final long serialVersionUID = -7200313357804641266L;

	@Override
	public void serialize(DataOutput out, Value value) throws IOException
	{
		out.writeLong(value.modificationStamp);
		// MapDB passes its DataOutput2, whose writeUTF packs the length and each char, so content
		// of any length fits.
		out.writeUTF(value.content);
	}

	@Override
	public Value deserialize(DataInput in, int available) throws IOException
	{
		long modificationStamp = in.readLong();
		String content = in.readUTF();
		return new Value(modificationStamp, content);
	}

	@Override
	public int fixedSize()
	{
		// -1 marks records of variable size.
		return -1;
	}

}
