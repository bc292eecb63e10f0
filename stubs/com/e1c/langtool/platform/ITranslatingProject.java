// Stand-in for the host, see README.md.
package com.e1c.langtool.platform;

import java.util.Collection;

/**
 * Translation state of a project: its default language and the interface languages it is
 * translated into.
 */
public interface ITranslatingProject
{

	boolean isTranslating();

	TranslateLanguage getDefaultLanguage();

	Collection<TranslateLanguage> getInterfaceLanguages();

}
