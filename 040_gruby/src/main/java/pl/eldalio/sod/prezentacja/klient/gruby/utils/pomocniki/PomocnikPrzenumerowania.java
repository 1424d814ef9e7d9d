/*
 * Renumbers the selected attachment rows with PrzenumerowanieZalacznikow and reacts to its exit
 * code. Code 1 shows and logs success. Code 0 runs PrzywrocenieNumeracji with the sorted rows, the
 * old numbers and the count of new ones to restore the previous numbering. The dialog itself is
 * passed as owner of the message boxes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import javax.swing.JDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.PrzenumerowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.PrzywrocenieNumeracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikPrzenumerowania extends JDialog 
{

  /**
   * Przenumerowanie zalacznikow
   * @param opcja String
   * @param wiersze Wiersz[]
   * @return boolean false gdy nie podano wierszy do przenumerowania
   */
  public boolean przenumeruj(String opcja, TabelaWynikowListaZalacznikow.Wiersz[] wiersze){
    PrzenumerowanieZalacznikow przenumerowanie = null;

    // Null rows skip the operation, and the method then returns false.
    if (wiersze!=null){
      przenumerowanie = new PrzenumerowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, opcja);
      przenumerowanie.przenumeruj();
    }

    if (przenumerowanie != null){
      // Codes other than 0 and 1 leave the switch and return true with no message.
      switch (przenumerowanie.kodZakonczenia()) {
          case 1:
              DaneGlobalne.dajKomDlg().pokaz(
                      "Przenumerowanie zostało wykonane pomyślnie", KomunikatDlg.INFORMACJA, this);
              DaneGlobalne.dajLogBld().loguj(
                      "Przenumerowanie zostało wykonane pomyślnie");
              return true;
          case 0:
              PrzywrocenieNumeracji przywrocenie = new
                      PrzywrocenieNumeracji(DaneGlobalne.ramkaAppleta,
                                            przenumerowanie.dajWierszeSort(),
                                            przenumerowanie.dajStareNumery(),
                                            przenumerowanie.dajLiczbeNowych());
              przywrocenie.przenumeruj();
              if (przywrocenie.czyUkonczone()) {
                  DaneGlobalne.dajKomDlg().pokaz(
                          "Pierwotna numeracja została przywrócona pomyślnie.",
                          KomunikatDlg.INFORMACJA, this);
              }
              // The log entry is written whether or not czyUkonczone reports completion; only the
              // message box depends on it.
              DaneGlobalne.dajLogBld().loguj(
                      "Pierwotna numeracja została przywrócona pomyślnie.");
              return true;
      }

    }else{
      return false;
    }
    return true;
  }
}
