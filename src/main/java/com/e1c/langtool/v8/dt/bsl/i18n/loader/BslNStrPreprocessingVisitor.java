/*
 * Walks a BSL parse tree and rewrites each NStr string literal so its language map includes
 * translations from a context storage. On a literal's first leaf it reads the literal's language
 * strings. It then looks up stored translations for each interface language, keyed by the
 * default-language text, and can fill empty languages from a fallback chain. Later hidden leaves
 * inside the literal record each line's indentation. Every leaf of a rewritten literal is cut
 * except the last visible one, which receives the whole reformatted literal. The state fields
 * carry this progress from leaf to leaf, so leaves must be visited in document order.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.loader;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.IFeatureKeyComputer;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.TranslationProperties;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.xtext.MultiTextEditParseTreeVisitor;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

public class BslNStrPreprocessingVisitor
	extends MultiTextEditParseTreeVisitor
{
	private String defaultLanguageCode;
	private Map<String, TranslateLanguage> interfaceLanguageCodes;
	private ITranslationStorageProvider.ContextStorage storage;
	private final IFeatureKeyComputer translationKeyProvider;
	private final IStringLiteralTypeComputer typeComputer;
	private final IFile file;
	private final TranslationProperties properties;
	/**
	 * The literal in progress. Null means the next NStr leaf starts a new literal.
	 */
	private StringLiteral lastProcessedLiteral = null;
	private int stringLiteralLineCount = 0;
	/**
	 * One indentation string per literal line. Index 0 comes from the literal's node, and the rest
	 * come from hidden leaves between lines.
	 */
	private String[] stringLiteralIndentation = null;
	private int stringLiteralIndentationLineIndex = 0;
	/**
	 * Maps language code to text for the current literal. Translations are added to it, and it is
	 * rendered by formatNStrStringLiteral.
	 */
	private Map<String, String> stringLiteralValueMap = null;

	public BslNStrPreprocessingVisitor(MultiTextEdit multiTextEdit,
			String defaultLanguage,
			Collection<TranslateLanguage> languagesCodes,
			ITranslationStorageProvider.ContextStorage storage,
			IFeatureKeyComputer translationKeyProvider,
			IFile file,
			TranslationProperties properties,
			IStringLiteralTypeComputer typeComputer) {
		super(multiTextEdit);
		this.defaultLanguageCode = defaultLanguage;
		this.interfaceLanguageCodes = languagesCodes
				.stream()
				.collect(Collectors.toMap(TranslateLanguage::getLanguageCode, Function.identity(), (n1, n2) -> n1));
		this.storage = storage;
		this.translationKeyProvider = translationKeyProvider;
		this.file = file;
		this.properties = properties;
		this.typeComputer = typeComputer;
	}

	/**
	 * Composite nodes are always descended into, because all the work happens at leaves.
	 */
	public boolean visit(ICompositeNode node) {
		return true;
	}

	public boolean visit(ILeafNode node) {
		EObject semanticElement = NodeModelUtils.findActualSemanticObjectFor(node);
		if(semanticElement instanceof StringLiteral) {
			StringLiteral stringLiteral = (StringLiteral) semanticElement;
			if(!BslUtils.isNStr(stringLiteral, typeComputer)) {
				//IS not a NStr string literal. Only work with NStr
				return true;
			}
			if(lastProcessedLiteral == null || lastProcessedLiteral != stringLiteral) {
				//New Nstr string literal
				lastProcessedLiteral = stringLiteral;
				stringLiteralLineCount = stringLiteral.getLines().size();
				// Has at least one slot, so index 0 can hold the literal's own indentation even
				// when getLines is empty.
				stringLiteralIndentation = new String[Math.max(1, stringLiteralLineCount)];
				stringLiteralIndentation[0] = BslUtils.getNodeIdentation(NodeModelUtils.getNode(stringLiteral), 0);
				stringLiteralIndentationLineIndex  = 1;
				stringLiteralValueMap = BslUtils.getNlsLocalStrings(stringLiteral);
				String sourceString = this.stringLiteralValueMap.get(defaultLanguageCode);
				// Without default-language text there is no source for the translation key, so the
				// literal is left untouched.
				if(StringUtils.isBlank(sourceString)) {
					lastProcessedLiteral = null;
					return true;
				}
				FeatureKey featureKey = translationKeyProvider.getFeatureKey(stringLiteral).append(BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES.getName());
				ContextTranslationKeyImpl translationKey = new ContextTranslationKeyImpl(file, featureKey, BslFeatureSettings.Literals.NSTR_STRING_LITERAL__LINES, sourceString);
				//add exist interfaces
				for (Map.Entry<String, TranslateLanguage> iLang: interfaceLanguageCodes.entrySet()) {
					// A stored translation overrides any text the literal already has for that
					// language. An empty result keeps the existing value.
					String translatedString = storage.getTranslation(translationKey, iLang.getValue());
					if(StringUtils.isNotEmpty(translatedString)) {
						stringLiteralValueMap.put(iLang.getKey(), translatedString);
					}
				}
				//Process fill up (copy all missing interfaces.
				if(this.properties.fillEmptyInterfaceTranslation()) {
					for (Map.Entry<String, TranslateLanguage> iLang: interfaceLanguageCodes.entrySet()) {
						if(!stringLiteralValueMap.containsKey(iLang.getKey()) || StringUtils.isNullOrEmpty(stringLiteralValueMap.get(iLang.getKey()))) {
							fillupEmptyInterface(stringLiteralValueMap, iLang.getValue());
						}
					}
				}
			} else if(node.isHidden() && stringLiteralIndentationLineIndex < stringLiteralIndentation.length) {
				//New line of string literal
				String lineIndentation = node.getText();
				//Keep only the text after the line break
				int index = lineIndentation.indexOf(BslUtils.SYSTEM_LINE_SEPARATOR);
				// For example, a hidden leaf holding a line separator followed by a tab keeps only
				// the tab.
				if(index > -1) {
					lineIndentation = lineIndentation.substring(index + BslUtils.SYSTEM_LINE_SEPARATOR.length());
				}
				stringLiteralIndentation[stringLiteralIndentationLineIndex] = lineIndentation;
				stringLiteralIndentationLineIndex++;
			}
			// Rewriting starts at the literal's first visible leaf. A literal whose map holds only
			// one language is left as is.
			if((stringLiteralIndentationLineIndex > 1 || !node.isHidden()) && stringLiteralValueMap.size() > 1) {
				String replaceTo;
				// For example, a three-line literal reaches index 3 after two hidden line breaks.
				// Its third visible leaf gets the formatted literal, while the two earlier visible
				// leaves and both breaks are cut.
				if(stringLiteralIndentationLineIndex == stringLiteralLineCount && !node.isHidden()) {
					//We last line of string literal (at begin close "|"), translate string....
					replaceTo = BslUtils.formatNStrStringLiteral(stringLiteralValueMap, stringLiteralIndentation);
					lastProcessedLiteral = null;//Process complete
				} else {
					//Skip (cut!) line of string literal
					replaceTo = "";
				}
				addReplace(node, replaceTo);
			}
		}
		return true;
	}

	/**
	 * Follows the fallback chain from iLang until it finds a language with non-empty text, then
	 * copies that text to iLang. The checked set ends the walk on a cycle; for example, a chain
	 * A→B→A stops after B.
	 */
	private void fillupEmptyInterface(Map<String, String> values, TranslateLanguage iLang) {
		TranslateLanguage newLang = this.properties.getLanguageToFillEmptyInterfaceTranslation(iLang);
		if(newLang == null) {
			//Don't have a source language. Skip
			return;
		}
		Set<String> checked = Sets.newHashSet(iLang.getLanguageCode());
		while(newLang != null && !checked.contains(newLang.getLanguageCode())) {
			String value = values.get(newLang.getLanguageCode());
			if(!StringUtils.isNullOrEmpty(value)) {
				values.put(iLang.getLanguageCode(), value);
				return;
			}
			checked.add(newLang.getLanguageCode());
			newLang = this.properties.getLanguageToFillEmptyInterfaceTranslation(newLang);
		}
	}
}
