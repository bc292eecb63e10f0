// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.translator;

/**
 * Name provider, only bound by the plug-in.
 */
public interface INamedEObjectNameProvider
{
}
