// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * A project of the host.
 */
public interface IDtProject
{

	IProject getWorkspaceProject();

}
