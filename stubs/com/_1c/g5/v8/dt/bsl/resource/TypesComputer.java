// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.bsl.resource;

/**
 * Types computer, only bound by the plug-in.
 */
public class TypesComputer
{
}
