// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.documentprocessingsettings;

/**
 * Whether documents are processed while they load.
 */
public interface IDocumentProcessingSettingsManager
{

	boolean isDocumentLoadProcessingEnabled();

}
