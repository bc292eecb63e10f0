// Stand-in for the host, see README.md.
package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.core.resources.IProject;

/**
 * Key of a translated value that stands in a file of a project.
 */
public interface ContextTranslationKey
	extends TranslationKey
{

	IProject getSourceProject();

	/**
	 * @return the project relative path of the file
	 */
	String getResourceId();

	FeatureKey getFeatureKey();

}
