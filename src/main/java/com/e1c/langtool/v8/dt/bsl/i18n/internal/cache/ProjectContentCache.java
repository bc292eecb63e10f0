/*
 * Stores the content of a project's files, each with the modification stamp it had when stored,
 * keyed by the file's portable full path. After init the map is a MapDB hash map in the given
 * file. Before init and after dispose it is an in-memory Guava cache holding at most 16 entries,
 * expiring 20 minutes after last access and holding values weakly. A stored entry counts only
 * while its stamp equals the file's current stamp. Every access rejects files from another
 * project.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

public class ProjectContentCache
{

	/**
	 * Used both as the MapDB LRU cache size and as the in-memory map's maximum entry count.
	 */
	private static final int CACHE_SIZE = 16;
	private static final String CACHE_CONTENT_MAP_NAME = "content"; //$NON-NLS-1$

	private final IProject project;

	private volatile DB db;
	private volatile ConcurrentMap<String, Value> cache = createInMemoryLruCache();

	private volatile boolean isClosed;
	private volatile boolean initialized;
	private final File file;

	public ProjectContentCache(IProject project, File file)
	{
		this.project = project;
		this.file = file;
	}

	public synchronized void init()
			throws Exception
	{
		if (this.initialized)
			{
				return;
			}

		this.isClosed = false;
		initializeDb();
		this.initialized = true;
	}

	private void initializeDb()
	{

		this.db = DBMaker.newFileDB(file)
				.deleteFilesAfterClose()
				.closeOnJvmShutdown()
				.transactionDisable()
				.cacheLRUEnable()
				.cacheSize(CACHE_SIZE)
				.make();

		// counterEnable keeps an entry count, and the size() call right after makeOrGet reads it
		// once on open.
		this.cache = this.db.createHashMap(CACHE_CONTENT_MAP_NAME)
					.keySerializer(Serializer.STRING)
					.valueSerializer(new ValueSerializer())
					.counterEnable()
					.makeOrGet();

		// Ensure right counter usage
		this.cache.size();
	}

	/**
	 * Replaces the map with an empty in-memory one, so all cached content is lost; the DB was
	 * opened with deleteFilesAfterClose, so closing it also removes its files.
	 */
	public synchronized void dispose()
	{
		if (!this.isClosed && this.db != null)
			{
				if (!this.db.isClosed())
					{
						this.db.close();
					}
			}

		this.initialized = false;
		this.isClosed = true;
		this.db = null;
		this.cache = createInMemoryLruCache();
	}

	public IProject getProject()
	{
		return this.project;
	}

	public boolean contains(IFile file)
	{
		checkAccess(file);
		Value value = this.cache.get(getKey(file));
		if (value != null && value.modificationStamp == file.getModificationStamp())
			{
				return true;
			}
		else
			{
				return false;
			}
	}

	public String get(IFile file)
	{
		checkAccess(file);
		// When the stamps differ, the function returns null, which makes computeIfPresent remove
		// the stale entry as well as report a miss.
		Value result = this.cache.computeIfPresent(getKey(file), (key, value) ->
			{
				if (value.modificationStamp == file.getModificationStamp())
					{
						return value;
					}
				else
					{
						return null;
					}
			});
		return result == null ? null : result.content;
	}

	public boolean invalidate(IFile file)
	{
		checkAccess(file);
		if (this.cache.remove(getKey(file)) != null)
			{
				return true;
			}
		else
			{
				return false;
			}
	}

	public void put(IFile file, String content)
	{
		checkAccess(file);
		// An existing Value is updated in place with the current stamp rather than replaced.
		this.cache.compute(getKey(file), (path, value) -> 
			{
				if (value == null)
					{
						return new Value(file.getModificationStamp(), content);
					}
				else
					{
						value.modificationStamp = file.getModificationStamp();
						value.content = content;
						return value;
					}
			});
	}

	private void checkAccess(IFile file)
	{
		if (!file.getProject().equals(this.project))
			{
				// Raised as an Error, not an exception, so catch (Exception) blocks in callers do
				// not intercept it.
				throw new IllegalAccessError("Cannot access with file from another project"); //$NON-NLS-1$
			}
	}

	private String getKey(IFile file)
	{
		return file.getFullPath().toPortableString();
	}

	private ConcurrentMap<String, Value> createInMemoryLruCache()
	{
		Cache<String, Value> lruCache = CacheBuilder.newBuilder()
				.maximumSize(CACHE_SIZE)
				.expireAfterAccess(20, TimeUnit.MINUTES)
				.weakValues()
				.build();
		return lruCache.asMap();
	}


}
