// Stand-in for the host, see README.md.
package com.e1c.langtool.v8.dt.bsl;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.xtext.nodemodel.INode;

/**
 * NStr literal helpers. NStr content is "code = 'text'; code = 'text'", with '' for a quote in a
 * text and "" for a double quote in the literal.
 */
public final class BslUtils
{

	public static final String SYSTEM_LINE_SEPARATOR = System.lineSeparator();

	private BslUtils()
	{
	}

	public static boolean isNStr(StringLiteral literal, IStringLiteralTypeComputer typeComputer)
	{
		return IStringLiteralTypeComputer.NSTR.equals(typeComputer.computeType(literal));
	}

	/**
	 * @return the texts of the literal by language code, in the literal's order; the map may be
	 *         changed
	 */
	public static Map<String, String> getNlsLocalStrings(StringLiteral literal)
	{
		StringBuilder content = new StringBuilder();
		List<String> lines = literal.getLines();
		for (int i = 0; i < lines.size(); i++)
			{
				String line = lines.get(i).substring(1);
				if (i == lines.size() - 1 && line.endsWith("\"")) //$NON-NLS-1$
					{
						line = line.substring(0, line.length() - 1);
					}
				content.append(i == 0 ? "" : "\n").append(line.replace("\"\"", "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		Map<String, String> result = new LinkedHashMap<>();
		int start = 0;
		int equals;
		int quote;
		while ((equals = content.indexOf("=", start)) > -1 && (quote = content.indexOf("'", equals)) > -1) //$NON-NLS-1$ //$NON-NLS-2$
			{
				String code = content.substring(start, equals).replaceAll("[;\\s]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				StringBuilder text = new StringBuilder();
				int i = quote + 1;
				for (; i < content.length(); i++)
					{
						char c = content.charAt(i);
						if (c == '\'' && i + 1 < content.length() && content.charAt(i + 1) == '\'')
							{
								i++;
							}
						else if (c == '\'')
							{
								break;
							}
						text.append(c);
					}
				result.put(code, text.toString());
				start = i + 1;
			}
		return result;
	}

	/**
	 * @return one literal of the texts; the lines after the first continue with "|" behind the
	 *         indentation of that line, or of the last one given
	 */
	public static String formatNStrStringLiteral(Map<String, String> values, String[] indentation)
	{
		StringBuilder literal = new StringBuilder("\""); //$NON-NLS-1$
		int line = 0;
		for (Map.Entry<String, String> entry : values.entrySet())
			{
				literal.append(literal.length() == 1 ? "" : "; ").append(entry.getKey()).append(" = '"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for (char c : entry.getValue().toCharArray())
					{
						if (c == '\n')
							{
								line++;
								literal.append(SYSTEM_LINE_SEPARATOR).append(indentation[Math.min(line, indentation.length - 1)]).append('|');
							}
						else
							{
								literal.append(c == '\'' ? "''" : c == '"' ? "\"\"" : String.valueOf(c)); //$NON-NLS-1$ //$NON-NLS-2$
							}
					}
				literal.append('\'');
			}
		return literal.append('"').toString();
	}

	/**
	 * @return the leading white space of the given line of the text, counted from the node's first
	 *         line
	 */
	public static String getNodeIdentation(INode node, int line)
	{
		String text = node.getRootNode().getText();
		int start = text.lastIndexOf('\n', node.getOffset() - 1) + 1;
		for (int i = 0; i < line; i++)
			{
				start = text.indexOf('\n', start) + 1;
			}
		int end = start;
		while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t'))
			{
				end++;
			}
		return text.substring(start, end);
	}

}
