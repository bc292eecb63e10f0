/*
 * Keeps one content cache per workspace project, creating it lazily through computeIfAbsent in
 * init, get, invalidate and put. On each put it also subscribes one listener per project to the
 * project's writable read storages, so that a changed ContextTranslationKey value invalidates the
 * cached file and notifies the registered invalidation listeners. A project is disposed (storage
 * listener removed, cache closed, cache file deleted) on the lifecycle disposing phase, on a clean
 * import or new project start, on workspace pre-delete or pre-close once activate has registered
 * the resource listener, and for every project on deactivate.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.cache;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.IBslCacheInvalidationListener;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.BslI18NPlugin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

@Singleton
@LifecycleService(name = BslContentCacheManager.SERVICE_NAME)
public class BslContentCacheManagerImpl
	implements BslContentCacheManager
{

	/**
	 * File name of a project's cache, placed in the plugin state folder under a subfolder named
	 * after the project.
	 */
	private static final String DB_FILE_NAME = "bsl-i18n-cache"; //$NON-NLS-1$

	private final IStorageSettingsManager storageSettingsManager;
	private final ITranslationStorageManager storageManager;

	private ListenerList<IBslCacheInvalidationListener> listeners = new ListenerList<>();
	private Map<IProject, ProjectContentCache> projectCaches = new ConcurrentHashMap<>();
	/**
	 * One listener per project, shared by all its storages, so dispose can remove that same
	 * instance from each storage.
	 */
	private Map<IProject, IStorageValueChangedListener> storageListeners = new ConcurrentHashMap<>();
	/**
	 * Registered by activate for PRE_DELETE and PRE_CLOSE only; for those events the resource is
	 * the project, and any other resource type is ignored.
	 */
	private IResourceChangeListener resourceListener = event -> 
		{

			if (event.getResource() instanceof IProject)
				{
					// Project is being deleted or closed
					IProject project = (IProject) event.getResource();
					this.dispose(project);
				}

		};


	@Inject
	public BslContentCacheManagerImpl(IStorageSettingsManager storageSettingsManager,
			ITranslationStorageManager storageManager)
	{
		this.storageSettingsManager = storageSettingsManager;
		this.storageManager = storageManager;
	}

	/**
	 * On a clean import or a new project the old cache and its file are removed first, so the
	 * fresh cache starts empty; otherwise an existing cache is kept as it is.
	 */
	@LifecycleParticipant(phase = LifecyclePhase.INITIALIZATION)
	public void init(ProjectContext projectContext)
	{
		IDtProject dtProject = projectContext.getProject();
		IProject project = dtProject.getWorkspaceProject();

		if (project != null)
			{
				ProjectStartType startType = projectContext.getStartType();
				if (startType.equals(ProjectStartType.CLEAN_IMPORT) || startType.equals(ProjectStartType.NEW_PROJECT))
					{
						// Clean restart is requested - clean up
						this.dispose(project);
					}
				projectCaches.computeIfAbsent(project, this::createProjectCache);

			}
	}

	@LifecycleParticipant(phase = LifecyclePhase.DISPOSING)
	public void dispose(ProjectContext lifecycleContext)
	{
		IDtProject dtProject = lifecycleContext.getProject();
		IProject project = dtProject.getWorkspaceProject();
		if (project != null)
			{
				dispose(project);
			}
	}

	/**
	 * Returns null for a file without a project, when no entry exists, or when the stored
	 * modification stamp no longer matches the file.
	 */
	@Override
	public String get(IFile file)
	{
		IProject project = file.getProject();
		if (project == null)
			{
				return null;
			}

		ProjectContentCache cache = this.projectCaches.computeIfAbsent(project, this::createProjectCache);
		return cache.get(file);
	}

	/**
	 * Listeners are notified only when an entry was actually removed, so invalidating an uncached
	 * file is silent.
	 */
	@Override
	public void invalidate(IFile file)
	{
		IProject project = file.getProject();
		if (project == null)
			{
				return;
			}

		ProjectContentCache cache = this.projectCaches.computeIfAbsent(project, this::createProjectCache);
		if (cache.invalidate(file))
			{
				fireInvalidatedNotification(file);
			}
	}

	/**
	 * Subscription runs before storing on every put, so storage changes to this file are observed
	 * from then on; a file without a project is ignored.
	 */
	@Override
	public void put(IFile file, String content)
	{
		IProject project = file.getProject();
		if (project == null)
			{
				return;
			}

		// Check if project listener has been registered
		ensureSubscribedToProjectStorages(project);
		ProjectContentCache cache = this.projectCaches.computeIfAbsent(project, this::createProjectCache);
		cache.put(file, content);
	}

	@Override
	public void addListener(IBslCacheInvalidationListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(IBslCacheInvalidationListener listener)
	{
		this.listeners.remove(listener);
	}

	/**
	 * If init fails, the cache is disposed, its file is deleted and init is tried once more; if
	 * the retry also fails the error is logged and the disposed cache is returned, which still
	 * works on its in-memory map.
	 */
	private ProjectContentCache createProjectCache(IProject project)
	{
		File file = getProjectCacheFile(project);

		ProjectContentCache cache = new ProjectContentCache(project, file);
		try
			{
				cache.init();
				return cache;
			}
		catch (Throwable e)
			{
				cache.dispose();

				if (file != null)
					{
						try
							{
								// Trying to cleanup cache storage.
								Files.deleteIfExists(file.toPath());
							}
						catch (IOException ioException)
							{
								BslI18NPlugin.logError(ioException);
							}
					}

				try
					{
						cache.init();
						return cache;
					}
				catch (Exception retryException)
					{
						BslI18NPlugin.logError(retryException);
						cache.dispose();
					}
			}

		return cache;
	}

	/**
	 * Yields <state location>/<project name>/bsl-i18n-cache, creating the folder if needed;
	 * returns null while the plugin instance is not available.
	 */
	private File getProjectCacheFile(IProject project)
	{
		if (BslI18NPlugin.getDefault() == null)
			{
				return null;
			}

		IPath path = Platform.getStateLocation(BslI18NPlugin.getDefault().getBundle());
		IPath folder = path.append(project.getName());
		folder.toFile().mkdirs();
		return folder.append(DB_FILE_NAME).toFile();
	}

	/**
	 * Read-only storages are skipped. The listener maps a ContextTranslationKey to the file named
	 * by its resource id within its source project and invalidates it; other key types are
	 * ignored.
	 */
	private void ensureSubscribedToProjectStorages(IProject project)
	{
		List<StorageID> availableStorages = storageSettingsManager.getReadStorageIds(project);
		for (StorageID storageId : availableStorages)
			{
				ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, storageId);
				if (storage != null && !storage.isReadOnly())
					{
						IStorageValueChangedListener listener = storageListeners.computeIfAbsent(project, p -> event -> 
							{
								TranslationKey translationKey = event.getTranslationKey();

								if (translationKey instanceof ContextTranslationKey)
									{
										// Invalidate a record
										IProject source = ((ContextTranslationKey) translationKey).getSourceProject();
										invalidate(source.getFile(((ContextTranslationKey) translationKey).getResourceId()));
									}
							});

						storage.addValueChangedListener(listener);
					}
			}
	}

	/**
	 * SafeRunner already reports a failing listener, so one listener's exception does not stop the
	 * others; the outer catch logs anything that still escapes.
	 */
	private void fireInvalidatedNotification(IFile file)
	{
		for (IBslCacheInvalidationListener listener : this.listeners)
			{
				try
					{
						SafeRunner.run(() -> 
							{
								listener.invalidated(file);
							});
					}
				catch (Throwable e)
					{
						BslI18NPlugin.logError(e);
					}
			}
	}

	public void activate()
	{
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener,
				IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE);
	}

	/**
	 * Iterates over a copy of the keys because dispose removes entries from projectCaches while
	 * looping.
	 */
	public void deactivate()
	{
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		Set<IProject> projects = new HashSet<>(this.projectCaches.keySet());

		for (IProject project : projects)
			{
				dispose(project);
			}
	}

	/**
	 * The storage listener is removed from each read storage, not only the writable ones it was
	 * added to. The cache file is deleted even when no cache was open for the project.
	 */
	private void dispose(IProject project)
	{
		IStorageValueChangedListener listener = storageListeners.remove(project);
		if (listener != null)
			{
				List<StorageID> availableStorages = storageSettingsManager.getReadStorageIds(project);
				for (StorageID storageId : availableStorages)
					{
						ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, storageId);
						if (storage != null)
							{
								storage.removeValueChangedListener(listener);
							}
					}
			}

		// Cleanup project cache
		ProjectContentCache cache = this.projectCaches.remove(project);
		if (cache != null)
			{
				cache.dispose();
			}

		File file = getProjectCacheFile(project);
		if (file == null)
			{
				return;
			}

		try
			{
				Files.deleteIfExists(file.toPath());
			}
		catch (IOException e)
			{
				BslI18NPlugin.logError(e);
			}
	}

}
