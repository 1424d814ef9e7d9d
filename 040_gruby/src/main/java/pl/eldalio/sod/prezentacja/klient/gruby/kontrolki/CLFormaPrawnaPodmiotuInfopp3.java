package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * 
 * Klasa kontrolki zawierającej listę radio buttonów do wyboru formy prawnej podmiotu w
 * dokumentach INF-PP3
 * 
 */

public class CLFormaPrawnaPodmiotuInfopp3 extends JPanel implements IWalidacja, IWartoscPola, ChangeListener, IKomunikatBledu {
	private String tekstBledu = "Niepoprawna wartość pola 'Forma prawna'";
	private Hashtable mnemoniki = null;
	private String xPath = null;
	private String wymagane = null;
	/**
	 * Entries have the form "mnemonic|label"; the constructor tokenizes on '|', so a label must
	 * never contain that character. The first entry's mnemonic is a single space, so the tokenizer
	 * still yields two tokens.
	 */
	private String[] elementy = new String[]{
			" |ukryty",
			"1A|przedsiębiorstwo państwowe",
			"1B|jednoosobowa spółka Skarbu Państwa",
			"1C|jednoosobowa spółka jednostki samorządu terytorialnego w rozumieniu przepisów ustawy z dnia 20 grudnia 1996 r. o gospodarce komunalnej (Dz.U. z 1997 r. Nr 9, poz. 43, z późn. zm.)",
			"1D|spółka akcyjna albo spółka z ograniczoną odpowiedzialnością, w stosunku do których Skarb Państwa, jednostka samorządu terytorialnego, przedsiębiorstwo państwowe lub jednoosobowa spółka Skarbu Państwa są podmiotami, które posiadają uprawnienia takie, jak przedsiębiorcy dominujący w rozumieniu przepisów ustawy z dnia 16 lutego 2007r. o ochronie konkurencji i konsumentów (Dz. U. Nr 50, poz. 331, z późn. zm.)",
			"1E|jednostka sektora finansów publicznych w rozumieniu przepisów ustawy z dnia 27 sierpnia 2009 r. o finansach publicznych (Dz. U. Nr 157, poz. 1240, z późn. zm.)",
			"2|inna forma prawna"
	};
	/** Konstruktor
	 * 
	 */
	public CLFormaPrawnaPodmiotuInfopp3(){
		setBackground(DaneGlobalne.kolorKlienta);
		setLayout(new GridLayout(0,1));
		
		// Labels longer than 120 characters are split into two HTML lines at the last space within
		// the first 120 characters. The split happens only once, so a label over 240 characters
		// still yields an overlong second line.
		int iloscZnakow=120;
		for (int i = 0; i < elementy.length; i++) {
			StringTokenizer st=new StringTokenizer(elementy[i],"|");
			String mnemonik=st.nextToken();
			String tresc=st.nextToken();
			if(tresc.length()>iloscZnakow){
				String linia1=tresc.substring(0, iloscZnakow);
				// If no space falls in the first 120 characters, lastIndexOf returns -1 and
				// substring throws; every long label here has spaces early on.
				int spacja=linia1.lastIndexOf(' ');
				String poczatek=linia1.substring(0,spacja);
				// The remainder starts with the space itself, so the second line begins with a
				// space that HTML rendering collapses.
				String reszta=linia1.substring(spacja);
				String linia2=tresc.substring(iloscZnakow);
				
				linia1=poczatek;
				linia2=reszta+linia2;
				
				tresc="<html>"+linia1+"<br>"+linia2+"</html>";
			}
			// The array is rewritten in place, so each instance stores the wrapped, HTML-wrapped
			// labels back into its own field before passing them on.
			elementy[i]=mnemonik+"|"+tresc;
		}
		// Listeners are attached after the panel has been filled, because ustawChangeListener only
		// walks the components already added.
		mnemoniki = PomocnikRadio.wypelnij(this,elementy,false,false);
		ustawChangeListener();
	}
	
	/** Zwraca wartość pola (zaznaczoną wartość mnemoniczną)
	 * @return wartość pola
	 */
	public String dajWartosc() {
		String wartosc="";
		// With nothing selected, the empty string is returned, and waliduj treats that as invalid.
		if(PomocnikRadio.dajWybranyId(this)==null){
			return "";
		}
		wartosc=(String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
		return wartosc;
	}

	/** Sprawdza poprawność wartości kontrolki<br>
	 * @return true - wartosc poprawna<br> false - wartosc niepoprawna
	 */
	public boolean waliduj() {
		// Validity means only that some option is selected; any selected mnemonic passes.
		return !"".equals(dajWartosc());
	}

	/** Ustawia zmienną ścieżkę xpath<br>
	 *  
	 * @param xPath
	 */
	public void ustawXPATH(String xPath) {
		this.xPath=xPath;
	}

	/** Ustawia wartość kontrolki<BR>
	 * @param wartosc mnemonik wartości
	 */
	public void ustawWartosc(String wartosc) {
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
		// Setting a value programmatically clears any earlier error colouring.
		usunBlad();
	}

	/** Metoda zwracająca ścieżke xpath przypisaną danej kontrolce<br>
	 * @return ścieżka xpath
	 */
	public String dajXpath() {
		return xPath;
	}

	/** Metoda zwracająca informację czy dla formatki kontrolka jest wymagana<BR>
	 * @return "T" lub "N" - "T" jeżeli pole jest wymagane
	 */
	public String dajWymagane() {
		return wymagane;
	}

	/** Metoda ustawiająca wymagalność kontrolki<BR>
	 * @param wartosc "T" lub "N" - "T" oznacza pole wymagane
	 */
	public void ustawWymagane(String wartosc) {
		this.wymagane=wartosc;
	}

	/** Metoda ustawiająca kolor czerwony dla kontrolki (wywoływana w przypadku błędu wartości kontrolki)
	 * 
	 */
	public String ustawBlad() {
		// Errors are shown by recolouring the text of every child component rather than the
		// background.
		for(int i=0;i<getComponentCount();i++){
			getComponent(i).setForeground(Color.RED);
		}
		return tekstBledu;
	}

	/** Metoda usuwająca kolor czerwony dla kontrolki (wywoływana w przypadku błędu wartości kontrolki)
	 * 
	 */
	public void usunBlad() {
		for(int i=0;i<getComponentCount();i++){
			getComponent(i).setForeground(DaneGlobalne.kolorFont);
		}
	}
	
	/**
	 * Only the children are enabled or disabled; the panel's own enabled state is left unchanged.
	 */
	public void setEnabled(boolean b){
		for(int i=0;i<getComponentCount();i++){
			getComponent(i).setEnabled(b);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		usunBlad();
	}
	
	/**
	 * Ustawia StateChangedListener na wszystkich komponentach 
	 */
	public void ustawChangeListener(){
		for(int i=0;i<getComponentCount();i++){
			((JRadioButton)getComponent(i)).addChangeListener(this);
		}
	}

	@Override
	public void setKomunikatBledu(String komunikat) {
		this.tekstBledu = komunikat;
	}

	@Override
	public void setKomunikatBledu2(String komunikat) {
	}

	@Override
	public String getKomunikatBledu() {
		return tekstBledu;
	}

	@Override
	public String getKomunikatBledu2() {
		return null;
	}
}
