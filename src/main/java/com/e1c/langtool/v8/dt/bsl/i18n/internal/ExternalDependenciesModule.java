/*
 * Declares the injection bindings through which this bundle's classes reach services that live
 * outside it: translation project, storage, settings and preference managers, BSL type and feature
 * computers, name and term providers, the string literal processor, and the V8 project and
 * resource extension managers. All of these but one go through the base module's toService()
 * binding. The string literal type computer instead goes through bindToRspService, qualified by
 * the BSL file extension.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal;

import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.resource.extension.IBslResourceExtensionManager;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.i18n.CommonConstants;
import com.e1c.langtool.v8.dt.bsl.stringliteral.DefaultStringLiteralContentProcessor;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefBslCacheProvider;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.xtext.AbstractRspModule;

import org.eclipse.core.runtime.Plugin;

public class ExternalDependenciesModule extends AbstractRspModule
{

	/**
	 * Passes the plugin straight to the base module; this module keeps no state of its own.
	 */
	public ExternalDependenciesModule(Plugin bundle)
	{
		super(bundle);
	}

	@Override
	protected void doConfigure()
	{
		bind(ITranslatingProjectManager.class).toService();
		bind(IStorageSettingsManager.class).toService();
		bind(ITranslationStorageManager.class).toService();

		bind(IDocumentProcessingSettingsManager.class).toService();
		bind(TranslationPreferences.class).toService();
		bind(ITranslationFeatureKeyProvider.class).toService();
		bind(DynamicFeatureAccessComputer.class).toService();
		bind(IResourceLookup.class).toService();

		bind(INamedEObjectNameProvider.class).toService();
		bind(ContextDefBslCacheProvider.class).toService();
		bind(InternalizeDbViewTermsProvider.class).toService();
		bind(DefaultStringLiteralContentProcessor.class).toService();

		bind(TypesComputer.class).toService();
		bind(BslPreferences.class).toService();

		bind(IBslResourceExtensionManager.class).toService();
		bind(IV8ProjectManager.class).toService();

		// Unlike the bindings above, this one also carries the "bsl" extension from
		// CommonConstants, so it is looked up per file extension rather than by type alone.
		bindToRspService(IStringLiteralTypeComputer.class, CommonConstants.FILE_EXTENSION_BSL);
	}

}
