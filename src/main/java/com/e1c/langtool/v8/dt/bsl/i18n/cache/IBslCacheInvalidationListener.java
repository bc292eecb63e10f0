package com.e1c.langtool.v8.dt.bsl.i18n.cache;

import org.eclipse.core.resources.IFile;

/**
 * Listener to control the cache invalidation events.
 */
public interface IBslCacheInvalidationListener
{

	/**
	 * Notifies when a file content cache invalidated.
	 * 
	 * @param file the source file
	 */
	void invalidated(IFile file);

}
