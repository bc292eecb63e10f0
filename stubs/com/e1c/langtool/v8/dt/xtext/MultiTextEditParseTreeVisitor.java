// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.xtext;

import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Parse tree visitor that collects text replacements of nodes in one edit.
 */
public class MultiTextEditParseTreeVisitor
{

	private final MultiTextEdit multiTextEdit;

	public MultiTextEditParseTreeVisitor(MultiTextEdit multiTextEdit)
	{
		this.multiTextEdit = multiTextEdit;
	}

	/**
	 * @return whether the children of the node are visited
	 */
	public boolean visit(ICompositeNode node)
	{
		return true;
	}

	public boolean visit(ILeafNode node)
	{
		return true;
	}

	protected void addReplace(INode node, String text)
	{
		multiTextEdit.addChild(new ReplaceEdit(node.getTotalOffset(), node.getTotalLength(), text));
	}

}
