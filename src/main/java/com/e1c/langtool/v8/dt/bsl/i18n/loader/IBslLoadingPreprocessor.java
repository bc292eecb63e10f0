/*
 * Contract for deciding whether a BSL file's load stream is rewritten, and for rewriting it.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.loader;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

public interface IBslLoadingPreprocessor {
	boolean isFileCanBeProcessed(IFile f);
	InputStream processFile(IFile f, boolean isResolveBroken, InputStream originalContent);
}
