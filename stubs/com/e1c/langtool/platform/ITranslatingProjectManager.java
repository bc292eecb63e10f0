// Stand-in for the host, see README.md.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translation state of workspace projects.
 */
public interface ITranslatingProjectManager
{

	/**
	 * @return the translation state, or null for a project the manager does not know
	 */
	ITranslatingProject getProject(IProject project);

}
