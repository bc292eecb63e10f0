// Stand-in for the host, see README.md.
package com.e1c.langtool.emf.naming;

/**
 * Feature key provider, only bound by the plug-in.
 */
public interface ITranslationFeatureKeyProvider
{
}
