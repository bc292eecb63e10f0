// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.HashMap;
import java.util.Map;

/**
 * Translation settings of a project: which language fills an empty interface language.
 */
public class TranslationProperties
{

	private final Map<String, TranslateLanguage> fillLanguages = new HashMap<>();

	/**
	 * Filling is on once a language has a language to fill it.
	 */
	public boolean fillEmptyInterfaceTranslation()
	{
		return !fillLanguages.isEmpty();
	}

	public TranslateLanguage getLanguageToFillEmptyInterfaceTranslation(TranslateLanguage language)
	{
		return fillLanguages.get(language.getLanguageCode());
	}

	public void setLanguageToFillEmptyInterfaceTranslation(TranslateLanguage language, TranslateLanguage fillLanguage)
	{
		fillLanguages.put(language.getLanguageCode(), fillLanguage);
	}

}
