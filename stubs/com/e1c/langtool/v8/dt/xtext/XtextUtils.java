// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Parse tree helpers.
 */
public final class XtextUtils
{

	private XtextUtils()
	{
	}

	/**
	 * Visits the tree depth first; the children of a composite only when its visit returns true.
	 */
	public static void walkParseTree(INode node, MultiTextEditParseTreeVisitor visitor)
	{
		if (node instanceof ICompositeNode composite)
			{
				if (visitor.visit(composite))
					{
						for (INode child : composite.getChildren())
							{
								walkParseTree(child, visitor);
							}
					}
			}
		else
			{
				visitor.visit((ILeafNode) node);
			}
	}

}
