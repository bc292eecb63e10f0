// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.lifecycle;

/**
 * Phases of a project's life in the host.
 */
public enum LifecyclePhase
{
	INITIALIZATION, LINKING, DISPOSING
}
