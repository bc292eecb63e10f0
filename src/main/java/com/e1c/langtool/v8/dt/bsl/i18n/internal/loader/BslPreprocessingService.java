/*
 * Rewrites BSL modules as they load, so that NStr string literals carry translations from the
 * project's translation storage. isFileCanBeProcessed filters files by extension, by the document
 * load processing setting and by whether the project is translating. processFile then either
 * serves cached text or parses the stream. A BslNStrPreprocessingVisitor queues replacements into
 * a MultiTextEdit, the edits are applied to a document, and the result is cached. link must run in
 * the linking phase first, because it looks up the BSL parser; until then the parser is null and
 * content passes through unchanged.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal.loader;

import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.util.BslUtil;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.TranslationProperties;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.i18n.CommonConstants;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.BslI18NPlugin;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.BslNStrPreprocessingVisitor;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.ProjectBslKeyComputer;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.xtext.XtextUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.CancellationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.util.StringInputStream;

@LifecycleService(name = "BslPreprocessingService")
@Singleton
public class BslPreprocessingService
	implements IBslLoadingPreprocessor
{
	/**
	 * Set by link from the resource service provider registered for the bsl extension. It stays
	 * null if there is none, and then processFile returns the content unchanged.
	 */
	private IParser bslParser;

	@Inject
	private ITranslatingProjectManager translatingProjectManager;

	@Inject
	private IStorageSettingsManager storageSettingsManager;

	@Inject
	private ITranslationStorageManager storageManager;

	@Inject
	private IDocumentProcessingSettingsManager documentProcessingSettingsManager;

	@Inject
	private TranslationPreferences translationPreferences;

	@Inject
	private BslPreferences bslPreferences;

	@Inject
	private IStringLiteralTypeComputer typeComputer;

	@Inject
	private BslContentCacheManager bslContentCacheManager;

	/**
	 * Guards link so the parser lookup runs only on the first call.
	 */
	private boolean initialized = false;

	public BslPreprocessingService() {
	}

	@Override
	public boolean isFileCanBeProcessed(IFile file) {
		// A null extension also yields false, because equals is called on the constant.
		if(!CommonConstants.FILE_EXTENSION_BSL.equals(file.getFileExtension())
				|| !this.documentProcessingSettingsManager.isDocumentLoadProcessingEnabled()) {
			return false;
		}
		ITranslatingProject translatingProject = translatingProjectManager.getProject(file.getProject());
		if(translatingProject == null || !translatingProject.isTranslating()) {
			//Translation for project doesn't enable - Don't change content!
			return false;
		}
		return true;
	}

	@LifecycleParticipant(phase = LifecyclePhase.LINKING)
	public void link() {
		if(initialized) {
			return;
		}
		initialized = true;
		// The URI only carries the bsl extension that the registry matches on.
		IResourceServiceProvider bslServiceProvider = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*.bsl")); //$NON-NLS-1$
		if(bslServiceProvider != null) {
			bslParser = bslServiceProvider.get(IParser.class);
		} else {
			bslParser = null;
		}
	}

	@Override
	public InputStream processFile(IFile f, boolean isResolveBroken, InputStream originalContent)
	{
		String content = null;
		String charsetName;
		try {
			charsetName = f.getCharset();
			content = bslContentCacheManager.get(f);
			// A cached result skips parsing entirely. The original stream is closed because the
			// caller receives a new stream in its place.
			if(content != null) {
				//From cache
				if(originalContent != null) {
					originalContent.close();
				}
				return new StringInputStream(content, charsetName);
			}
		} catch (Throwable e1) {
			// A failure while reading the charset or the cache is logged, and the untouched
			// original stream is returned.
			BslI18NPlugin.logError(e1);
			return originalContent;
		}

		if(bslParser == null)
		{
			return originalContent;
		}

		IProject project = f.getProject();
		ITranslatingProject translatingProject = translatingProjectManager.getProject(project);
		// Assumes the manager knows the project, which isFileCanBeProcessed checks before this is
		// reached.
		if(!translatingProject.isTranslating()) {
			//Translation for project doesn't enable - Don't change content!
			return originalContent;
		}

		// The storage id comes from the project's edit settings, or from defaults. Only a context
		// storage can look up translations per key, so any other kind of storage leaves the
		// content as is.
		StorageID storageID = storageSettingsManager.getSettingsOrDefault(project).getEdit().getStorageId();
		ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, storageID);
		ITranslationStorageProvider.ContextStorage currentStorage = null;
		if(storage instanceof ITranslationStorageProvider.ContextStorage) {
				currentStorage = (ITranslationStorageProvider.ContextStorage)storage;
		}
		if(currentStorage == null) {
			//Translation storage for project doesn't enable!
			return originalContent;
		}

		// Keeps the bytes once they are read, so the fallback at the end can still return the
		// original content if parsing or editing fails.
		byte[] originalBytes = null;
		try {
		    try (BufferedInputStream bufferedStream = new BufferedInputStream(originalContent))
		    {
				boolean isBinaryBsl;
				try
				{
					// If detection throws, the file is treated as binary and its bytes pass
					// through untouched.
					isBinaryBsl = BslUtil.isBinaryBslFile(bufferedStream, f.getName());
				}
				catch (IOException e)
				{
					// Format could not be detected: leave the content unchanged
					isBinaryBsl = true;
				}
				// The stream is read into memory once, and both the binary path and the parser
				// read from this copy.
				originalBytes = readFully(bufferedStream);
				InputStream contentStream = new ByteArrayInputStream(originalBytes);

				if (isBinaryBsl) {
					return contentStream;
				}
		        else
		        {
		            Reader fileReader = new InputStreamReader(contentStream, charsetName);
					IParseResult parseResult = bslParser.parse(fileReader);
					ICompositeNode rootNode = parseResult.getRootNode();
					IDocument document = new Document(rootNode.getText());
					MultiTextEdit multiTextEdit = new MultiTextEdit();
					TranslationProperties properties = translationPreferences.getTranslationProperties(project);
					TranslatorProperties bslProperties = bslPreferences.getTranslatorProperties(project);
					// The key computer is given this project's default language and BSL translator
					// properties before the visitor uses it to build translation keys.
					ProjectBslKeyComputer keyComputer = BslI18NPlugin.getDefault().getInjector().getInstance(ProjectBslKeyComputer.class);
					keyComputer.setDefaultLanguageCode(translatingProject.getDefaultLanguage().getLanguageCode());
					keyComputer.setTranslationProperties(bslProperties);

					BslNStrPreprocessingVisitor localizedBslGenerator = new BslNStrPreprocessingVisitor(multiTextEdit,
							translatingProject.getDefaultLanguage().getLanguageCode(),
							translatingProject.getInterfaceLanguages(),
							currentStorage,
							keyComputer,
							f,
							properties,
							typeComputer);
					// The walk only records replacements. The text changes when apply runs, and
					// caching the result lets later loads of the same file skip parsing.
					XtextUtils.walkParseTree(rootNode, localizedBslGenerator);
					multiTextEdit.apply(document);
					content = document.get();
					bslContentCacheManager.put(f, content);
					return new StringInputStream(content, charsetName);
		        }
		    }
		} catch (CancellationException e) {
			// Cancellation propagates to the caller. Any other exception is logged and the method
			// falls back below.
			throw e;
		} catch (Exception e) {
			BslI18NPlugin.logError(e);
		}
		// Once the bytes were read, the original stream is already consumed and closed by the
		// try-with-resources, so a new stream over the saved bytes is returned instead.
		return originalBytes == null ? originalContent : new ByteArrayInputStream(originalBytes);
	}

    /**
     * Copies the stream to its end in 8192-byte chunks. available() only sizes the initial buffer,
     * which grows as needed, so an estimate of zero is harmless.
     */
    private static byte[] readFully(InputStream src) throws IOException
    {
        int DEFAULT_BUFFER_SIZE = 8192;

        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(src.available());
        int n;
        while ((n = src.read(buf)) != -1)
        {
            baos.write(buf, 0, n);
        }
        return baos.toByteArray();
    }
}
