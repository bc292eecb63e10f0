// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;

/**
 * Tells what a string literal holds, from where it stands in the module.
 */
public interface IStringLiteralTypeComputer
{

	/**
	 * The type of a literal that is the first argument of NStr.
	 */
	String NSTR = "NStr"; //$NON-NLS-1$

	/**
	 * @return the type of the literal, or null when it has none
	 */
	String computeType(StringLiteral literal);

}
