/*
 * Callback handed to the results table to receive the selected row.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd;

public interface IZMianaWybranegoWierszaListaWND 
{
	public void wybranyWiersz(TabelaWynikowListaWnd.Wiersz wiersz);
}
