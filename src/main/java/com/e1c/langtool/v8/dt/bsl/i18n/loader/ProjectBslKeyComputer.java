/*
 * Computes translation feature keys for BSL objects, using a default language and translator
 * properties that the caller sets per project instead of values read from each literal. Keys for
 * objects that are not proxies are cached for the life of the instance and are not recomputed
 * after the setters change.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.loader;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.v8.dt.bsl.naming.BslKeyComputer;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

@SuppressWarnings("restriction")
public class ProjectBslKeyComputer
	extends BslKeyComputer
{
	private String defaultLanguageCode;
	private Map<Pair<EObject, String>, FeatureKey> cache = Maps.newHashMap();
	private TranslatorProperties translationProperties;

	@Override
	public FeatureKey getFeatureKey(EObject obj) {
		FeatureKey result = null;
		if(!obj.eIsProxy()) {
			// The fixed second element makes the cache key depend only on the object.
			Pair<EObject, String> pair = Tuples.pair(obj, "trans");
			result = cache.computeIfAbsent(pair, (k) -> computeFqn(obj));
		} else {
			result = computeFqn(obj);
		}
		return result;
	}

	protected String getLanguageCode (StringLiteral literal)
	{
		return getDefaultLanguageCode ();
	}

	public String getDefaultLanguageCode() {
		return defaultLanguageCode;
	}
	public void setDefaultLanguageCode(String defaultLanguageCode) {
		this.defaultLanguageCode = defaultLanguageCode;
	}

	protected TranslatorProperties getTranslationProperties(StringLiteral literal) {
		return translationProperties;
	}

	public void setTranslationProperties (TranslatorProperties properties) {
		translationProperties = properties;
	}


}
