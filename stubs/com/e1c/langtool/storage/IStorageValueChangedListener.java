// Stand-in for the host, see README.md.
package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;

/**
 * Told of each value changed in a storage.
 */
public interface IStorageValueChangedListener
{

	void valueChanged(Event event);

	/**
	 * A changed value.
	 */
	final class Event
	{

		private final TranslationKey translationKey;

		public Event(TranslationKey translationKey)
		{
			this.translationKey = translationKey;
		}

		public TranslationKey getTranslationKey()
		{
			return translationKey;
		}

	}

}
