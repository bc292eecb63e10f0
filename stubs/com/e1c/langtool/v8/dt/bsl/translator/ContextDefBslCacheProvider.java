// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl.translator;

/**
 * Context definition cache, only bound by the plug-in.
 */
public class ContextDefBslCacheProvider
{
}
