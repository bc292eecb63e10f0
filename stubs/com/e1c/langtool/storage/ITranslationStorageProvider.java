// Stand-in for the host, see README.md.
package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/**
 * Translation storages.
 */
public interface ITranslationStorageProvider
{

	/**
	 * A storage of translations that tells its listeners of each changed value.
	 */
	interface Storage
	{

		boolean isReadOnly();

		void addValueChangedListener(IStorageValueChangedListener listener);

		void removeValueChangedListener(IStorageValueChangedListener listener);

	}

	/**
	 * A storage that finds translations by their context key.
	 */
	interface ContextStorage
		extends Storage
	{

		/**
		 * @return the stored translation, or null when there is none
		 */
		String getTranslation(ContextTranslationKey key, TranslateLanguage language);

	}

}
