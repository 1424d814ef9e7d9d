/*
 * Wraps a line-wrapping JTextArea in this scroll pane and serves it as a text field. Values are
 * read and written as plain text. The XPath and required flag are only stored for callers. Error
 * marking recolors the text area rather than the pane.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLObszarTekstowy extends PDScrollPane implements IWalidacja, IWartoscPola, IDlugoscPola {
	private String xPath = null;				///< XPATH do wezla w dokumencie XML
	private String wymagane = null;
	/**
	 * Zero by default, and at zero any non-empty insert is dropped, so ustawDlugoscPola must be
	 * called before text can be typed or set.
	 */
	private int dlugoscPola = 0;                ///< maksymalna ilosc znakow
	private String tekstBledu = "Niepoprawny format pola tekstowego";

	/**
	 * Pole tekstowe z ograniczeniem ilosci znakow do dlugoscPola
	 */
	private JTextArea pTekst = new JTextArea(){
		protected Document createDefaultModel() {
			return
				new PlainDocument() {
					// An insert that would push the total past dlugoscPola is dropped whole, not
					// truncated: with a limit of 10 and 8 characters present, pasting 3 inserts
					// nothing.
					public void insertString(int przesuniecie, String tekst, AttributeSet atrybuty) throws BadLocationException {
						if (tekst.length() + getLength() > dlugoscPola)
							return;
  				        super.insertString(przesuniecie, tekst, atrybuty);
					}
				};
		}
	};

	public CLObszarTekstowy() {
		super();
		setBackground(DaneGlobalne.kolorEdycji);
		pTekst.setLineWrap(true);
		getViewport().add(pTekst);
	}

	public boolean waliduj() {
		return !pTekst.getText().equals("");
	}

	public String dajWartosc() {
		return pTekst.getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	/**
	 * setText replaces the document content through the overridden insertString, so a value longer
	 * than dlugoscPola leaves the area empty.
	 */
	public void ustawWartosc(String wartosc) {
		pTekst.setText(wartosc);
	}

	public String dajXpath() {
		return xPath;
	}

	public void ustawDlugoscPola(int dlugosc) {
		dlugoscPola = dlugosc;
	}

	public int dajDlugoscPola() {
		return dlugoscPola;
	}

	public String dajWymagane() {
		return wymagane;
	}

	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public String ustawBlad() {
		pTekst.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		pTekst.setBackground(DaneGlobalne.kolorEdycji);
	}

	public void setEnabled(boolean enabled) {
		for (int i = 0; i < this.getViewport().getComponentCount(); i++){
			this.getViewport().getComponent(i).setEnabled(enabled);
		}
		// Only the pane background gets the per-state fixed color; the text area's own background
		// is not touched here.
		if (enabled)
			this.setBackground(Color.WHITE);
		else
			this.setBackground(new Color(246, 244, 232));
	}
}
