/*
 * A Guice module that binds this plugin's own classes in singleton scope: the content cache
 * manager and loading preprocessor interfaces to their implementations, and the resource extension
 * to itself, so each injection point shares one instance.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal;

import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.cache.BslContentCacheManagerImpl;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.loader.BslPreprocessingService;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.loader.BslResourceExtension;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class ServiceModule 
extends AbstractModule
{

	@Override
	protected void configure()
	{
		bind(BslContentCacheManager.class).to(BslContentCacheManagerImpl.class).in(Singleton.class);
		bind(IBslLoadingPreprocessor.class).to(BslPreprocessingService.class).in(Singleton.class); 
		bind(BslResourceExtension.class).in(Singleton.class);
	}

}
