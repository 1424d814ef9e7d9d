/*
 * A CLKwota variant with a wider input model and a default of "0,00". The insert rules mirror the
 * parent's but allow 13 characters in all, a separator up to offset 10, and ten characters before
 * a separator is required. ustawWartosc parses the value as a number and reformats it with
 * DecimalFormat "0.00". waliduj checks the regexp only when the field is marked required.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Klasa sluzy do walidacji i uzupelnienia kwoty, domyslnie 0,00
 */
public class CLKwotaINFDR10 extends CLKwota {
	
	private String znaki = "0123456789.,-";
	private String regexp = "^(-)?((\\d+,\\d{1,2})|(\\d+))$";
	
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
				if (str == null)
					return;
				if (str.length() + getLength() > 13)
					return;
				// Unlike the parent, any insertion that contains a minus is rejected unless it
				// goes in at offset 0.
				if (str.indexOf('-') > 0 || ((str.indexOf('-') >= 0) && offs > 0))
					return;
				if ((str.indexOf(",") != -1 || str.indexOf(".") != -1)
					&& (getText(0, getLength()).indexOf(",") != -1 || getText(0, getLength()).indexOf(".") != -1))
					return;
				if ((str.indexOf(",") != -1 || str.indexOf(".") != -1) && offs > 10)
					return;
				
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				if (index != -1 && offs > index && (str.length() + getLength() - index) > 3)
					return;
				// For example "1234567890" + "1" is rejected, while "1234567890" + "," passes on
				// to the character checks.
				if (str.length() + getLength() > 10) {
					if (index != -1) {
						if (index > 11 && offs <= index)
							return;
					}
					else if (str.indexOf(",") == -1 && str.indexOf(".") == -1) {
						return;
					}
				}
				
				str = str.toUpperCase();
				char[] strChr = str.toCharArray();
				for (int i = 0; i < str.length(); i++) {
					if (znaki.lastIndexOf(strChr[i]) != -1) {
						if (strChr[i] == '.') {
							strChr[i] = ',';
						}
						continue;
					}
					else
						return;
				}
				if (offs == 0 && str.indexOf('-') >= 0) {
					String s = str + CLKwotaINFDR10.this.getText();
					if (s.indexOf('-') != s.lastIndexOf('-') || s.indexOf('-') > 0)
						return;
				}
				if (offs == 0 && CLKwotaINFDR10.this.getText().indexOf('-') >= 0)
					return;
				str = String.copyValueOf(strChr);
				super.insertString(offs, str, atrybuty);
			}
		};
	}
	
	public CLKwotaINFDR10() {
		super();
		this.setText("0,00");
	}
	
	public boolean waliduj() {
		final String kwota = dajWartosc();
		// Text without a comma and longer than 11 characters fails even when the field is not
		// required.
		if (kwota.indexOf(',') == -1 && kwota.length() > 11) {
			return false;
		}
		// A field not marked "T" passes any other content without the regexp check.
		if ("T".equals(dajWymagane())) {
			return PomocnikWalidacji.walidujKwote(kwota, regexp);
		}
		return true;
	}
	
	public void ustawWartosc(String wartosc) {
		// An empty value is shown as zero.
		if ("".equals(wartosc))
			wartosc = "0,00";
		// The value must parse as a number after a comma is turned into a dot; "12,5" becomes
		// 12.5. DecimalFormat uses the default locale's separator, and setText goes through the
		// insert filter above, which turns a dot into a comma.
		setText(new DecimalFormat("0.00").format(Double.parseDouble(wartosc.replace(',', '.'))));
	}
	
}
