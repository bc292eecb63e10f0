// Stand-in for the host, see README.md.
package com.e1c.langtool.emf.naming;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.emf.ecore.EObject;

/**
 * Computes the feature key of a translatable object.
 */
public interface IFeatureKeyComputer
{

	FeatureKey getFeatureKey(EObject object);

}
