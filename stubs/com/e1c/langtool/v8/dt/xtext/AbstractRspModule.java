// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.xtext;

import com.google.inject.Binder;
import com.google.inject.Module;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guice module that binds types to the OSGi services of that type, or to what the resource service
 * provider of a file extension gives.
 */
public abstract class AbstractRspModule
	implements Module
{

	private final Plugin plugin;
	private Binder binder;

	protected AbstractRspModule(Plugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public final void configure(Binder binder)
	{
		this.binder = binder;
		doConfigure();
	}

	protected abstract void doConfigure();

	protected <T> ServiceBinding<T> bind(Class<T> type)
	{
		return new ServiceBinding<>(type);
	}

	protected <T> void bindToRspService(Class<T> type, String fileExtension)
	{
		binder.bind(type).toProvider(() -> IResourceServiceProvider.Registry.INSTANCE
			.getResourceServiceProvider(URI.createURI("*." + fileExtension)) //$NON-NLS-1$
			.get(type));
	}

	/**
	 * Binding of one type.
	 */
	public final class ServiceBinding<T>
	{

		private final Class<T> type;

		private ServiceBinding(Class<T> type)
		{
			this.type = type;
		}

		/**
		 * Binds the type to its OSGi service, looked up through the plug-in's bundle context.
		 */
		public void toService()
		{
			binder.bind(type).toProvider(() -> 
				{
					BundleContext context = plugin.getBundle().getBundleContext();
					ServiceReference<T> reference = context.getServiceReference(type);
					return reference == null ? null : context.getService(reference);
				});
		}

	}

}
