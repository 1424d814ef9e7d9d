/*
 * A text field for money amounts with an optional leading minus and at most two decimals, using a
 * comma as separator. Its document model screens every insertion for: the 11-character limit,
 * where a minus may go, a single separator, at most two digits after it, and how many integer
 * digits may come before it. Any dot is turned into a comma on insertion. filtrKwota pads the text
 * to two decimals both on focus loss and inside dajWartosc, so "12" reads as "12,00". waliduj
 * checks that padded value against regexp through PomocnikWalidacji.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

public class CLKwota extends PdTextField implements INazwaPola, IWalidacja, IWartoscPola {
	
	private String xPath = null;
	private String wymagane = null;
	private String znaki = "0123456789.,-";
	public String tekstBledu = "Niepoprawny format kwoty";
	public String nazwaPola = null;
	/**
	 * An optional minus, then either digits alone or digits, a comma and one or two digits.
	 */
	private String regexp = "^(-)?((\\d+,\\d{1,2})|(\\d+))$";
	
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
				if (str == null || str.length() + getLength() > 11)
					return;
				// A minus is accepted only as the first character of a string inserted at offset
				// 0.
				if (str.indexOf('-') > 0 || (str.indexOf('-') == 0 && offs > 0))
					return;
				// Rejects a second separator, whether it is a comma or a dot.
				if ((str.indexOf(",") != -1 || str.indexOf(".") != -1)
					&& (getText(0, getLength()).indexOf(",") != -1 || getText(0, getLength()).indexOf(".") != -1))
					return;
				if ((str.indexOf(",") != -1 || str.indexOf(".") != -1) && offs > 8)
					return;
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				// Keeps at most two digits after the separator: with "12,3" (index 2), typing "4"
				// at the end gives 1 + 4 - 2 = 3 and is accepted. A further "5" would give 4 and
				// is rejected.
				if (index != -1 && offs > index && (str.length() + getLength() - index) > 3)
					return;
				// Once the text is longer than 8 characters without a separator, only a separator
				// can be added: "12345678" + "9" is rejected, while "12345678" + "," is accepted.
				if (str.length() + getLength() > 8) {
					if (index != -1) {
						if (index > 7 && offs <= index)
							return;
					}
					else if (str.indexOf(",") == -1 && str.indexOf(".") == -1) {
						return;
					}
				}
				
				str = str.toUpperCase();
				char[] strChr = str.toCharArray();
				for (int i = 0; i < str.length(); i++) {
					// Every character must be in znaki; one other character rejects the whole
					// insertion. Dots are swapped for commas only in strChr, which is what gets
					// inserted.
					if (znaki.lastIndexOf(strChr[i]) != -1) {
						if (strChr[i] == '.') {
							strChr[i] = ',';
						}
						continue;
					}
					else
						return;
				}
				
				// When a minus is inserted at the front, the combined text must contain exactly
				// one minus, at position 0.
				if (offs == 0 && str.indexOf('-') >= 0) {
					String s = str + CLKwota.this.getText();
					if (s.indexOf('-') != s.lastIndexOf('-') || s.indexOf('-') > 0)
						return;
				}
				// Nothing can be inserted in front of an existing minus.
				if (offs == 0 && CLKwota.this.getText().indexOf('-') >= 0)
					return;
				str = String.copyValueOf(strChr);
				super.insertString(offs, str, atrybuty);
			}
		};
	}
	
	public CLKwota() {
		setBackground(DaneGlobalne.kolorEdycji);
		this.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				String t = CLKwota.this.getText();
				// "", "-" and text starting with "-," are left as they are on focus loss, so they
				// stay editable.
				if (!"".equals(t) && !"-".equals(t) && !t.startsWith("-,")) {
					CLKwota.this.ustawWartosc(filtrKwota(t));
				}
			}
			
			public void focusGained(FocusEvent e) {}
		});
	}
	
	public boolean waliduj() {
		String kwota = dajWartosc();
		// filtrKwota adds ",00" only up to 9 characters, so text without a comma here is longer
		// than 9 and is rejected.
		if (kwota.indexOf(",") == -1 && kwota.length() > 9)
			return false;
		return PomocnikWalidacji.walidujKwote(kwota, regexp);
	}
	
	/**
	 * Traces: "5" becomes "5,00", "5," becomes "5,00", "5,3" becomes "5,30", ",5" becomes "0,50",
	 * and "" becomes "0,00". A dot is also replaced by a comma at the end.
	 */
	private String filtrKwota(String t) {
		if (t.indexOf(",") == -1 && t.length() <= 9)
			t += ",00";
		if (t.endsWith(","))
			t += "00";
		else if (t.indexOf(',') > t.length() - 3)
			t += "0";
		if (t.indexOf(",") == 0)
			t = "0" + t;
		return t.replace('.', ',');
	}
	
	public String dajWartosc() {
		return filtrKwota(this.getText());
	}
	
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}
	
	public void ustawWartosc(String wartosc) {
		setText(wartosc);
	}
	
	public String dajXpath() {
		return xPath;
	}
	
	public String dajWymagane() {
		return wymagane;
	}
	
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}
	
	@Override
	public String dajNazwaPola() {
		return nazwaPola;
	}
	
	@Override
	public void ustawNazwaPola(String nazwaPola) {
		this.nazwaPola = nazwaPola;
		// Appends the field name to the current message text.
		tekstBledu += ". Błąd w polu " + nazwaPola;
	}
	
	@Override
	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return this.tekstBledu;
	}
	
	@Override
	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}
	
}
