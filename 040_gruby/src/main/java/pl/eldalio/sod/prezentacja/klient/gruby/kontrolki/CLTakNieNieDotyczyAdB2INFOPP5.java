/*
 * A panel of three mutually exclusive check boxes (yes, no and not applicable) that stores its
 * answer as "T", "N" or "2" and ties that answer to one other field of the form. Item listeners
 * set up in the constructor keep one box ticked at a time, and each change walks the controls on
 * the form's pages through PomocnikWniosku. Ticking yes or no locks the czBpkt2 field of part B
 * and fills it with "2". Ticking not applicable, or clearing the last ticked box, unlocks that
 * field. The form reads and writes the answer through dajWartosc and ustawWartosc, checks it with
 * waliduj, and colours the boxes through ustawBlad and usunBlad.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLTakNieNieDotyczyAdB2INFOPP5 extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener, IKomunikatBledu {

	/**
	 * Label texts; the constructor wraps each in html tags so the JLabel renders it as HTML.
	 */
	private static final String trescTak = "tak</ul>";
	private static final String trescNie = "nie</ul>";
	private static final String trescNieDotyczy = "nie dotyczy</ul>";
	
	/**
	 * Message returned by ustawBlad; setKomunikatBledu replaces it.
	 */
	private String tekstBledu = "Nie zostało zaznaczone pole tak/nie/nie dotyczy"; 
	
	private final JLabel napisTak;
	private final JLabel napisNie;
	private final JLabel napisNieDotyczy;
	
	@SuppressWarnings("unused")
	private Hashtable hash = null;
	
	private final JCheckBox tak;
	private final JCheckBox nie;
	private final JCheckBox nieDotyczy;
	
	/**
	 * Required flag, "T" by default; it is only stored and returned here, and waliduj does not
	 * read it.
	 */
	private String wymagane = "T";
	/**
	 * Form path of this field; null until ustawXPATH is called, and returned by both getXPath and
	 * dajXpath.
	 */
	private String xPath = null;

	public String getXPath() {
		return xPath;
	}
	
	@Override
	public final boolean waliduj() {
		// Passes when any one box is ticked; with none ticked it fails whatever wymagane holds.
		if(tak.isSelected() || nie.isSelected() || nieDotyczy.isSelected()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final String dajWymagane() {
		return wymagane;
	}

	@Override
	public final void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}
	
	@Override
	public final String ustawBlad() {
		// Only the three check boxes are coloured, not their labels; the message goes back to the
		// caller.
		tak.setBackground(DaneGlobalne.kolorBledu);
		nie.setBackground(DaneGlobalne.kolorBledu);
		nieDotyczy.setBackground(DaneGlobalne.kolorBledu);
		return(tekstBledu);
	}
	
	@Override
	public final void usunBlad() {
		tak.setBackground(DaneGlobalne.kolorKlienta);
		nie.setBackground(DaneGlobalne.kolorKlienta);
		nieDotyczy.setBackground(DaneGlobalne.kolorKlienta);
	}
	
	@Override
	public final String dajXpath() {
		return xPath;
	}
	
	@Override
	public final void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}
	
	@Override
	public final void setEnabled(boolean enabled) {
		// Labels are children too, so they are enabled or disabled along with the boxes; any error
		// colouring is cleared as well.
		for(int i=0 ; i < getComponentCount() ; i++) {
			getComponent(i).setEnabled(enabled);
		}
		usunBlad();
	}
	
	@Override
	public final boolean isEnabled() {
		// Reports enabled when at least one child is enabled, so a single enabled label is enough
		// for true.
		boolean enabled = false;
		for(Component c : getComponents()) {
			if(c.isEnabled()) {
				enabled = true;
			}
		}
		return enabled;
	}

	public CLTakNieNieDotyczyAdB2INFOPP5() {
		super();
		// Null layout: every child is placed only by the fixed location and size set below.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		tak = new JCheckBox();
		tak.setName("tak");
		tak.setLocation(0, 15);
		tak.setSize(17, 17);
		// Order matters: tak is already selected when nie and nieDotyczy are cleared, so their
		// DESELECTED handlers see a ticked box and do not unlock czBpkt2. Unticking tak unlocks
		// the field only when neither other box is ticked, for example when the user clears yes
		// and leaves all three empty.
		tak.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					wejscieTakNie();	
					nie.setSelected(false);
					nieDotyczy.setSelected(false);
				} else {
					if(!(nie.isSelected() || nieDotyczy.isSelected())) {
						wejscieNieDotyczy();
					}
				}
			}
		});
		add(tak);

		napisTak = new JLabel();
		napisTak.setLocation(20, 0);
		napisTak.setSize(640, 45);
		napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
		napisTak.setText("<html>"+trescTak+"</html>");
		napisTak.setForeground(DaneGlobalne.kolorFont);
		add(napisTak);
		
		nie = new JCheckBox();
		nie.setName("nie");
		nie.setLocation(50, 15);
		nie.setSize(17, 17);
		nie.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					wejscieTakNie();	
					tak.setSelected(false);
					nieDotyczy.setSelected(false);
				} else {
					if(!(tak.isSelected() || nieDotyczy.isSelected())) {
						wejscieNieDotyczy();
					}
				}
			}
		});
		add(nie);
		
		napisNie = new JLabel();
		napisNie.setLocation(70, 0);
		napisNie.setSize(640, 45);
		napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
		napisNie.setText("<html>"+trescNie+"</html>");
		napisNie.setForeground(DaneGlobalne.kolorFont);
		add(napisNie);
		
		nieDotyczy = new JCheckBox();
		nieDotyczy.setName("nieDotyczy");
		nieDotyczy.setLocation(0, 40);
		nieDotyczy.setSize(17, 17);
		// Unticking not applicable does nothing. Clearing tak and nie fires their DESELECTED
		// handlers, which see nieDotyczy ticked and skip a second unlock.
		nieDotyczy.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					wejscieNieDotyczy();
					tak.setSelected(false);
					nie.setSelected(false);
				}
			}
		});
		add(nieDotyczy);

		napisNieDotyczy = new JLabel();
		napisNieDotyczy.setLocation(20, 25);
		napisNieDotyczy.setSize(640, 45);
		napisNieDotyczy.setFont(new Font("Arial", Font.PLAIN, 10));
		napisNieDotyczy.setText("<html>"+trescNieDotyczy+"</html>");
		napisNieDotyczy.setForeground(DaneGlobalne.kolorFont);
		add(napisNieDotyczy);
	}

	/**
	 * Re-entrancy guard for stateChanged: setSelected on a sibling fires that sibling's change
	 * event back into the method, and this flag makes the nested call skip the selection logic.
	 */
	private boolean aktualizacjaPol = false;

    @Override
	public final void stateChanged(ChangeEvent e) {
		if(!aktualizacjaPol) {
			aktualizacjaPol = true;
    		if(e.getSource() == tak) {
    			if(tak.isSelected()) {
    				wejscieTakNie();	
    				nie.setSelected(false);
    				nieDotyczy.setSelected(false);
    			}
    			if(!tak.isSelected() && tak.isEnabled()) {
    				wejscieNieDotyczy();
    			}
    		} else if(e.getSource() == nie) {
    			if(nie.isSelected()) {
    				wejscieTakNie();	
    				tak.setSelected(false);
    				nieDotyczy.setSelected(false);
    			}
    			if(!nie.isSelected() && nie.isEnabled()) {
        			wejscieNieDotyczy();
        		}
    		} else if(e.getSource() == nieDotyczy) {
    			if(nieDotyczy.isSelected()) {
    				wejscieNieDotyczy();	
    				tak.setSelected(false);
    				nie.setSelected(false);
    			}
    		}
        	aktualizacjaPol = false;
		}
    	// Runs on every event, nested ones included, because it sits outside the guard; the parent
    	// must be a JPanel or the cast throws.
    	JPanel rodzic = (JPanel)getParent();
    	PomocnikKontrolek.wykonajAktywacjePol(rodzic);
	}

	/**
	 * Clearing a ticked yes or no box fires its DESELECTED handler. Once nothing is left ticked,
	 * that handler unlocks czBpkt2.
	 */
	public void wyczyscCheckBoxy() {
		tak.setSelected(false);
		nie.setSelected(false);
		nieDotyczy.setSelected(false);
	}

	@SuppressWarnings("unused")
	protected void przepiszDane() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola)) {
					return;
				}
				IWartoscPola iww = (IWartoscPola)iw;
				ISynchronizacja is = null;
				if(iw instanceof ISynchronizacja) {
					is = (ISynchronizacja)iw;
				}
				
			}
		}, DaneGlobalne.cc.strony);
	}
	
	@Override
	public String dajWartosc() {
		// If more than one box is ticked, yes wins over no and no over not applicable; "" means
		// nothing is ticked.
		if(tak.isSelected()) {
			return "T";
		} else if(nie.isSelected()) {
			return "N";
		} else if(nieDotyczy.isSelected()) {
			return "2";
		} else {
			return "";
		}
	}

	@Override
	public void ustawWartosc(String wartosc) {
		// Any other value, null included, clears all three boxes. Each change fires the item
		// listeners in this order. For example, "N" over a stored "T" first unlocks czBpkt2 as tak
		// is cleared with nothing else ticked, then locks it again and writes "2" as nie is
		// ticked.
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));
		nieDotyczy.setSelected("2".equals(wartosc));
	}
	
	@SuppressWarnings("unused")
	private void dodajPoleDoSynchronizacji(String klucz , ISynchronizacja is) {
		// Null entries are skipped; a Hashtable does not accept null values.
		if(is != null) {
			hash.put(klucz, is);
		}
	}

	@SuppressWarnings("unused")
	private static void ustawSynchronizacjePol(Hashtable adresPracPola , Hashtable adresKoresp) {
		// Pairs entries by key: each ISynchronizacja in adresPracPola is linked to the field
		// stored under the same key in adresKoresp, and a key missing there passes null.
		for(Enumeration e = adresPracPola.keys() ; e.hasMoreElements() ; ) {
			String klucz = (String)e.nextElement();
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			IWartoscPola iw = (IWartoscPola)adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}
	
	@SuppressWarnings("unused")
	private static void usunSynchronizacjePol(Hashtable adresPracPola) {
		// Unlinks every entry of adresPracPola and leaves the table itself unchanged.
		for(Enumeration e = adresPracPola.keys() ; e.hasMoreElements() ; ) {
			String klucz = (String)e.nextElement();
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}
	
	@Override
	public void walidujCheckBoxa() {
		przepiszDane();
		waliduj();
	}

	public void przypiszSluchaczaDoElementow(ActionListener listener) {
		// A programmatic setSelected, as used by the item listeners, fires no action event, so
		// this listener hears only user clicks on a box.
		tak.addActionListener(listener);
		nie.addActionListener(listener);
		nieDotyczy.addActionListener(listener);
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
	
	// Blokuje pole czBpkt2 części B i ustawia w nim wartość "2" (nie dotyczy).
	protected void wejscieTakNie() {
		// Visits the controls on every page in DaneGlobalne.cc.strony and skips those without a
		// value and CLUkryty ones. Each field that passes this filter must also implement
		// IWalidacja, since it is cast without a check.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola) || iw instanceof CLUkryty) {
					return;
				}
				IWartoscPola iww = (IWartoscPola)iw;
				IWalidacja iv = (IWalidacja)iw;
				if("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt2".equals(iww.dajXpath())) {
					iww.setEnabled(false);
					iww.ustawWartosc("2");
				}
				if("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt2".equals(iww.dajXpath())) {
					iww.setEnabled(false);
					iww.ustawWartosc("2");
				}
			}
		}, DaneGlobalne.cc.strony);

	}
	
	// Odblokowuje pole czBpkt2 części B.
	protected void wejscieNieDotyczy() {
		// Uses the same walk as wejscieTakNie but only re-enables czBpkt2 and leaves its value, so
		// a "2" written while the field was locked stays until changed.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola) || iw instanceof CLUkryty) {
					return;
				}
				IWartoscPola iww = (IWartoscPola)iw;
				IWalidacja iv = (IWalidacja)iw;
				if("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt2".equals(iww.dajXpath())) {
					iww.setEnabled(true);
				}
			}
		}, DaneGlobalne.cc.strony);

	}
}
