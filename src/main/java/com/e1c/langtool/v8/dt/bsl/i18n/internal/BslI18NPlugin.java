/*
 * Runs the plug-in as an OSGi bundle activator. start builds a Guice injector and activates the
 * content cache manager, then registers it, the loading preprocessor and the resource extension as
 * OSGi services, keeping each registration; stop undoes these steps in reverse order. The static
 * instance lets logError and getDefault reach the running plug-in between the two calls.
 */
package com.e1c.langtool.v8.dt.bsl.i18n.internal;

import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.internal.loader.BslResourceExtension;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the plug-in: builds its injector and registers its services, whose lifecycle
 * participants the host then calls.
 */
public class BslI18NPlugin
	extends Plugin
{

	/**
	 * Set in start and cleared in stop, so it is null whenever the bundle is not running; logError
	 * relies on that null check.
	 */
	private static BslI18NPlugin plugin;

	private Injector injector;
	private BslContentCacheManager cacheManager;
	/**
	 * Holds every registration made by start, so stop can unregister exactly those services and no
	 * others.
	 */
	private final List<ServiceRegistration<?>> registrations = new ArrayList<>();

	public static BslI18NPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Logs to the plug-in's log, or to standard error when the plug-in is not active.
	 */
	public static void logError(Throwable e)
	{
		if (plugin != null)
			{
				plugin.getLog().error(e.getMessage(), e);
			}
		else
			{
				e.printStackTrace();
			}
	}

	public Injector getInjector()
	{
		return injector;
	}

	@Override
	public void start(BundleContext context)
			throws Exception
	{
		super.start(context);
		// Set before the injector is built, so an error logged while the modules construct
		// services goes to the plug-in log rather than to standard error.
		plugin = this;
		injector = Guice.createInjector(new ExternalDependenciesModule(this), new ServiceModule());
		cacheManager = injector.getInstance(BslContentCacheManager.class);
		// Activated before it is registered, so no service consumer can obtain a cache manager
		// that is not yet active.
		cacheManager.activate();
		registrations.add(context.registerService(BslContentCacheManager.class, cacheManager, null));
		registrations.add(context.registerService(IBslLoadingPreprocessor.class,
				injector.getInstance(IBslLoadingPreprocessor.class), null));
		registrations.add(context.registerService(BslResourceExtension.class,
				injector.getInstance(BslResourceExtension.class), null));
	}

	@Override
	public void stop(BundleContext context)
			throws Exception
	{
		// Services are withdrawn before the cache manager is deactivated, so no client can reach
		// it once it is inactive.
		registrations.forEach(ServiceRegistration::unregister);
		registrations.clear();
		cacheManager.deactivate();
		plugin = null;
		injector = null;
		super.stop(context);
	}

}
