// Stand-in for the host, see README.md.
package com.e1c.langtool;

/**
 * Key of a translated value.
 */
public interface TranslationKey
{
}
