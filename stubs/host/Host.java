// Stand-in for the host IDE: the example host that the plug-in runs in, driven by typed commands.
package host;

import com._1c.g5.v8.dt.core.lifecycle.ProjectContext;
import com._1c.g5.v8.dt.core.lifecycle.ProjectStartType;
import com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtension;
import com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtensionManager;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.TranslationProperties;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The host example inside the framework: the activator of the stand-in bundle, which registers the
 * BSL language and the host's services (translating projects with their edit storage, storage
 * settings, preferences, the document processing setting, the BSL resource extension manager),
 * calls the lifecycle participants of the OSGi services, and runs the typed commands.
 */
public class Host
	implements BundleActivator, ITranslatingProjectManager, IStorageSettingsManager, ITranslationStorageManager,
	TranslationPreferences, BslPreferences, IDocumentProcessingSettingsManager, IBslResourceExtensionManager
{

	private static final StorageID EDIT_STORAGE = new StorageID("edit"); //$NON-NLS-1$
	private static Host host;

	private final Map<IProject, TranslatingProject> projects = new ConcurrentHashMap<>();
	private final Set<BslContentCacheManager> listenedCacheManagers = new HashSet<>();
	private final StringBuilder out = new StringBuilder();
	private BundleContext context;
	private boolean processing = true;
	private IBslResourceExtension extension;

	@Override
	public void start(BundleContext context)
	{
		this.context = context;
		host = this;
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("bsl", new BslLanguage()); //$NON-NLS-1$
		context.registerService(Arrays.stream(getClass().getInterfaces()).skip(1).map(Class::getName).toArray(String[]::new), this, null);
	}

	@Override
	public void stop(BundleContext context)
	{
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().remove("bsl"); //$NON-NLS-1$
		host = null;
	}

	/**
	 * Runs one command, as the launcher hands it in.
	 *
	 * @return what the command printed
	 */
	public static String run(String command)
	{
		synchronized (host)
			{
				host.out.setLength(0);
				try
					{
						host.execute(command.trim().split("\\s+")); //$NON-NLS-1$
					}
				catch (Exception e)
					{
						host.out.append("error: ").append(e); //$NON-NLS-1$
					}
				return host.out.toString().strip();
			}
	}

	private void execute(String[] words)
		throws Exception
	{
		BslContentCacheManager cacheManager = cacheManager();
		switch (words[0])
			{
				case "open" -> open(words); //$NON-NLS-1$
				case "fill" -> //$NON-NLS-1$
					{
						projects.get(project(words[1])).properties.setLanguageToFillEmptyInterfaceTranslation(
								new TranslateLanguage(words[2]), new TranslateLanguage(words[3]));
						out.append(words[2]).append(" is filled from ").append(words[3]); //$NON-NLS-1$
					}
				case "translate" -> translate(file(words[1]), words[2], //$NON-NLS-1$
						String.join(" ", Arrays.asList(words).subList(3, words.length)).replace("\\n", "\n").split(" = ?", 2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				case "load" -> load(file(words[1])); //$NON-NLS-1$
				case "cache" -> //$NON-NLS-1$
					{
						String content = cacheManager == null ? null : cacheManager.get(file(words[1]));
						out.append(content == null ? "no cached content" : content); //$NON-NLS-1$
					}
				case "edit" -> //$NON-NLS-1$
					{
						IFile file = file(words[1]);
						file.setContents(Files.newInputStream(Path.of(words[2])), IResource.FORCE, null);
						out.append("edited ").append(file.getFullPath()); //$NON-NLS-1$
					}
				case "processing" -> //$NON-NLS-1$
					{
						processing = "on".equals(words[1]); //$NON-NLS-1$
						out.append("document load processing ").append(processing ? "on" : "off"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				case "close" -> //$NON-NLS-1$
					{
						project(words[1]).close(null);
						out.append("closed ").append(words[1]); //$NON-NLS-1$
					}
				case "delete" -> //$NON-NLS-1$
					{
						project(words[1]).delete(true, true, null);
						out.append("deleted ").append(words[1]); //$NON-NLS-1$
					}
				case "dispose" -> //$NON-NLS-1$
					{
						runPhase(LifecyclePhase.DISPOSING, new ProjectContext(() -> project(words[1]), ProjectStartType.ORDINARY));
						out.append("disposed ").append(words[1]); //$NON-NLS-1$
					}
				case "stop" -> //$NON-NLS-1$
					{
						Arrays.stream(context.getBundles()).filter(b -> HostLauncher.PLUGIN_ID.equals(b.getSymbolicName())).findFirst().orElseThrow().stop();
						out.append("stopped ").append(HostLauncher.PLUGIN_ID); //$NON-NLS-1$
					}
				default -> out.append("unknown command ").append(words[0]); //$NON-NLS-1$
			}
	}

	/**
	 * Creates the workspace project from the folder's files, sets its languages, and runs the
	 * INITIALIZATION and LINKING phases for it.
	 */
	private void open(String[] words)
		throws Exception
	{
		IProject project = project(words[1]);
		if (!project.exists())
			{
				project.create(null);
			}
		project.open(null);
		project.setDefaultCharset(StandardCharsets.UTF_8.name(), null);
		Path folder = Path.of(words[2]);
		for (Path source : Files.walk(folder).filter(Files::isRegularFile).collect(Collectors.toList()))
			{
				IFile file = project.getFile(folder.relativize(source).toString());
				createFolders(file.getParent());
				try (InputStream stream = Files.newInputStream(source))
					{
						if (file.exists())
							{
								file.setContents(stream, IResource.FORCE, null);
							}
						else
							{
								file.create(stream, true, null);
							}
					}
			}
		List<String> languages = new ArrayList<>(Arrays.asList(words).subList(3, words.length));
		ProjectStartType startType = ProjectStartType.ORDINARY;
		if (languages.remove("clean")) //$NON-NLS-1$
			{
				startType = ProjectStartType.CLEAN_IMPORT;
			}
		else if (languages.remove("new")) //$NON-NLS-1$
			{
				startType = ProjectStartType.NEW_PROJECT;
			}
		projects.put(project, new TranslatingProject(languages));
		ProjectContext projectContext = new ProjectContext(() -> project, startType);
		runPhase(LifecyclePhase.INITIALIZATION, projectContext);
		runPhase(LifecyclePhase.LINKING, projectContext);
		out.append("opened ").append(project.getName()).append(languages.isEmpty() ? "" : " translating " + languages) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append(", start ").append(startType); //$NON-NLS-1$
	}

	private static void createFolders(IContainer container)
		throws Exception
	{
		if (container instanceof IFolder folder && !folder.exists())
			{
				createFolders(folder.getParent());
				folder.create(true, true, null);
			}
	}

	/**
	 * A value change in the project's edit storage: the key is the module and the feature key of the
	 * default-language text.
	 */
	private void translate(IFile file, String languageCode, String[] texts)
	{
		FeatureKey featureKey = new FeatureKey(texts[0]).append(BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES.getName());
		projects.get(file.getProject()).setTranslation(new ContextTranslationKeyImpl(file, featureKey,
				BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, texts[0]), languageCode, texts[1]);
		out.append("translated into ").append(languageCode); //$NON-NLS-1$
	}

	/**
	 * Loads the module as a BSL resource: its stream goes through the registered extension, and the
	 * text that comes out is what the parser gets.
	 */
	private void load(IFile file)
		throws Exception
	{
		int parseCount = BslLanguage.parseCount;
		// Unlike an Xtext resource, which parses the text it loads, this resource only reads the
		// text that the extension hands back, and it reports whether a parse ran in the meantime
		// by comparing BslLanguage.parseCount with its value before the load.
		Resource resource = new ResourceImpl(URI.createPlatformResourceURI(file.getFullPath().toString(), true))
			{
				@Override
				protected void doLoad(InputStream stream, Map<?, ?> options)
					throws IOException
				{
					InputStream content = extension == null ? stream : extension.replaceStreamIfNecessary(this, stream, options);
					String text = new String(content.readAllBytes(), StandardCharsets.UTF_8);
					out.append(BslLanguage.parseCount == parseCount ? "(not parsed)\n" : "(parsed)\n").append(text); //$NON-NLS-1$ //$NON-NLS-2$
				}
			};
		try (InputStream stream = file.getContents())
			{
				resource.load(stream, null);
			}
	}

	/**
	 * Calls every participant of the phase in the OSGi services whose class is a lifecycle service.
	 */
	private void runPhase(LifecyclePhase phase, ProjectContext projectContext)
		throws Exception
	{
		for (ServiceReference<?> reference : context.getAllServiceReferences(null, "(service.scope=singleton)")) //$NON-NLS-1$
			{
				Object service = context.getService(reference);
				if (service != null && service.getClass().isAnnotationPresent(LifecycleService.class))
					{
						for (Method method : service.getClass().getMethods())
							{
								LifecycleParticipant participant = method.getAnnotation(LifecycleParticipant.class);
								if (participant != null && participant.phase() == phase)
									{
										method.invoke(service, method.getParameterCount() == 0 ? new Object[0] : new Object[] {projectContext});
									}
							}
					}
				context.ungetService(reference);
			}
	}

	/**
	 * The plug-in's cache manager, with the host's invalidation listener added once.
	 */
	private BslContentCacheManager cacheManager()
	{
		ServiceReference<BslContentCacheManager> reference = context.getServiceReference(BslContentCacheManager.class);
		BslContentCacheManager cacheManager = reference == null ? null : context.getService(reference);
		if (cacheManager != null && listenedCacheManagers.add(cacheManager))
			{
				cacheManager.addListener(file -> out.append("invalidated ").append(file.getFullPath()).append('\n')); //$NON-NLS-1$
			}
		return cacheManager;
	}

	private static IProject project(String name)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static IFile file(String path)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(path));
	}

	@Override
	public ITranslatingProject getProject(IProject project)
	{
		return projects.get(project);
	}

	@Override
	public List<StorageID> getReadStorageIds(IProject project)
	{
		return List.of(EDIT_STORAGE);
	}

	@Override
	public StorageSettings getSettingsOrDefault(IProject project)
	{
		return () -> () -> EDIT_STORAGE;
	}

	@Override
	public ITranslationStorageProvider.Storage getStorage(IProject project, StorageID storageId)
	{
		return EDIT_STORAGE.equals(storageId) ? projects.get(project) : null;
	}

	@Override
	public TranslationProperties getTranslationProperties(IProject project)
	{
		return projects.get(project).properties;
	}

	@Override
	public TranslatorProperties getTranslatorProperties(IProject project)
	{
		return new TranslatorProperties();
	}

	@Override
	public boolean isDocumentLoadProcessingEnabled()
	{
		return processing;
	}

	@Override
	public void setBslResourceExtension(IBslResourceExtension extension)
	{
		this.extension = extension;
	}

	@Override
	public IBslResourceExtension getBslResourceExtension()
	{
		return extension;
	}

	/**
	 * A project as the host knows it: its languages, translation settings and edit storage.
	 */
	private static final class TranslatingProject
		implements ITranslatingProject, ITranslationStorageProvider.ContextStorage
	{

		private final List<TranslateLanguage> languages;
		private final TranslationProperties properties = new TranslationProperties();
		private final Map<List<String>, String> translations = new HashMap<>();
		private final ListenerList<IStorageValueChangedListener> listeners = new ListenerList<>();

		TranslatingProject(List<String> languageCodes)
		{
			languages = languageCodes.stream().map(TranslateLanguage::new).collect(Collectors.toList());
		}

		void setTranslation(ContextTranslationKey key, String languageCode, String translation)
		{
			translations.put(List.of(key.getResourceId(), key.getFeatureKey().name(), languageCode), translation);
			IStorageValueChangedListener.Event event = new IStorageValueChangedListener.Event(key);
			listeners.forEach(listener -> listener.valueChanged(event));
		}

		@Override
		public String getTranslation(ContextTranslationKey key, TranslateLanguage language)
		{
			return translations.get(List.of(key.getResourceId(), key.getFeatureKey().name(), language.getLanguageCode()));
		}

		@Override
		public boolean isTranslating()
		{
			return !languages.isEmpty();
		}

		@Override
		public TranslateLanguage getDefaultLanguage()
		{
			return languages.get(0);
		}

		@Override
		public Collection<TranslateLanguage> getInterfaceLanguages()
		{
			return languages.subList(1, languages.size());
		}

		@Override
		public boolean isReadOnly()
		{
			return false;
		}

		@Override
		public void addValueChangedListener(IStorageValueChangedListener listener)
		{
			listeners.add(listener);
		}

		@Override
		public void removeValueChangedListener(IStorageValueChangedListener listener)
		{
			listeners.remove(listener);
		}

	}

}
