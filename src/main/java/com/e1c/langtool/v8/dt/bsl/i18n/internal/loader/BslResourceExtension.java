/*
 * Hooks BSL module loading into the loading preprocessor. In the linking phase it registers itself
 * with the resource extension manager. After that, each load request goes to the preprocessor when
 * the preprocessor accepts the file. Requests made with an EMF resource are first mapped from the
 * resource's platform URI to a workspace file. A request that cannot be mapped keeps its original
 * stream.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.loader;

import com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtension;
import com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtensionManager;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

@LifecycleService(name = "BslResourceExtension")
@Singleton
public class BslResourceExtension
	implements IBslResourceExtension
{
	private final IBslResourceExtensionManager bslResourceExtensionManager;
	private final IBslLoadingPreprocessor bslLoadingPreprocessor;

	/**
	 * Ensures registration with the manager happens at most once.
	 */
	private boolean initialized = false;

	@Inject
	public BslResourceExtension(IBslResourceExtensionManager bslResourceExtensionManager,
			IBslLoadingPreprocessor bslLoadingPreprocessor) {
		this.bslResourceExtensionManager = bslResourceExtensionManager;
		this.bslLoadingPreprocessor = bslLoadingPreprocessor;
	}

	@LifecycleParticipant(phase = LifecyclePhase.LINKING)
	public void link() {
		if(initialized) {
			return;
		}
		initialized = true;
		this.bslResourceExtensionManager.setBslResourceExtension(this);
	}

	public InputStream replaceStreamIfNecessary(IFile bslResource, InputStream originalStream) {
		InputStream resultStream = null;
		// A rejected file keeps its original stream. From here isResolveBroken is always passed as
		// false.
		if(this.bslLoadingPreprocessor.isFileCanBeProcessed(bslResource)) {
			resultStream = this.bslLoadingPreprocessor.processFile(bslResource, false, originalStream);
		} else {
			resultStream = originalStream;
		}
		return resultStream;
	}

	public InputStream replaceStreamIfNecessary(Resource bslResource, InputStream originalStream, Map<?, ?> options)
	{
		if(bslResource == null) {
			return originalStream;
		}
		URI uri = bslResource.getURI();
		// Only platform resource URIs map to workspace files. Anything else keeps the original stream.
		if(uri == null || !uri.isPlatformResource()) {
			return originalStream;
		}
		// The decoded platform path, for example /Project/src/Module.bsl, must be a valid POSIX
		// path before it becomes a workspace path.
		String fileUriStr = uri.toPlatformString(true);
		if(fileUriStr == null || fileUriStr.length() == 0 || !Path.isValidPosixPath(fileUriStr)) {
			return originalStream;
		}
		Path path = new Path(fileUriStr);
		// getFile only builds a handle, so the file need not exist.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return this.replaceStreamIfNecessary(file, originalStream);
	}

}
