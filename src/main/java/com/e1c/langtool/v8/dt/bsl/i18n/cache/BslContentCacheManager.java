package com.e1c.langtool.v8.dt.bsl.i18n.cache;

import com._1c.g5.wiring.IManagedService;

import org.eclipse.core.resources.IFile;

/**
 * Cache manager of modified contents details of Bsl files.
 * 
 * <p>
 *   It used internal for high perfomance decoration options.
 * </p>
 * 
 *
 */
public interface BslContentCacheManager
	extends IManagedService
{

	String SERVICE_NAME = "BslContentCacheManager"; //$NON-NLS-1$

	/**
	 * Puts a file content into cache.
	 * 
	 * @param file source file
	 * @param content content of a file
	 */
	void put(IFile file, String content);

	/**
	 * Returns file content details.
	 *  
	 * <p>
	 * 	Will return NULL, if no info has been stored or
	 * 	content was modified since last storing.
	 * </p>
	 * 
	 * @param file source file
	 * @return String containing a file content or null.
	 */
	String get(IFile file);

	/**
	 * Invalidate cache entry.
	 * 
	 * @param file file to invalidate cache
	 */
	void invalidate(IFile file);

	/**
	 * Add a cache invalidation listener.
	 * 
	 * @param listener the listener
	 */
	void addListener(IBslCacheInvalidationListener listener);

	/**
	 * Removes a cache invalidation listener.
	 * 
	 * @param listener the listener
	 */
	void removeListener(IBslCacheInvalidationListener listener);

}
