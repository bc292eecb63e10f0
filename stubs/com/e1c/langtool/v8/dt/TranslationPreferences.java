// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translation settings of projects.
 */
public interface TranslationPreferences
{

	TranslationProperties getTranslationProperties(IProject project);

}
