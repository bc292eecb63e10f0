// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.bsl.resource;

/**
 * Feature access computer, only bound by the plug-in.
 */
public class DynamicFeatureAccessComputer
{
}
