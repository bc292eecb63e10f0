// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an OSGi service whose {@link LifecycleParticipant} methods the host calls.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LifecycleService
{

	String name();

}
