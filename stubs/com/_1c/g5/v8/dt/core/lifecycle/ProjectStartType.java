// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.lifecycle;

/**
 * How a project is started.
 */
public enum ProjectStartType
{
	ORDINARY, CLEAN_IMPORT, NEW_PROJECT
}
