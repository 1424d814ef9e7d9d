/*
 * Two-digit area-code field whose stored value carries a fixed "0-" prefix. The document admits
 * only digits and caps the text at two characters. dajWartosc prepends "0-", waliduj checks the
 * length of that prefixed value, and ustawWartosc strips the prefix again, so a value produced by
 * dajWartosc reads back unchanged. The background is set to the edit colour at construction, and
 * usunBlad restores that colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Pole przeznaczone do okreslenia numeru kierunkowego
 */
public class CLNrKierunkowy extends PdTextField implements IWalidacja, IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawny format numeru telefonu";

    protected Document createDefaultModel() {
        return new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null) {
                    return;
                }
                // An insertion that would take the text past two characters is dropped whole, so
                // pasting "123" into an empty field inserts nothing.
                if (str.length() + getLength() > 2) {
                    return;
                }
                for (int i = 0; i < str.length(); i++) {
                    if (str.charAt(i) > '9' || str.charAt(i) < '0') {
                        return;
                    }
                }
                super.insertString(offs, str, a);
            }
        };
    }

    public CLNrKierunkowy() {
        this.setBackground(DaneGlobalne.kolorEdycji);
    }

    public boolean waliduj() {
        String numer = dajWartosc();
        // A length of 4 means exactly two digits behind the prefix. Text "22" gives "0-22" and
        // passes, "2" gives "0-2" and fails, and an empty field gives "0-" and fails.
        if (numer.length() != 4) {
            return false;
        }
        return true;
    }

    public String dajWartosc() {
        // The prefix is always added, so the returned value is never empty, even when the field
        // is.
        return "0-" + this.getText();
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        // Drops the first two characters, the "0-" prefix that dajWartosc adds. A null or
        // one-character value leaves the field empty.
        if (wartosc == null || wartosc.length() < 2) {
            this.setText("");
            return;
        }
        this.setText(wartosc.substring(2));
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

    public String ustawBlad() {
        this.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    public void usunBlad() {
        this.setBackground(DaneGlobalne.kolorEdycji);
    }
}
