package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;

/**
 * Pozwala ustawić i odczytać parametry pola (np. wartość maksymalną).
 */
public interface IParametryPola extends IWolacz
{
	/**
	 * Ustawia opis wartości maksymalnej pola.
	 * 
	 * @param wartosc
	 */
	public void ustawWartoscMaksymalna(String wartosc);
	
	/**
	 * Ustawia opis czy dopuszczalna jest wartość ujemna.
	 * 
	 * @param czyMoznaUjemna
	 */
	public void ustawCzyMoznaUjemna(String czyMoznaUjemna);
	
	/**
	 * Ustawia opis liczby miejsc przed przecinkiem.
	 * 
	 * @param liczbaMiejscPrzed
	 */
	public void ustawLiczbeMiejscPrzedPrzecinkiem(String liczbaMiejscPrzed);
	
	/**
	 * Ustawia opis liczby miejsc po przecinku.
	 * 
	 * @param liczbaMiejscPo
	 */
	public void ustawLiczbeMiejscPoPrzecinku(String liczbaMiejscPo);

	/**
	 * Ustawia status autouzupełnienia pola.
	 * 
	 * @param status
	 */
	public abstract void ustawAutouzupelnianie(String status);

	/**
	 * Daje opis wartości maksymalnej pola.
	 * 
	 * @return
	 */
	public String dajWartoscMaksymalna();
	
	/**
	 * Daje opis czy dopuszczalna jest wartość ujemna.
	 * 
	 * @return
	 */
	public String dajCzyMoznaUjemna();
	
	/**
	 * Daje opis liczby miejsc przed przecinkiem.
	 * 
	 * @return
	 */
	public String dajLiczbeMiejscPrzedPrzecinkiem();
	
	/**
	 * Daje opis liczby miejsc po przecinku.
	 * 
	 * @return
	 */
	public String dajLiczbeMiejscPoPrzecinku();
	
	/**
	 * Informuje, czy pole ma być uzupełniane automatycznie.
	 * 
	 * @return
	 */
	public abstract String dajAutouzupelnianie();
}
