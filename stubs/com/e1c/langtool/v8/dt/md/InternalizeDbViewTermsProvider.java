// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.md;

/**
 * Terms provider, only bound by the plug-in.
 */
public class InternalizeDbViewTermsProvider
{
}
