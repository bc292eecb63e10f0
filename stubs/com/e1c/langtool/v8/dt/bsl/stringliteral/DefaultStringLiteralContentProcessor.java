// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl.stringliteral;

/**
 * String literal content processor, only bound by the plug-in.
 */
public class DefaultStringLiteralContentProcessor
{
}
