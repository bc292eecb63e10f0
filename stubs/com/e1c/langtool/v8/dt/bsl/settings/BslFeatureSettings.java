// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl.settings;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * The translatable features of BSL.
 */
public final class BslFeatureSettings
{

	private BslFeatureSettings()
	{
	}

	/**
	 * The features.
	 */
	public static final class Literals
	{

		/**
		 * The lines of an NStr string literal.
		 */
		public static final EAttribute NSTR_STRING_LITERAL__LINES = EcoreFactory.eINSTANCE.createEAttribute();

		static
			{
				NSTR_STRING_LITERAL__LINES.setName("lines"); //$NON-NLS-1$
			}

		private Literals()
		{
		}

	}

}
