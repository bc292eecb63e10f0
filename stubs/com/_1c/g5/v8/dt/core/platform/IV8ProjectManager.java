// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.platform;

/**
 * Project manager service, only bound by the plug-in.
 */
public interface IV8ProjectManager
{
}
