package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.File;
import java.util.Hashtable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Kasuje załączniki do indeksu w FDP
 */

public class KasowanieZalacznikowINFDP extends AbsProgressDialog
{
/**
 * załączniki do usunięcia
 */
 private Hashtable zalacznikiDoUsuniecia = null;

/**
 * Set only after every file has been processed, so it stays false if the work throws before the
 * loop finishes.
 */
private boolean ok = false;

/**
 * Konstruktor
 * @param owner strona z oknem dialogowym
 * @param zalaczniki załączniki do usunięcia. W polu PLIK lista plików do usunięcia, w polu ID lista identyfikatorów w indeksie plików do usunięcia
 */
public KasowanieZalacznikowINFDP( Frame owner, Hashtable zalaczniki )
 {
   // The abort button is hidden because wyczyscPoPrzerwaniu does nothing, so there is no way to
   // undo files already deleted.
   super( owner );
   widocznoscBtPrzerwij(false);
   // Must be assigned before uruchomWatek, since the worker and inicjalizacjaProgressa read this
   // table.
   zalacznikiDoUsuniecia = zalaczniki;
   uruchomWatek();
 }

/**
 * Metoda dostarczająca tytuł okna dialogowego
 * @return tytuł
 */
protected String dajTytul()
 {
   return "Usuwanie pliku";
 }

/**
 * inicjalizacja progressa
 */

protected void inicjalizacjaProgressa()
 {
   progress.setMinimum(0);
   progress.setValue(0);
   String s[] = (String [])zalacznikiDoUsuniecia.get("PLIK");

   // One progress step per file, so a table with no "PLIK" array throws here.
   progress.setMaximum(s.length);
 }

/**
 * wykonywanie pracy
 * @throws ENiewaznyIndeks
 * @throws InterruptedException
 */

protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
 {
   Hashtable wyn = zalacznikiDoUsuniecia;

   String s[] = (String[])wyn.get("PLIK");
   // Paired with the file paths by index, so "ID" must be at least as long as "PLIK".
   String aid[] = (String[])wyn.get("ID");

   for (int i = 0; i < s.length; i++)
   {
     jlOpis.setText("Kasowanie pliku: \n" + s[i]);

     File f = new File(s[i]);
     // A failed delete is reported and logged but does not stop the loop, and its index entry is
     // kept.
     if (!f.delete())
     {
       DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku " + s[i], KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
       DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku " + s[i], 0, null);
     }
     else
     {
        // The index entry is removed only after its file is gone, so the index never loses an
        // entry whose file still exists.
        PomocnikIndeksowania.dajInstancje().usunIndeksBezSortowania(aid[i]);
     }

     progress.setValue(progress.getValue() + 1);

   }

   // True even when some deletes failed, so it reports only that the loop ran to the end.
   ok = true;
 }

/**
 * Zwraca informację czy operacja przebiegła poprawnie
 * @return true - jeżeli przebiegła
 */

public boolean jestOK()
{
  return ok;
}

/**
 * tutaj nic nie robimy dla tej operacji
 */

protected void wyczyscPoPrzerwaniu()
 {

 }
}
