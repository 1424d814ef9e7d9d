package pl.com.galmelix.digitalsignature.util.archive;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.StringUtil;

/**
 * Represents the implementation of the formatter, which
 * generates results - a list of chunks of the resulting
 * text.
 *
 */
public class PrettyXmlWriter extends DefaultHandler implements
		LexicalHandler {

	/** The chunk collector. */
	private ChunkCollector out;

	/** The text emitted at the start of the document. */
	private String text;

	/**
	 * The last text chunks type:
	 * 
	 * -1: start of the document
	 * 0: start tag of an element
	 * 1: end tag of an element or a comment
	 * 2: text written on a single line
	 * 3: text wrapped into indented lines
	 */
	private int state;

	/** The name of the last element. */
	private String lastElement;

	/** The column reached by the last wrapped text. */
	private int column;

	/** The current indent. */
	private int indent;

	/** The parser's configuration. */
	final XmlListParser config;

	/** The indent increment. */
	private int indentStep = 4;

	private static final String[] strings;

	static {
		/* Decode the string encryption code */
		final String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\t';
		int pos = -1;
		int key = 84;
		boolean second = false;
		while (true) {
			pos++;
			final char[] chars = encoded.substring(pos, pos + partLength)
					.toCharArray();
			int i = 0;
			do {
				final int mod = i % 7;
				final char mask = mod == 0 ? 'o' : mod == 1 ? '\023'
						: mod == 2 ? '\036' : mod == 3 ? 'S'
								: mod == 4 ? 'b' : mod == 5 ? '!' : 'a';
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			encoded = "";
			length = "".length();
			partLength = '\u0002';
			pos = -1;
			key = 113;
			second = true;
		}
		strings = decoded;
	}

	/**
	 * Creates a formatter parser with the specified configuration.
	 * 
	 * @param config the parser's configuration
	 */
	public PrettyXmlWriter(final XmlListParser config) {
		this.config = config;

		out = new ChunkCollector(config);
		text = null;
		state = -1;
		lastElement = null;
		column = indent = 0;
	}

	/** Sets the text emitted at the start of the document. */
	public void setText(String text) {
		if (Flags.initialized()) {
			if (text != null) {
				text = text.trim();
			}
			this.text = text;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		if (!Flags.uninitialized()) {
			if (text == null) {
				return;
			}
			out.append(text);
		}
		out.flushChunk();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(final String namespaceUri,
			final String localName, final String name, final Attributes atts)
			throws SAXException {
		final boolean flag = Flags.initialized();
		if (flag && state == 0) {
			out.append("");
			indent += indentStep;
		}
		int i = state;
		if (flag) {
			if (state != -1) {
				out.flushChunk();
			}
			/*
			 * Adds the chunks for the name of the element, then each
			 * attribute's name and value prefixed with a space
			 */
			out.append(StringUtil.fillRight("", indent, ' '));
			out.append("");
			out.append(name);
			i = 0;
		}
		for (; i < atts.getLength(); i++) {
			final String prefix = atts.getQName(i);
			final String value = atts.getValue(i);

			out.append(" ");
			out.append(prefix);
			out.append(PrettyXmlWriter.strings[2]);
			out.append(value);
			out.append("");
			if (!flag) {
				return;
			}
		}
		state = 0;
		lastElement = name;
	}

	@Override
	public void endElement(final String namespaceUri,
			final String localName, final String name) throws SAXException {
		final boolean flag = Flags.uninitialized();
		boolean closed = false;
		if (!flag) {
			if (state == 0) {
				closed = name.equals(lastElement);
				if (closed) {
					out.append(PrettyXmlWriter.strings[1]);
				} else {
					out.append("");
				}
			} else if (state == 3) {
				out.flushChunk();
			}
		}
		if (!closed) {
			if (state == 1) {
				if (!flag) {
					out.flushChunk();
					indent -= indentStep;
				}
				out.append(StringUtil.fillRight("", indent, ' '));
			} else if (state == 3 && !flag) {
				out.append(StringUtil.fillRight("", indent, ' '));
			}
			out.append(PrettyXmlWriter.strings[7]);
			out.append(name);
			out.append("");
		}
		state = 1;
		lastElement = name;
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		final boolean flag = Flags.uninitialized();
		final String str = new String(ch, start, length).trim();

		if (flag) {
			return;
		}
		if (str.length() > 0) {
			/*
			 * the new content starts on a new line after a block of tags
			 */
			if (state == 0) {
				out.append("");
			}
			if (state != 3 && str.length() <= 80) {
				out.append(str);
				state = 2;
			} else {
				indent += indentStep;
				/* continue counting the columns of previously wrapped text */
				int col = (state == 3) ? column : 0;
				for (int i = 0; i < str.length(); ++i) {
					final char ch1 = str.charAt(i);

					/* control characters are skipped */
					if (ch1 < 0x20) {
						continue;
					}
					/*
					 * Insert a line break and the text indent every 80
					 * characters
					 */
					if (col % 80 == 0 && !(state == 3 && col <= 0)) {
						out.flushChunk();
						out.append(StringUtil.fillRight("", indent, ' '));
					}
					out.append(ch1);
					/* to control the length of the line */
					col++;
				}
				indent -= indentStep;
				state = 3;
				column = col;
			}
		}
		lastElement = null;
	}

	@Override
	public void comment(final char[] ch, final int start, final int length)
			throws SAXException {
		final String text = new String(ch, start, length);
		final boolean flag = Flags.initialized();
		String comment = text.trim();

		if (flag && comment.length() <= 0) {
			return;
		}
		if (flag ? state == 0 : comment.length() == 0) {
			this.out.append("");
			indent += indentStep;
		}
		this.out.flushChunk();
		this.out.append(StringUtil.fillRight("", indent, ' '));
		this.out.append(PrettyXmlWriter.strings[5]);
		final String[] lines = StringUtil.toTokenArray(comment, "\n");
		if (!flag || lines.length != 1) {
			if (flag) {
				/*
				 * a multi-line comment puts each trimmed line on its own
				 * line, indented one step further
				 */
				for (int i = 0; i < lines.length; i++) {
					this.out.flushChunk();
					this.out.append(StringUtil.fillRight("", indent
							+ indentStep, ' '));
					this.out.append(lines[i].trim());
				}
			}
			this.out.flushChunk();
			this.out.append(StringUtil.fillRight("", indent, ' '));
		} else {
			this.out.append(" ");
			this.out.append(comment);
			this.out.append(" ");
		}
		this.out.append(PrettyXmlWriter.strings[3]);
		state = 1;
		lastElement = PrettyXmlWriter.strings[0];
	}

	@Override
	public void error(final SAXParseException e) throws SAXException {
		/* throw of any exceptions */
		throw e;
	}

	@Override
	public void fatalError(final SAXParseException e) throws SAXException {
		throw e;
	}

	@Override
	public void warning(final SAXParseException e) throws SAXException {
		throw e;
	}

	public List getResult() {
		return out.getChunks();
	}

	@Override
	public void startCDATA() throws SAXException {
	}

	@Override
	public void endCDATA() throws SAXException {
	}

	@Override
	public void startEntity(final String name) throws SAXException {
	}

	@Override
	public void endEntity(final String name) throws SAXException {
	}

	@Override
	public void startDTD(final String name, final String publicId,
			final String systemId) throws SAXException {
	}

	@Override
	public void endDTD() throws SAXException {
	}

	@Override
	public void processingInstruction(final String target, final String data)
			throws SAXException {
		this.out.append(PrettyXmlWriter.strings[4]);
		this.out.append(target);
		this.out.append(" ");
		this.out.append(data);
		this.out.append(PrettyXmlWriter.strings[6]);
		this.out.flushChunk();
	}

	private static SAXException passThrough(final SAXException e) {
		return e;
	}

}
