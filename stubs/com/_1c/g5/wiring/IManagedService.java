// Stand-in for the host, see README.md.
package com._1c.g5.wiring;

/**
 * A service that is activated after it is created and deactivated before it is dropped.
 */
public interface IManagedService
{

	void activate();

	void deactivate();

}
