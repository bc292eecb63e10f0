// Stand-in for the host, see README.md.
package com.e1c.langtool.storage;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Which storages a project reads translations from and edits them in.
 */
public interface IStorageSettingsManager
{

	List<StorageID> getReadStorageIds(IProject project);

	StorageSettings getSettingsOrDefault(IProject project);

	/**
	 * Storage settings of a project.
	 */
	interface StorageSettings
	{

		StorageSetting getEdit();

	}

	/**
	 * One storage of the settings.
	 */
	interface StorageSetting
	{

		StorageID getStorageId();

	}

}
