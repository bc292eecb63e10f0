// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.resource.extension;

/**
 * Holds the extension that BSL resource streams go through.
 */
public interface IBslResourceExtensionManager
{

	void setBslResourceExtension(IBslResourceExtension extension);

	IBslResourceExtension getBslResourceExtension();

}
