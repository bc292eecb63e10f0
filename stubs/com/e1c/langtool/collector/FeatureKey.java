// Stand-in for the host, see README.md.
package com.e1c.langtool.collector;

/**
 * Names a translatable feature of an object: dot separated segments.
 */
public record FeatureKey(String name)
{

	public FeatureKey append(String segment)
	{
		return new FeatureKey(name + '.' + segment);
	}

}
