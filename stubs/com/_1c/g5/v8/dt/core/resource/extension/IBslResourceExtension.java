// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.core.resource.extension;

import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Sees the stream of every BSL resource that the host loads and may hand back another one.
 */
public interface IBslResourceExtension
{

	InputStream replaceStreamIfNecessary(Resource resource, InputStream stream, Map<?, ?> options);

}
