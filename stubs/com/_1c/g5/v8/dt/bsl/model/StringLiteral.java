// Stand-in for the host, see README.md.
package com._1c.g5.v8.dt.bsl.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A BSL string literal: the text of each of its lines, quotes and continuation bars included.
 */
public class StringLiteral
	extends MinimalEObjectImpl.Container
{

	private final List<String> lines = new ArrayList<>();

	public List<String> getLines()
	{
		return lines;
	}

}
