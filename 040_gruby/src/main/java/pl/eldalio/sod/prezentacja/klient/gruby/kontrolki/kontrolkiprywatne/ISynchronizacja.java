package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

/**
 * Interfejs daje możliwość tworzenia i usuwania synchronizacji.
 */
public interface ISynchronizacja
{
	/**
	 * Usuwa synchronizację z polem o ile kontrolka była z nim synchronizowana.
	 */
	public void usunSynchronizacjeZPolem();
	
	/**
	 * Ustawia synchronizację z polem wskazanym parametrem.
	 * 
	 * @param wartPola
	 */
	public void ustawSynchronizacjeZPolem(IWartoscPola wartPola);
}
