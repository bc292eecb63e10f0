// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl.naming;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.emf.naming.IFeatureKeyComputer;
import com.e1c.langtool.v8.dt.bsl.BslUtils;

import org.eclipse.emf.ecore.EObject;

/**
 * Feature keys of BSL string literals: the key of a literal is its text in its key language.
 */
public class BslKeyComputer
	implements IFeatureKeyComputer
{

	@Override
	public FeatureKey getFeatureKey(EObject object)
	{
		return computeFqn(object);
	}

	protected FeatureKey computeFqn(EObject object)
	{
		StringLiteral literal = (StringLiteral) object;
		return new FeatureKey(BslUtils.getNlsLocalStrings(literal).get(getLanguageCode(literal)));
	}

	/**
	 * @return the first language of the literal
	 */
	protected String getLanguageCode(StringLiteral literal)
	{
		return BslUtils.getNlsLocalStrings(literal).keySet().iterator().next();
	}

}
