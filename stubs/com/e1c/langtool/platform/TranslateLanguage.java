// Stand-in for the host, see README.md.
package com.e1c.langtool.platform;

/**
 * A language of a translating project.
 */
public class TranslateLanguage
{

	private final String languageCode;

	public TranslateLanguage(String languageCode)
	{
		this.languageCode = languageCode;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

}
