/*
 * Free-text phone number field, capped at 25 characters, that can mirror its text into another
 * field. The document only enforces the length, and waliduj accepts any non-empty text.
 * ustawSynchronizacjeZPolem attaches a document listener that copies the current text into the
 * given field on every change. usunSynchronizacjeZPolem detaches that listener, so the two calls
 * must be paired to stop the mirroring.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Pole przeznaczone do okreslenia numeru telefonu
 */
public class CLNrTelefonu extends PdTextField implements IWalidacja, IWartoscPola, ISynchronizacja {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format numeru telefonu";
	private DocumentListener synchronizuj=null;

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null) {
					return;
				}
				// Any characters are allowed and only the total length is checked; an insertion
				// that would pass 25 is dropped whole, not truncated.
				if (str.length() + getLength() > 25) {
					return;
				}
				super.insertString(offs, str, a);
			}
		};
	}

	public CLNrTelefonu() {
		this.setBackground(DaneGlobalne.kolorEdycji);
	}

	public boolean waliduj() {
		return (!"".equals(dajWartosc()));
	}

	public String dajWartosc() {
		return this.getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		// Null is ignored so the existing text stays, while an empty string clears the field.
		if (wartosc != null) {
			this.setText(wartosc);
		}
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

	public void ustawSynchronizacjeZPolem(IWartoscPola pole) {
		// All three events push the whole current text, so after "22" typing "1" sends "221". Text
		// set through ustawWartosc changes the same document and is mirrored as well.
		synchronizuj=new DocumentListener(){
			public void insertUpdate(DocumentEvent e){
				pole.ustawWartosc(dajWartosc());
			}
			public void removeUpdate(DocumentEvent e){
				pole.ustawWartosc(dajWartosc());
			}
			public void changedUpdate(DocumentEvent e){
				pole.ustawWartosc(dajWartosc());
			}
		};
		// Each call adds a new listener and keeps only the latest one in synchronizuj, and
		// usunSynchronizacjeZPolem detaches only that one.
		this.getDocument().addDocumentListener(synchronizuj);
	}
	public void usunSynchronizacjeZPolem(){
		if(synchronizuj!=null){
			this.getDocument().removeDocumentListener(synchronizuj);
			synchronizuj=null;
		}
	}
}
