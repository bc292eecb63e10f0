// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl;

import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;

import org.eclipse.core.resources.IProject;

/**
 * Gives the BSL translator settings of projects.
 */
public interface BslPreferences
{

	TranslatorProperties getTranslatorProperties(IProject project);

}
