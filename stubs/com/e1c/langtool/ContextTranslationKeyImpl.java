// Stand-in for the host, see README.md.
package com.e1c.langtool;

import com.e1c.langtool.collector.FeatureKey;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Key of the value of a feature in a file: the file and the feature key name the value.
 */
public class ContextTranslationKeyImpl
	implements ContextTranslationKey
{

	private final IFile file;
	private final FeatureKey featureKey;

	public ContextTranslationKeyImpl(IFile file, FeatureKey featureKey, EStructuralFeature feature, String source)
	{
		this.file = file;
		this.featureKey = featureKey;
	}

	@Override
	public IProject getSourceProject()
	{
		return file.getProject();
	}

	@Override
	public String getResourceId()
	{
		return file.getProjectRelativePath().toPortableString();
	}

	@Override
	public FeatureKey getFeatureKey()
	{
		return featureKey;
	}

}
