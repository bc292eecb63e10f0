// Stand-in for the host IDE's BSL language: a plain tokenizer, no grammar.
package host;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.NodeModelBuilder;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.parser.ParseResult;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.util.ReplaceRegion;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * The BSL language of the host: its resource service provider, its parser and its string literal
 * type computer. The parser builds a node model over the whole text: a leaf for each word and
 * punctuation, a hidden leaf for each run of white space or comment, and for each string literal a
 * composite of its lines (a "..." piece, then "|..." pieces on the next lines) with a
 * {@link StringLiteral}.
 */
public class BslLanguage
	implements IResourceServiceProvider, IParser, IStringLiteralTypeComputer
{

	/**
	 * How many times a module was parsed.
	 */
	static int parseCount;

	@Override
	public IParseResult parse(Reader reader)
	{
		String text = read(reader);
		parseCount++;
		NodeModelBuilder builder = new NodeModelBuilder();
		ICompositeNode root = builder.newRootNode(text);
		int offset = 0;
		while (offset < text.length())
			{
				char c = text.charAt(offset);
				int end = offset + 1;
				boolean hidden = Character.isWhitespace(c) || text.startsWith("//", offset); //$NON-NLS-1$
				if (c == '"')
					{
						offset = parseLiteral(builder, root, text, offset);
						continue;
					}
				else if (Character.isWhitespace(c))
					{
						end = skipWhiteSpace(text, offset);
					}
				else if (hidden)
					{
						end = text.indexOf('\n', offset);
						end = end < 0 ? text.length() : end;
					}
				else if (Character.isLetterOrDigit(c) || c == '_')
					{
						while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
							{
								end++;
							}
					}
				builder.newLeafNode(offset, end - offset, null, hidden, null, root);
				offset = end;
			}
		return new ParseResult(null, root, false);
	}

	private static int parseLiteral(NodeModelBuilder builder, ICompositeNode root, String text, int start)
	{
		StringLiteral literal = new StringLiteral();
		ICompositeNode node = builder.newCompositeNode(null, 0, root);
		builder.associateWithSemanticElement(node, literal);
		int offset = start;
		while (true)
			{
				// A piece ends at its closing quote or at the end of its line; "" is a quote.
				int end = offset + 1;
				boolean closed = false;
				while (!closed && end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r')
					{
						closed = text.charAt(end) == '"' && !text.startsWith("\"\"", end); //$NON-NLS-1$
						end += text.startsWith("\"\"", end) ? 2 : 1; //$NON-NLS-1$
					}
				builder.newLeafNode(offset, end - offset, null, false, null, node);
				literal.getLines().add(text.substring(offset, end));
				int next = skipWhiteSpace(text, end);
				if (closed || next >= text.length() || text.charAt(next) != '|')
					{
						return end;
					}
				builder.newLeafNode(end, next - end, null, true, null, node);
				offset = next;
			}
	}

	private static int skipWhiteSpace(String text, int offset)
	{
		while (offset < text.length() && Character.isWhitespace(text.charAt(offset)))
			{
				offset++;
			}
		return offset;
	}

	private static String read(Reader reader)
	{
		try
			{
				StringWriter text = new StringWriter();
				reader.transferTo(text);
				return text.toString();
			}
		catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
	}

	/**
	 * NStr when the literal is the first argument of NStr( or НСтр(.
	 */
	@Override
	public String computeType(StringLiteral literal)
	{
		String[] previous = new String[2];
		int found = 0;
		for (INode node = NodeModelUtils.getNode(literal).getPreviousSibling(); node != null && found < 2; node = node.getPreviousSibling())
			{
				if (!(node instanceof ILeafNode leaf && leaf.isHidden()))
					{
						previous[found++] = node.getText();
					}
			}
		return "(".equals(previous[0]) && (NSTR.equalsIgnoreCase(previous[1]) || "НСтр".equalsIgnoreCase(previous[1])) ? NSTR : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public <T> T get(Class<T> type)
	{
		return type.isInstance(this) ? type.cast(this) : null;
	}

	@Override
	public boolean canHandle(URI uri)
	{
		return "bsl".equals(uri.fileExtension()); //$NON-NLS-1$
	}

	@Override
	public IParseResult parse(ParserRule rule, Reader reader)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IParseResult parse(RuleCall ruleCall, Reader reader, int initialLookAhead)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IParseResult reparse(IParseResult previousParseResult, ReplaceRegion replaceRegion)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IResourceValidator getResourceValidator()
	{
		return null;
	}

	@Override
	public IResourceDescription.Manager getResourceDescriptionManager()
	{
		return null;
	}

	@Override
	public IContainer.Manager getContainerManager()
	{
		return null;
	}

	@Override
	public IEncodingProvider getEncodingProvider()
	{
		return null;
	}

}
