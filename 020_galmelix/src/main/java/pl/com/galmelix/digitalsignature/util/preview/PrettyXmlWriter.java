package pl.com.galmelix.digitalsignature.util.preview;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.StringUtil;

class PrettyXmlWriter extends DefaultHandler implements LexicalHandler {

	/**
	 * Tekst wypisywany na początku dokumentu.
	 * <code>null</code> oznacza, że nic nie jest wypisywane.
	 */
	private String text;
	private int state;
	private String lastElement;
	final XmlListParser options;

	private int indentStep = 4;
	private TextChunkCollector out;
	private int savedColumn;
	private int indentLevel;

	private static final String[] literals;

	static {
		// initialize literals
		String[] values = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 124;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] data = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 28;
					break;
				}
				data[j] = (char) (data[j] ^ (key ^ mask));
				j++;
			} while (j < data.length);
			values[count++] = new String(data).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (lastBlock) {
				literals = values;
				break;
			} else {
				// drugi blok stałych, odszyfrowany innym kluczem
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0002';
				pos = -1;
				key = 6;
				lastBlock = true;
			}
		}
	}

	public PrettyXmlWriter(XmlListParser options) {
		this.options = options;
		this.out = new TextChunkCollector(options);
		this.text = null;
		this.state = -1;
		this.lastElement = null;
		this.savedColumn = 0;
		this.indentLevel = 0;
	}

	public void extractEncoding(String encoding) {
		if ((FilePanel.getGuard() != null)) {
			if (encoding != null) {
				encoding = encoding.trim();
			}
			this.text = encoding;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		int[] guard = FilePanel.getGuard();
		if (guard != null) {
			if (text == null) {
				return;
			}
			out.append(text);
		}
		out.flushChunk();
	}

	@Override
	public void endDocument() throws SAXException {}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		int[] guard = FilePanel.getGuard();
		int first = state;

		if (guard != null) {
			// 0. otwarty znacznik startu poprzedniego elementu
			// należy zamknąć i zwiększyć indentację
			if (state == 0) {
				out.append("");
				indentLevel += indentStep;
			}

			// 1. dla nie pierwszego elementu
			// dodaj znak nowej linii; wyznacz indentację
			if (state != -1) {
				out.flushChunk();
			}
			out.append(StringUtil.fillRight("", indentLevel, ' '));

			// 2. nazwa elementu
			out.append("");
			out.append(qName);
			first = 0;
		}

		// 3. atrybuty
		// (bez strażnika pierwsza iteracja nie sprawdza zakresu)
		for (int i = first, n = attributes.getLength(); ((guard == null) && (i == first)) || (i < n); i++) {
			final String name = attributes.getQName(i);
			final String value = attributes.getValue(i);
			out.append(" ");
			out.append(name);
			out.append(literals[0]);
			out.append(value);
			out.append("");
		}

		// 4. zapamiętaj
		state = 0;
		lastElement = qName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		int[] guard = FilePanel.getGuard();
		boolean closedInline = false;

		if (guard != null) {
			// 0. element bez danych
			// - znacznik startu zamykany od razu
			if (state == 0) {
				if (qName.equals(lastElement)) {
					out.append(literals[5]);
					closedInline = true;
				} else {
					out.append("");
				}
			} else if (state == 3) {
				// 1. dla długiego elementu zakończonego danymi
				// przejdź do nowej linii przed znacznikiem końca
				out.flushChunk();
			}
		}

		if (!closedInline) {
			// 2. wcięcie przed znacznikiem końca
			if ((guard != null) && (state == 1)) {
				out.flushChunk();
				indentLevel -= indentStep;
			}
			if ((state == 1) || ((guard != null) && (state == 3))) {
				out.append(StringUtil.fillRight("", indentLevel, ' '));
			}

			// 3. znacznik końca
			out.append(literals[2]);
			out.append(qName);
			out.append("");
		}

		// 4. zapamiętaj
		state = 1;
		lastElement = qName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// 1. obetnij
		final String text = new String(ch, start, length);
		int[] guard = FilePanel.getGuard();
		final String data = text.trim();
		if (guard == null) {
			return;
		}

		// 2. jeśli nie ma danych, nie ma po co drukować
		if (data.length() > 0) {

			// 3. znacznik startu należy zamknąć
			if (state == 0) {
				out.append("");
			}

			if ((state != 3) && (data.length() <= 80)) {
				// krótkie dane zostają w linii znacznika
				out.append(data);
				state = 2;
			} else {
				// 4. dłuższe dane łamane co 80 znaków,
				// z większą indentacją
				indentLevel += indentStep;
				int column = (state == 3) ? savedColumn : 0;

				for (int i = 0, n = data.length(); i < n; i++) {
					final char ch1 = data.charAt(i);
					// znaki sterujące są pomijane
					if (ch1 >= '\u0020') {
						if ((column % 80 == 0)
								&& ((state != 3) || (column > 0))) {
							out.flushChunk();
							out.append(StringUtil.fillRight("", indentLevel, ' '));
						}
						out.append(ch1);
						++column;
					}
				}

				// 5. zapamiętaj
				indentLevel -= indentStep;
				state = 3;
				savedColumn = column;
			}
		}
		lastElement = null;
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		throw exception;
	}

	/**
	 * Ta metoda przekazuje wynik, uzyskany przez parser.
	 * 
	 * @return Listę linii
	 */
	public List getLines() {
		return out.getChunks();
	}

	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {

		// 1. obciąć
		final String data = new String(ch, start, length).trim();
		int[] guard = FilePanel.getGuard();

		if (guard != null) {
			// 2. pominąć, jeśli brak danych
			if (data.length() <= 0) {
				return;
			}

			// 3. znacznik startu należy zamknąć
			if ((state) == 0) {
				out.append("");
				indentLevel += indentStep;
			}
		} else if (data.length() == 0) {
			out.append("");
			indentLevel += indentStep;
		}

		// 4. przejście na nową linię - dla lepszej czytelności
		out.flushChunk();
		out.append(StringUtil.fillRight("", indentLevel, ' '));

		// 5. nagłówek i dane
		out.append(literals[4]);
		final String[] lines = StringUtil.toTokenArray(data, "\n");
		if ((guard != null) && ((lines.length) == 1)) {
			out.append(" ");
			out.append(data);
			out.append(" ");
		} else {
			// każda linia komentarza w osobnym wierszu, z większą indentacją
			for (int i = (guard != null) ? 0 : lines.length; (guard == null) || (i < lines.length); i++) {
				out.flushChunk();
				out.append(StringUtil.fillRight("", indentLevel + indentStep, ' '));
				out.append(lines[i].trim());
			}
			out.flushChunk();
			out.append(StringUtil.fillRight("", indentLevel, ' '));
		}
		out.append(literals[7]);

		// 6. zapamiętaj
		state = 1;
		lastElement = literals[1];
	}

	@Override
	public void startCDATA() throws SAXException {}

	@Override
	public void endCDATA() throws SAXException {}

	@Override
	public void startEntity(String name) throws SAXException {}

	@Override
	public void endEntity(String name) throws SAXException {}

	@Override
	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {}

	@Override
	public void endDTD() throws SAXException {}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		out.append(literals[6]);
		out.append(target);
		out.append(" ");
		out.append(data);
		out.append(literals[3]);
		out.flushChunk();
	}

}
