/*
 * Yes/no panel built from two check boxes at fixed pixel positions, each followed by an HTML
 * label. stateChanged makes the boxes behave as mutually exclusive choices, and the selection is
 * read and written as "T", "N" or "". Validation always passes, and error display only recolours
 * the two boxes. walidujCheckBoxa walks the form's controls and collects into hash the
 * synchronisation handles of two employment-record fields. The static helpers pair such handles
 * with fields from another table by a shared key, or remove the pairing.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLINFDPTakNie extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener {

	private static final String trescTak = "1.tak</ul>";
	private static final String trescNie = "2.nie</ul>";
	
	private static final String tekstBledu = "Nie zostało zaznaczone pole o stopniu niepełnosprawności";
	
	private final JLabel napisTak;
	private final JLabel napisNie;
	
	/**
	 * Maps a key to an ISynchronizacja found by przepiszDane. Hashtable rejects null values, so
	 * dodajPoleDoSynchronizacji checks for null before putting.
	 */
	private Hashtable hash = new Hashtable();
	
	private final JCheckBox tak;
	private final JCheckBox nie;
	private static final String metrykaPracownika="/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie";
	
	private String wymagane="T";
 	private String xPath=null;
	private boolean aktualizacjaPol = false;
	
	/**
	 * Kontrolka realizująca wybór Tak/Nie dotyczący dofinansowania
	 */
	public CLINFDPTakNie()
	{
		// With a null layout, each child needs the explicit location and size set below, or it
		// does not appear.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
		
		tak = new JCheckBox();
		tak.setName("dofinansowanieTak");
		tak.setLocation(0, 15);
		tak.setSize(17, 17);
		// The panel listens to both boxes so that stateChanged can keep at most one of them
		// selected.
		tak.addChangeListener(this);
		add(tak);
		
		napisTak = new JLabel();
		napisTak.setLocation(20, 0);
		napisTak.setSize(640, 45);
		napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
		napisTak.setText("<html>"+ trescTak + "</html>");
		napisTak.setForeground(DaneGlobalne.kolorFont);
		add(napisTak);

		nie = new JCheckBox();
		nie.setName("dofinansowanieNie");
		nie.setLocation(50, 15);
		nie.setSize(17, 17);
		nie.addChangeListener(this);
		add(nie);
		
		napisNie = new JLabel();
		napisNie.setLocation(70, 0);
		napisNie.setSize(640, 45);
		napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
		napisNie.setText("<html>"+ trescNie +"</html>");
		napisNie.setForeground(DaneGlobalne.kolorFont);
		add(napisNie);
		
		
	}

	/** Sprawdza poprawność wartości kontrolki<br>
	 * @return zawsze true
	 */
	public final boolean waliduj() {
		return true;
	}

	/** Metoda zwracająca informację czy dla formatki kontrolka jest wymagana<BR>
	 * @return "T" lub "N" - "T" jeżeli pole jest wymagane
	 */
	public final String dajWymagane() {
		return wymagane;
	}

	/** Metoda ustawiająca wymagalność kontrolki<BR>
	 * @param wartosc "T" lub "N" - "T" oznacza pole wymagane
	 */
	public final void ustawWymagane(String wartosc) {
		this.wymagane=wartosc;
	}

	
	/** Metoda ustawiająca kolor czerwony dla kontrolki (wywoływana w przypadku błędu wartości kontrolki)
	 * 
	 */
	public final String ustawBlad() {
		tak.setBackground(DaneGlobalne.kolorBledu);
		nie.setBackground(DaneGlobalne.kolorBledu);
		
		return tekstBledu;
	}

	/** Metoda usuwająca kolor czerwony dla kontrolki (wywoływana w przypadku błędu wartości kontrolki)
	 * 
	 */
	public final void usunBlad() {
		tak.setBackground(DaneGlobalne.kolorKlienta);
		nie.setBackground(DaneGlobalne.kolorKlienta);
	}
	
	/** Metoda zwracająca ścieżke xpath przypisaną danej kontrolce<br>
	 * @return ścieżka xpath
	 */
	public final String dajXpath() {
		return xPath;
	}

	/** Ustawia zmienną ścieżkę xpath<br>
	 *  
	 * @param xPath
	 */
	public final void ustawXPATH(String xPath) {
		this.xPath=xPath;
	}
	
	/** Metoda ustawiająca włączenie/wyłączenie kontrolki <br>
	 * dezaktywowany oznacza, iż kontrolka jest w wersji <i>wyszarzonej</i><br> 
	 * @param enabled
	 */
	public final void setEnabled(boolean enabled) {
		for(int i=0;i<getComponentCount();i++){
			getComponent(i).setEnabled(enabled);
		}
		// Enables or disables every child, labels included, and also removes any error colour.
		usunBlad();
	}

	public final void stateChanged(ChangeEvent e) {
		// Guards against re-entry. setSelected on the other box fires its own ChangeEvent, which
		// would call back into this method while the first change is still being handled.
		if(aktualizacjaPol)return;
		
		aktualizacjaPol = true;
		if(e.getSource() == tak){
			// ChangeEvents also fire for rollover and press changes, so a box clears the other
			// only when it is actually selected. Deselecting a box leaves both unselected, which
			// dajWartosc reports as "".
			if(tak.isSelected()){
				nie.setSelected(false);
			}
		} else {
			if(e.getSource() == nie){
				if(nie.isSelected()){
					tak.setSelected(false);
				}
			}
		}
		aktualizacjaPol = false;
	}

	protected void przepiszDane(){
		PomocnikWniosku.przechodzenieKontrolek(
		new IPrzechodzenie(){
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola)) return;
				IWartoscPola iww=(IWartoscPola)iw;
				ISynchronizacja is = null;
				if(iw instanceof ISynchronizacja) is = (ISynchronizacja)iw;
		

				// Both matching paths register under the same key "T", so whichever field is
				// visited last replaces the earlier one in hash. A field that is not an
				// ISynchronizacja gives null and is skipped.
				if("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wzrostNettoZatrudnienia".equals(iww.dajXpath())){
					dodajPoleDoSynchronizacji("T",is);
				}
				
				if("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wWynikuRozwUmowy".equals(iww.dajXpath())){
					dodajPoleDoSynchronizacji("T",is);
				}
			}
		}
		,DaneGlobalne.cc.strony);
	}

	public String dajWartosc() {
		if(tak.isSelected()){
			return "T";
		}else if(nie.isSelected()){
			return "N";
		}
		return "";
	}

	/**
	 * Any value other than "T" or "N", including null, clears both boxes. setSelected fires
	 * ChangeEvents but not ActionEvents, so listeners added by przypiszSluchaczaDoElementow are
	 * not notified.
	 */
	public void ustawWartosc(String wartosc) {
		tak.setSelected("T".equals(wartosc));
		nie.setSelected("N".equals(wartosc));					
	}
	
	private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc){
		if(wartosc != null) hash.put(klucz, wartosc);
	}

	private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp){
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements()){
			String klucz = (String)e.nextElement();
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			// A key missing from adresKoresp yields null, which is passed on as the field to
			// synchronise with.
			IWartoscPola iw = (IWartoscPola)adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}
	
	private static void usunSynchronizacjePol(Hashtable adresPracPola){
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements()){
			String klucz = (String)e.nextElement();
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			is.usunSynchronizacjeZPolem();
		}
	}	

	public void walidujCheckBoxa() {
		// This check-box validation hook only gathers synchronisation handles. It changes neither
		// the selection nor the colours.
		przepiszDane();
	}

	/**
	 * Action listeners fire on user clicks, not on programmatic changes made through ustawWartosc.
	 */
	public void przypiszSluchaczaDoElementow(ActionListener listener) {
		tak.addActionListener(listener);
		nie.addActionListener(listener);
	}
}
