package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

/**
 * Pole wyboru formy z opcja "inna": obok wybranej wartosci podaje wpisany opis formy innej.
 */
public interface IWartoscPolaFormaInna {

	/**
	 * Text typed for the "inna" option, given alongside the selected value.
	 */
	String dajWartoscInna();
}
