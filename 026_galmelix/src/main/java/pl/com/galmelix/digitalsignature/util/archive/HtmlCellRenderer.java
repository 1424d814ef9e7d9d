package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Klasa odpowiedzialna za pokazywanie zawartości pliku w HTMLu.
 * Czcionka i atrybuty tekstu pochodzą z {@link ListViewer}.
 */
class HtmlCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;
	private int renderCount = 0;
	
	
	public HtmlCellRenderer(ListViewer styles) {
		super();
		this.styles = styles;
	}

	
	@Override
    public Component getListCellRendererComponent(JList list, Object value,
    int index, boolean isSelected, boolean cellHasFocus) {
		
		int n = BaseSignaturePanel.getMask();
		
		this.renderCount++;
		
		String string = new String((byte[])value);
		this.setFont(ListViewer.getListFont());
		if (n == 0 && this.renderCount <= list.getModel().getSize()) {
			this.setText(string);
			if (n == 0) return this;
		}
		try {
			this.setText(this.toHtml(string));
			return this;
		}
		catch (Exception exception) {
			this.setText(string);
		}
		return this;
    }
	
	private String toHtml(String content) {
		
		String line;

		this.htmlBuilder = new HTMLBuilder();
		
		while (content.length() > 0) {
			int posOpen = content.indexOf("");
			int posClose = content.indexOf("");
			if ((posOpen >= 0) && (posClose > posOpen)) {
				if (posOpen > 0) {
					// tekst przed znacznikiem zostanie ujęty zwykłą czcionką
					this.appendPlain(content.substring(0, posOpen), this.htmlBuilder);
				}
				this.appendLine(content.substring(posOpen, posClose + 1), this.htmlBuilder);
				// uciąć rzeczy, które zostały już przerobione
				content = content.substring(posClose + 1);
				continue;
			}
			this.appendPlain(content, this.htmlBuilder);
			break;
		}
		line = this.htmlBuilder.toHTMLString();
		return line;
	}
	
	/**
	 * Wtedy, gdy już wiemy, że linia nie jest pusta.
	 */
	private void appendLine(String line, HTMLBuilder htmlBuilder) {
		
		String prefix = "";
		String suffix = "";
		
		if (line.startsWith(HtmlCellRenderer.strings[3])) {
			htmlBuilder.addText(line, ListViewer.getTitleAttributes());
			return;
		}
		
		// odciąć znacznik na początku
		if (line.startsWith(HtmlCellRenderer.strings[2])) {
			prefix = HtmlCellRenderer.strings[7];
			line = line.substring(2);
		} else {
			line = line.substring(1);
		}
		
		// odciąć znacznik na końcu
		if (line.endsWith(HtmlCellRenderer.strings[1])) {
			suffix = HtmlCellRenderer.strings[8];
			line = line.substring(0, line.length() - 2);
		} else {
			suffix = "";
			line = line.substring(0, line.length() - 1);
		}

		htmlBuilder.addText(prefix, ListViewer.getTitleAttributes());
		
		int spacePos = line.indexOf(" ");
		if (spacePos > 0) {
			String text1 = line.substring(0, spacePos);
			String text2 = line.substring(spacePos + 1);
			htmlBuilder.addText(text1, ListViewer.getBodyAttributes());
			while ((text2 != null) && (text2.length() > 0)) {
				int posSeparator = text2.indexOf(strings[5]);
				int posRBracket = text2.indexOf("", posSeparator + 2);
				String variableName = text2.substring(0, posSeparator);
				String variableValue = text2.substring(posSeparator + 2, posRBracket);
				htmlBuilder.addText(" ");
				htmlBuilder.addText(variableName, ListViewer.getBodyAttributes());
				htmlBuilder.addText(HtmlCellRenderer.strings[0], ListViewer.getTitleAttributes());
				htmlBuilder.addText(variableValue, ListViewer.getEmphasisAttributes());
				htmlBuilder.addText("", ListViewer.getTitleAttributes());
				text2 = text2.substring(posRBracket + 1);
			}
			htmlBuilder.addText(suffix, ListViewer.getTitleAttributes());
		} else {
			// w linii nie ma odstępów
			htmlBuilder.addText(line, ListViewer.getBodyAttributes());
			htmlBuilder.addText(suffix, ListViewer.getTitleAttributes());
		}
	}
	
	private void appendPlain(String content, HTMLBuilder htmlBuilder) {
		
		int n = BaseSignaturePanel.getMask();
		String string;
		String string2 = string = content.trim();
		
		if ((n == 0) && (string.length() == 0)) {
			// tekst złożony wyłącznie z odstępów
			content = StringUtil.replace(content, " ", strings[4]);
			htmlBuilder.addHTMLText(content);
			if (n == 0) return;
		}
		string = HtmlCellRenderer.strings[6];
		string2 = StringUtil.replace(content, " ", string);
		htmlBuilder.addHTMLText(string2, ListViewer.getEmphasisAttributes());
	}
	
	final ListViewer styles;
	private static final String[] strings;

	private HTMLBuilder htmlBuilder = new HTMLBuilder();

	// odtworzenie zaszyfrowanych stałych tekstowych
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0002';
		int pos = -1;
		outer: while (true) {
			int key = 47;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int limit = chars.length;
				int index = 0;
				int currentKey = key;
				int checkLimit;
				if (limit <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						if (limit <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((pos += partLength) < packedLength) {
										partLength = packed.charAt(pos);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += partLength) < packedLength) {
										partLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									partLength = '\u0002';
									pos = -1;
									break;
							}
							key = 49;
							pos++;
							part = packed.substring(pos, pos + partLength);
							mode = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int charKey = currentKey;
					int charIndex = index;
					while (true) {
						char ch = chars[charIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 60;
								break;
							case 1:
								mask = 98;
								break;
							case 2:
								mask = 91;
								break;
							case 3:
								mask = 41;
								break;
							case 4:
								mask = 85;
								break;
							case 5:
								mask = 38;
								break;
							default:
								mask = 2;
								break;
						}
						chars[charIndex] = (char) (ch ^ (charKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkLimit = 1;
							break;
						}
						charKey = currentKey;
						charIndex = currentKey;
					}
				}
			}
		}
	}
}
