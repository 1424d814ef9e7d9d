/*
 * Turns SAX parse events into text lines gathered by a ChunkBuilder, which getOutput returns as a
 * list. Each handler asks ValueEditorPanel.getHolders(); when it is non-null, text is trimmed,
 * children are indented by indentStep and long character data is wrapped at MAX_LINE_LENGTH,
 * otherwise most formatting branches are skipped. The state field records what was written last,
 * and together with lastElement decides how the next event starts and whether an element closes
 * without a separate end tag. Markup pieces come from the tokens table built once in the static
 * initializer, and error, fatalError and warning each rethrow, ending the parse.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.StringUtil;

class EntryHandler extends DefaultHandler implements LexicalHandler {
	/**
	 * Kinds of output last written; the constructor uses -1 to mean nothing written yet.
	 */
	private static final int STATE_START_TAG              =  0;
	private static final int STATE_END_TAG                =  1;
	private static final int STATE_TEXT_CONTENT           =  2;
	private static final int STATE_PLAIN_TEXT_CONTENT     =  3;
	/**
	 * Width at which wrapped character data breaks to a new line.
	 */
	private static final int MAX_LINE_LENGTH              = 80;

	private int indentStep = 4;
	private ChunkBuilder writer;
	private String header;
	private int state;
	private String lastElement;
	/**
	 * Position inside wrapped text, kept so text delivered over several characters() calls
	 * continues its count instead of restarting.
	 */
	private int column;
	private int indent;

	final XmlEntryParser options;

	public EntryHandler(XmlEntryParser options) {
		super();
		this.options = options;
		writer = new ChunkBuilder(options);

		header = null;

		// With -1, startElement knows no earlier line exists and skips its flush.
		state = -1;
		lastElement = null;
		column = 0;
		indent = 0;
	}

	public void setHeader(String header) {
		if (ValueEditorPanel.getHolders() != null) {
			// The header is stored only when holders exist; otherwise it stays null.
			this.header = header != null ? header.trim() : null;
		}	
	}

	//*****
	// DefaultHandler
	//*****

	///
	// Document handlers
	///

	public void startDocument() throws SAXException {
		// With holders but no header nothing is flushed; without holders only the flush runs.
		if (ValueEditorPanel.getHolders() != null) {
			if (header == null) {
				return;
			}

			writer.append(header);	
		}

		writer.flushChunk();
	}

	public void endDocument() throws SAXException {
		// nothing done
	}

	///
	// Element handlers
	///

	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {
		Object[] holders = ValueEditorPanel.getHolders();
		// without holders the attributes are written starting at the index given by the current state
		int first = state;

		if (holders != null) {
			// A still-open parent start tag is closed and indentation deepens one step, since this
			// element is its child.
			if (state == STATE_START_TAG) {
				writer.append("");
				indent += indentStep;
			}

			if (state != -1) {
				writer.flushChunk();
			}

			writer.append(StringUtil.fillRight("", indent, ' '));
			writer.append("");
			writer.append(qualifiedName);
			// With holders every attribute is written, starting from index 0.
			first = 0;
		}

		for (int i = first; i < attributes.getLength(); i++) {
			String attributeName = attributes.getQName(i);
			String attributeValue = attributes.getValue(i);

			writer.append(" ");
			writer.append(attributeName);
			writer.append(tokens[0]);
			writer.append(attributeValue);
			writer.append("");

			// Without holders the method returns after the first attribute written, leaving state
			// and lastElement unchanged.
			if (holders == null) {
				return;
			}
		}

		// Marking the tag as open lets endElement write a self-closing form and lets the next
		// event close it first.
		state = STATE_START_TAG;
		lastElement = qualifiedName;
	}

	public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
		Object[] holders = ValueEditorPanel.getHolders();

		if (holders != null) {
			if (state == STATE_START_TAG) {
				// Same name as the open start tag means the element had no content, so the closing
				// token from the table is written.
				if (qualifiedName.equals(lastElement)) {
					writer.append(tokens[5]);
				}
				else {
					writer.append("");
				}
			}
			else if (state == STATE_PLAIN_TEXT_CONTENT) {
				// Wrapped text ends its own line before the end tag.
				writer.flushChunk();
			}
		}

		// an element closed right after its own start tag needs no separate end tag
		if ((holders == null) || (state != STATE_START_TAG) || !qualifiedName.equals(lastElement)) {
			if (holders == null) {
				if (state == STATE_END_TAG) {
					writer.append(StringUtil.fillRight("", indent, ' '));
				}
			}
			else if (state == STATE_END_TAG) {
				// After a child's end tag the line ends and indent drops one step: with indentStep
				// 4, a child at 8 is followed by its parent's end tag at 4.
				writer.flushChunk();
				indent -= indentStep;
				writer.append(StringUtil.fillRight("", indent, ' '));
			}
			else if (state == STATE_PLAIN_TEXT_CONTENT) {
				writer.append(StringUtil.fillRight("", indent, ' '));
			}

			writer.append(tokens[3]);
			writer.append(qualifiedName);
			writer.append("");
		}

		state = STATE_END_TAG;
		lastElement = qualifiedName;
	}

	// no prefix mapping handling is done

	///
	// Processing instruction handler
	///

	public void processingInstruction(String target, String data) throws SAXException {
		// Written as its own line whatever the holders are; state is left alone.
		writer.append(tokens[4]);
		writer.append(target);
		writer.append(" ");
		writer.append(data);
		writer.append(tokens[7]);
		writer.flushChunk();
	}

	///
	// CDATA section handlers
	///

	public void startCDATA() throws SAXException {
		// nothing done
	}

	public void endCDATA() throws SAXException {
		// nothing done
	}

	///
	// Character data handlers
	///

	public void characters(char[] characters, int start, int length) throws SAXException {
		String value = new String(characters, start, length);
		Object[] holders = ValueEditorPanel.getHolders();

		if (holders != null) {
			// Whitespace-only text between tags trims to empty and is ignored.
			value = value.trim();

			if (value.length() > 0) {
				if (state == STATE_START_TAG) {
					writer.append("");
				}

				// Text up to 80 characters stays on the tag's line; 81 characters or text
				// continuing a wrap goes to the wrapping branch.
				if ((state != STATE_PLAIN_TEXT_CONTENT) && (value.length() <= MAX_LINE_LENGTH)) {
					writer.append(value);

					state = STATE_TEXT_CONTENT;
				}
				else {
					// Wrapped text sits one step deeper than its element and the step is undone
					// afterwards.
					indent += indentStep;

					int column = (state == STATE_PLAIN_TEXT_CONTENT) ? this.column : 0;

					for (int i = 0; i < value.length(); i++) {
						char ch = value.charAt(i);

						// Characters below space, such as newlines and tabs, are dropped and not
						// counted.
						if (ch >= 0x20) {
							// A new line starts at counted columns 0, 80, 160 and so on; 170
							// characters give three lines of 80, 80 and 10.
							if ((column % MAX_LINE_LENGTH) == 0) {
								if ((state != STATE_PLAIN_TEXT_CONTENT) || (column > 0)) {
									writer.flushChunk();

									writer.append(StringUtil.fillRight("", indent, ' '));
								}
							}

							writer.append(ch);
							column++;
						}
					}

					indent -= indentStep;

					state = STATE_PLAIN_TEXT_CONTENT;
					this.column = column;
				}
			}

			// Even whitespace-only text clears lastElement, so an element holding only whitespace
			// keeps a separate end tag instead of a self-closing one.
			lastElement = null;
		}
	}

	///
	// Entity handler
	///

	public void startEntity(String name) throws SAXException {
		// nothing done
	}

	public void endEntity(String name) throws SAXException {
		// nothing done
	}

	//*****
	// LexicalHandler
	//*****

	///
	// Comment handler
	///

	public void comment(char[] characters, int start, int length) throws SAXException {
		String value = new String(characters, start, length);
		Object[] holders = ValueEditorPanel.getHolders();
		value = value.trim();

		if (holders != null) {
			// With holders an empty comment writes nothing.
			if (value.length() <= 0) {
				return;
			}

			if (state == STATE_START_TAG) {
				writer.append("");
				indent += indentStep;
			}
		}
		else if (value.length() == 0) {
			// Without holders only an empty comment adds an indentation step.
			writer.append("");
			indent += indentStep;
		}

		writer.flushChunk();

		writer.append(StringUtil.fillRight("", indent, ' '));
		writer.append(tokens[6]);
		String[] values = StringUtil.toTokenArray(value, "\n");
		// A one-line comment stays on one line between spaces; several lines are each trimmed and
		// placed one step deeper.
		if ((holders != null) && (values.length == 1)) {
			writer.append(" ");
			writer.append(value);
			writer.append(" ");
		}
		else {
			// Without holders this loop body never runs, so only the closing line is written.
			for (int i = 0; (holders != null) && (i < values.length); i++) {
				writer.flushChunk();
				writer.append(StringUtil.fillRight("", indent + indentStep, ' '));
				writer.append(values[i].trim());
			}

			writer.flushChunk();
			writer.append(StringUtil.fillRight("", indent, ' '));
		}

		writer.append(tokens[1]);

		// A comment counts as an end tag, so the next element starts on a new line at the same
		// indent.
		state = STATE_END_TAG;
		lastElement = tokens[2];
	}


	///
	// DTD handlers
	///

	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		// nothing done
	}

	public void endDTD() throws SAXException {
		// nothing done
	}

	//*****
	// ErrorHandler
	//*****

	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing makes any parser error stop the parse.
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}

	public void warning(SAXParseException exception) throws SAXException {
		throw exception;
	}

	/**
	 * Returns what the ChunkBuilder has collected so far.
	 */
	public List getOutput() {
		return writer.getChunks();
	}

	private static SAXException wrapException(SAXException e) {
		return e;
	}

	/**
	 * Eight markup pieces, indexed by the handlers above.
	 */
	private static final String[] tokens;

	static {
		String[] values = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int position = -1;
		int mask = 98;
		boolean secondBlock = false;

		// each block holds length-prefixed chunks; every chunk is decoded separately
		while (true) {
			position++;
			values[count++] = decode(data.substring(position, position + chunkLength), mask);
			position += chunkLength;

			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if (secondBlock) {
				break;
			}

			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			position = -1;
			mask = 114;
		}

		tokens = values;
	}

	/**
	 * Each character is XORed with mask XOR a key cycling through seven values, e.g. index 0 with
	 * mask 98 uses 98 ^ 86 = 52; the result is interned.
	 */
	private static String decode(String value, int mask) {
		char[] chars = value.toCharArray();
		int i = 0;

		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 23;
					break;
				case 4:
					key = 32;
					break;
				case 5:
					key = 107;
					break;
				default:
					key = 29;
					break;
			}

			chars[i] = (char) (chars[i] ^ (mask ^ key));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}
}
