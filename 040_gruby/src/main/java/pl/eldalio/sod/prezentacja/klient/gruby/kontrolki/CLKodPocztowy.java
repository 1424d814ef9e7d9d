/*
 * A postal code editor made of two numeric fields, a two-digit part and a three-digit part, placed
 * by absolute coordinates around a dash label. It is read and written as one "NN-NNN" string:
 * dajWartosc joins the parts with a dash and ustawWartosc splits on it. waliduj handles an
 * all-empty code by the required flag and otherwise checks each part's own rules and exact length.
 * ustawSynchronizacjeZPolem attaches one DocumentListener to both part documents, so every edit
 * pushes the joined value into another field, and usunSynchronizacjeZPolem detaches it again.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLKodPocztowy extends JPanel implements IWalidacja, IWartoscPola, ISynchronizacja, IKomunikatBledu {
	
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format kodu pocztowego";
	
	private CLPoleNumeryczne kod1 = new CLPoleNumeryczne();
	private CLPoleNumeryczne kod2 = new CLPoleNumeryczne();
	
	/**
	 * Kept so that usunSynchronizacjeZPolem can remove the same instance from both documents; it
	 * is null while no synchronisation is active.
	 */
	private DocumentListener synchronizuj = null;
	
	public CLKodPocztowy() {
		// The part lengths 2 and 3 match the exact-length checks in waliduj.
		this.kod1.ustawDlugoscPola(2);
		this.kod2.ustawDlugoscPola(3);
		
		this.kod1.setBackground(DaneGlobalne.kolorEdycji);
		this.kod2.setBackground(DaneGlobalne.kolorEdycji);
		
		// With a null layout, the setBounds calls below fix the positions: the 20px part at x 0,
		// the dash at 23 and the 30px part at 30.
		this.setLayout(null);
		
		this.kod1.setBounds(0, 0, 20, 20);
		this.kod2.setBounds(30, 0, 30, 20);
		
		JLabel minus = new JLabel("-");
		minus.setBounds(23, 0, 10, 20);
		
		add(kod1);
		add(kod2);
		add(minus);
		
		this.setBackground(DaneGlobalne.kolorKlienta);
	}
	
	@Override
	public boolean waliduj() {
		// Both parts empty passes only when wymagane is not "T"; any other content is format-checked.
		if (kod1.dajWartosc().equals("") && kod2.dajWartosc().equals(""))
			return !"T".equals(this.dajWymagane());
		// Each part's own validation runs first, then the exact lengths; for example "1-234" fails
		// because kod1 has length 1.
		if (!kod1.waliduj() || !kod2.waliduj())
			return false;
		if (kod1.dajWartosc().length() != 2)
			return false;
		if (kod2.dajWartosc().length() != 3)
			return false;
		return true;
	}
	
	@Override
	public String dajWartosc() {
		// An empty code gives "" rather than "-", and ustawWartosc clears both parts for either
		// form. With only one part filled, e.g. kod1 "12", the result is "12-".
		if ("".equals(kod1.dajWartosc()) && "".equals(kod2.dajWartosc()))
			return "";
		else
			return kod1.dajWartosc() + "-" + kod2.dajWartosc();
	}
	
	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}
	
	@Override
	public void ustawWartosc(String wartosc) {
		if (wartosc == null)
			return;
		if ("".equals(wartosc) || "-".equals(wartosc)) {
			kod1.ustawWartosc("");
			kod2.ustawWartosc("");
		}
		else {
			// StringTokenizer skips empty tokens, so "12-" yields one token and "1-2-3" yields
			// three; both are ignored and the parts keep their current text.
			StringTokenizer st = new StringTokenizer(wartosc, "-");
			if (st.countTokens() != 2)
				return;
			kod1.ustawWartosc(st.nextToken());
			kod2.ustawWartosc(st.nextToken());
		}
	}
	
	@Override
	public String dajXpath() {
		return xPath;
	}
	
	@Override
	public String dajWymagane() {
		return wymagane;
	}
	
	@Override
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}
	
	@Override
	public String ustawBlad() {
		kod1.setBackground(DaneGlobalne.kolorBledu);
		kod2.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}
	
	@Override
	public void usunBlad() {
		// Disabled parts get a fixed colour instead of the edit colour.
		if (kod1.isEnabled()) {
			kod1.setBackground(DaneGlobalne.kolorEdycji);
			kod2.setBackground(DaneGlobalne.kolorEdycji);
		}
		else {
			kod1.setBackground(new Color(0xf6f4e8));
			kod2.setBackground(new Color(0xf6f4e8));
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < this.getComponentCount(); i++) {
			this.getComponent(i).setEnabled(enabled);
		}
		// Resets both part backgrounds to match the new enabled state, which also clears any error
		// colour.
		usunBlad();
	}
	
	public void ustawSynchronizacjeZPolem(final IWartoscPola pole) {
		synchronizuj = new DocumentListener() {
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				// dajWartosc is read at event time, so the target field receives the text after
				// the change.
				pole.ustawWartosc(dajWartosc());
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				pole.ustawWartosc(dajWartosc());
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				pole.ustawWartosc(dajWartosc());
			}
			
		};
		kod1.getDocument().addDocumentListener(synchronizuj);
		kod2.getDocument().addDocumentListener(synchronizuj);
	}
	
	public void usunSynchronizacjeZPolem() {
		if (synchronizuj != null) {
			kod1.getDocument().removeDocumentListener(synchronizuj);
			kod2.getDocument().removeDocumentListener(synchronizuj);
			synchronizuj = null;
		}
	}
	
	@Override
	public void setKomunikatBledu(String komunikat) {
		tekstBledu = komunikat;
	}
	
	@Override
	public String getKomunikatBledu() {
		return tekstBledu;
	}
	
	@Override
	public void setKomunikatBledu2(String komunikat) {}
	
	@Override
	public String getKomunikatBledu2() {
		return null;
	}
	
}
