// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.lifecycle;

import com._1c.g5.v8.dt.core.platform.IDtProject;

/**
 * The project that a lifecycle phase runs for, and how it was started.
 */
public class ProjectContext
{

	private final IDtProject project;
	private final ProjectStartType startType;

	public ProjectContext(IDtProject project, ProjectStartType startType)
	{
		this.project = project;
		this.startType = startType;
	}

	public IDtProject getProject()
	{
		return project;
	}

	public ProjectStartType getStartType()
	{
		return startType;
	}

}
