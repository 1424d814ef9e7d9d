/*
 * A combo box for choosing one entry of the dictionary named by nazwaSlownika, with a blank first
 * choice. The dictionary is loaded once when the class is initialised. Each constructor prepends a
 * blank entry, lets PomocnikCombo fill the box and keeps the mnemonic array it returns. dajWartosc
 * and ustawWartosc translate between box positions and these mnemonics, so the array and the items
 * must stay in the same order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

//********************************************************************************
public class CLFormaPomocy extends PdComboBox implements IWalidacja, IWartoscPola {
	//------------------------------------------------------------------------------
	private       static final String      tekstBledu = "Niepoprawny format pola 'Forma pomocy publicznej'";
	public static final String nazwaSlownika = "listaFormPomocy";
	private       static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	/**
	 * This field is static, so each new instance overwrites it with the array built for its own
	 * items, and all instances read the last one built.
	 */
	private       static String[] mnemoniki = null;
	//------------------------------------------------------------------------------
	private String xPath = null, wymagane= null;
	//==========================================================================================
	public CLFormaPomocy() {
		super();
		String[] lista = new String[elementy.length+1];
		// Copying from the end shifts every entry up by one: with three dictionary entries, lista
		// has four slots, and slots 1 to 3 receive entries 0 to 2, which leaves slot 0 for the
		// blank choice.
		for (int i=elementy.length;i>0;i--) lista[i] = elementy[i-1];
		lista[0] = "00| ";
		mnemoniki = PomocnikCombo.wypelnij(this,lista);
	}//koniec konstruktora
	//==========================================================================================
	//Interfejs IWalidacja
	//------------------------------------------------------------------------------
	public boolean waliduj() {
		
		// An item equal to "blad" at position 0 marks the field invalid. The check removes that
		// item, so a second call passes unless the marker is put back. Items must be Strings for
		// this cast.
		String wartosc=(String)this.getItemAt(0);				
		
		if ("blad".equals(wartosc)) {
			this.removeItemAt(0);			
			return false;
		}
		else 
			return true;
	}//koniec metody
	//------------------------------------------------------------------------------
	public String ustawBlad() {
		this.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void usunBlad() {
		this.setBackground(DaneGlobalne.kolorKlienta);
	}//koniec metody
	//------------------------------------------------------------------------------
	//==========================================================================================
	//Interfejs IWartoscPola
	//------------------------------------------------------------------------------
	public String dajWartosc() {
		// The selected position indexes the mnemonic array directly, so the blank choice at
		// position 0 maps to the first mnemonic PomocnikCombo returned.
		return mnemoniki[this.getSelectedIndex()];
	}//koniec metody
	//------------------------------------------------------------------------------
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void ustawWartosc(String wartosc) {
		// An empty value leaves the current selection as it is instead of looking up a mnemonic.
		if ("".equals(wartosc)) {
		    return;

		}
		PomocnikCombo.ustawElement(this,wartosc,mnemoniki);
	}//koniec metody
	//------------------------------------------------------------------------------
	public String dajXpath() {
		return this.xPath;
	}//koniec metody
	//------------------------------------------------------------------------------
	public String dajWymagane() {
		return this.wymagane;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}//koniec metody
	//------------------------------------------------------------------------------
}//koniec klasy
//********************************************************************************
