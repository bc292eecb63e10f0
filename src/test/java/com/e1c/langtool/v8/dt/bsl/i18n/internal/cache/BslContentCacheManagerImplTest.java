/*
 * Checks the cache manager against mocked storage settings and storage manager. Entries are bound
 * to the file's modification stamp, and invalidation tells listeners only about entries that
 * existed. A throwing listener does not stop the listeners after it, and only writable read
 * storages get a change listener. A project cache refuses a file from another project.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.IBslCacheInvalidationListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * Rules of the content cache. The plug-in is not active here, so the cache file can't be opened
 * and each project cache falls back to memory.
 */
public class BslContentCacheManagerImplTest
{

	private final IProject project = mock(IProject.class);
	private final IStorageSettingsManager settings = mock(IStorageSettingsManager.class);
	private final ITranslationStorageManager storages = mock(ITranslationStorageManager.class);
	private final BslContentCacheManagerImpl manager = new BslContentCacheManagerImpl(settings, storages);

	/**
	 * Every mocked file has the same path and differs only in project and stamp, so a test
	 * controls staleness through the stamp alone.
	 */
	private static IFile file(IProject project, long stamp)
	{
		IFile file = mock(IFile.class);
		when(file.getProject()).thenReturn(project);
		when(file.getFullPath()).thenReturn(new Path("/P/Module.bsl")); //$NON-NLS-1$
		when(file.getModificationStamp()).thenReturn(stamp);
		return file;
	}

	@Test
	public void entryCountsWhileItsStampMatches()
	{
		IFile file = file(project, 1);
		manager.put(file, "text"); //$NON-NLS-1$
		assertEquals("text", manager.get(file)); //$NON-NLS-1$
		when(file.getModificationStamp()).thenReturn(2L);
		assertNull(manager.get(file));
		when(file.getModificationStamp()).thenReturn(1L);
		// Going back to stamp 1 still misses, because the mismatch at stamp 2 removed the entry
		// rather than hiding it.
		assertNull(manager.get(file));
	}

	@Test
	public void invalidationTellsListenersOfRemovedEntries()
	{
		IFile file = file(project, 1);
		List<IFile> told = new ArrayList<>();
		IBslCacheInvalidationListener listener = told::add;
		// This listener is added first and throws, yet the second listener is still told of the
		// file later, so a failing listener does not block the rest.
		manager.addListener(f -> 
			{
				throw new IllegalStateException();
			});
		manager.addListener(listener);
		// Nothing is cached yet, so invalidating tells no listener.
		manager.invalidate(file);
		assertEquals(List.of(), told);
		manager.put(file, "text"); //$NON-NLS-1$
		manager.invalidate(file);
		assertEquals(List.of(file), told);
		manager.removeListener(listener);
		manager.put(file, "text"); //$NON-NLS-1$
		manager.invalidate(file);
		assertEquals(List.of(file), told);
	}

	@Test
	public void onlyWritableStoragesGetTheListener()
	{
		Storage readOnly = mock(Storage.class);
		Storage writable = mock(Storage.class);
		when(readOnly.isReadOnly()).thenReturn(true);
		when(settings.getReadStorageIds(project)).thenReturn(List.of(new StorageID("r"), new StorageID("w"))); //$NON-NLS-1$ //$NON-NLS-2$
		when(storages.getStorage(project, new StorageID("r"))).thenReturn(readOnly); //$NON-NLS-1$
		when(storages.getStorage(project, new StorageID("w"))).thenReturn(writable); //$NON-NLS-1$
		// Putting an entry makes the manager attach a listener to the project's read storages; "r"
		// is read-only and is skipped, while "w" gets one.
		manager.put(file(project, 1), "text"); //$NON-NLS-1$
		verify(readOnly, never()).addValueChangedListener(any());
		verify(writable).addValueChangedListener(any());
	}

	@Test(expected = IllegalAccessError.class)
	public void fileOfAnotherProjectIsRefused()
	{
		// The file's project differs from the cache's project, so get throws IllegalAccessError;
		// the second constructor argument is null here.
		new ProjectContentCache(project, null).get(file(mock(IProject.class), 1));
	}

}
