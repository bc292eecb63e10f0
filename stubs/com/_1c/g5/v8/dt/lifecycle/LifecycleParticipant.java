// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that the host calls in the given phase, with no parameter or a project context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LifecycleParticipant
{

	LifecyclePhase phase();

}
