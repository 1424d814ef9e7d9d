package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Implementacja {@link TableCellRenderer} wyświetlająca listę bajtów w formacie
 * szesnastowym.
 */
class HexCellRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	
	public HexCellRenderer(DefaultViewer y) {
		super();
		this.view = y;
		this.setFont(new Font(HexCellRenderer.fontName,
			Font.PLAIN, 12));
		this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}
	
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
	final Object value, final boolean selected, final boolean hasFocus,
	final int row, final int column) {
		
		byte[] bytes = (byte[])value;
		
		if (bytes != null) {
			
			if (column == 0) {
				// kolumna tekstowa
                this.setText(this.toPrintable(bytes));
			} else {
				// kolumna szesnastkowa
                this.setText(ByteArrayUtil.toHexString(bytes, " "));
			}
		} else {
			this.setText((String)null);
		}
		
		return this;
	}
	
	/**
	 * Metoda do tablicy bajtów zwraca stringa, w którym te znaki, które są
	 * wydrukowalne są umieszczone jako takie, dzięki czemu w wyświetlanym
	 * stringu można je łatwiej rozeznać. Znaki niewydrukowalne zaś są
	 * zastępowane. Wynik jest dopełniany spacjami do długości 32 znaków.
	 */
	private String toPrintable(byte[] data) {
		
		String tmp = "";
		
		for (int i = 0; i < data.length; i++) {
			
			int n = data[i];
			
			if (n < 0) {
				n += 256;
			}
			
			if ((n == 127) || (n < 32)) {
				tmp += "";
			} else {
				tmp += (new String(data, i, 1));
			}
		}
		
		while (tmp.length() < 32) {
			tmp += " ";
		}
		
		return tmp; 
	}
	
	final DefaultViewer view;
	private static final String fontName;

	// odtworzenie zaszyfrowanej nazwy czcionki
	static {
		char[] chars = "".toCharArray();
		int limit = chars.length;
		int index = 0;
		int key = 81;
		int checkLimit;
		if (limit <= 1) {
			checkLimit = 0;
		} else {
			checkLimit = 1;
		}
		while (true) {
			if (checkLimit == 0) {
				int charKey = key;
				int charIndex = index;
				while (true) {
					char ch = chars[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 8;
							break;
						case 1:
							mask = 109;
							break;
						case 2:
							mask = 48;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 10;
							break;
						case 5:
							mask = 25;
							break;
						default:
							mask = 19;
							break;
					}
					chars[charIndex] = (char) (ch ^ (charKey ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					charKey = key;
					charIndex = key;
				}
				checkLimit = 1;
				continue;
			}
			if (limit <= index) {
				fontName = new String(chars).intern();
				break;
			}
			checkLimit = 0;
		}
	}
}
