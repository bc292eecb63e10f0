// Stand-in for the host, see README.md.
package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

/**
 * Gives the storages of projects.
 */
public interface ITranslationStorageManager
{

	/**
	 * @return the storage, or null when the project has none of that id
	 */
	ITranslationStorageProvider.Storage getStorage(IProject project, StorageID storageId);

}
