// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl.translator;

/**
 * Translator settings of a project; the plug-in only hands them on.
 */
public class TranslatorProperties
{
}
