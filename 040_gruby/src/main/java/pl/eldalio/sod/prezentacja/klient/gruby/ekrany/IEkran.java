package pl.eldalio.sod.prezentacja.klient.gruby.ekrany;

/**
 * Interfejs ekranu aplikacji grubego klienta. Umożliwia poinformowanie o sposobie
 * obsługi wciśnięcia przycisku anuluj oraz udostępnia tekstowy opis ekranu.
 * <p>
 */
public interface IEkran {
	/**
	 * @return tekstowy opis ekranu
	 */
	public String dajInfo();

	/**
	 * wywoływana na rzecz ekranu, gdy zachodzi konieczność obsługi akcji anulowania.
	 */
	public void akcjaAnuluj();
}
