/*
 * Combo box of years built once per class from a generated table and filled by PomocnikCombo,
 * which returns the mnemoniki array. dajWartosc reads that array by the selected position and
 * falls back to its first entry, so it does not fail when nothing is selected. Error display swaps
 * the background colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLRok extends PdComboBox
implements IWartoscPola, IWalidacja
{	
    private String xPath;
	private String wymagane;
	private String tekstBledu = "Niepoprawna wartość roku";
	
	/**
	 * Filled once at class load: index k holds year 2000+k, so k=0 gives "2000|2000" and k=99
	 * gives "2099|2099", covering 100 years. The array is protected and so visible to subclasses.
	 */
	final protected static String[] elementy = new String[100];
	static {
		for(int i = 2000; i < 2000 + CLRok.elementy.length; i++)
			CLRok.elementy[i-2000] = String.valueOf(i)+"|"+String.valueOf(i); 
	}
    
    protected String[] mnemoniki = null;

	public CLRok()
	{
		this.mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}
	
	public String dajWartosc()
	{
		int p = getSelectedIndex();
		// An index of -1 (no selection) or one past the end of the array falls back to
		// mnemoniki[0] instead of throwing.
		if(p>=0 && p<this.mnemoniki.length){
		    return this.mnemoniki[p];
		}
	    else return this.mnemoniki[0];
	}

	public boolean waliduj() {
		return true;
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc)
	{
        PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
	}

	/**
	 * @return Returns the xPath.
	 */
	public String dajXpath()
	{
		return xPath;
	}
	/**
	 * @return Returns the wymagane.
	 */
	public String dajWymagane()
	{
		return wymagane;
	}
	/**
	 * @param wymagane The wymagane to set.
	 */
	public void ustawWymagane(String wymagane)
	{
		this.wymagane = wymagane;
	}
	
	public String ustawBlad()
	{
		setBackground(DaneGlobalne.kolorBledu);
		return this.tekstBledu;
	}
	
	public void usunBlad() {
		setBackground(DaneGlobalne.kolorKlienta);
	}
}
