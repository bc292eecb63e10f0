// Stand-in for the host, see README.md.
package com.e1c.langtool.storage;

/**
 * Identifies a translation storage of a project.
 */
public record StorageID(String id)
{
}
