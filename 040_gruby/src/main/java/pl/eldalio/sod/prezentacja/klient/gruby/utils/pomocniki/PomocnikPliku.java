/*
 * Finds files of one application class in the working, sent or import directories and passes each
 * match to the subclass through akceptujPlik and dodajWpis. Each public search first stores the
 * KlasaWniosku for dajKlaseWniosku, then reads the public static fields prefix and LICZBA_CZLONOW,
 * or LICZBA_CZLONOW_IMPORT, from its class by reflection. Matches are reported only through
 * dodajWpis; the array that File.list returns is discarded, and any exception is logged and
 * swallowed.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public abstract class PomocnikPliku
{
  /**
   * ROBOCZE_WYSLANE scans both the working and sent directories; znajdzPliki(KlasaWniosku, int)
   * has no branch for KATALOG_IMPORT, which znajdzPlikiImport handles instead.
   */
  public static final int KATALOG_ROBOCZE = 0;
  public static final int KATALOG_WYSLANE = 1;
  public static final int KATALOG_IMPORT = 2;
  public static final int ROBOCZE_WYSLANE = 3;
  private KlasaWniosku klasa;

  public PomocnikPliku()
  {
  }

  private void znajdzPliki(File katalog, final String prefix,
                           final int liczbaCzlonow)
  {
    katalog.list(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name)
      {
        // A name split on underscores must have exactly liczbaCzlonow tokens, the first equal to
        // prefix after lowercasing and the second taken as the id: with prefix "abc" and 3 tokens,
        // "ABC_123_x.xml" yields id "123"; consecutive underscores count as one separator.
        StringTokenizer st = new StringTokenizer(name, "_");
        String idWniosku = null;
        if (st.countTokens() != liczbaCzlonow) return false;
        if (!prefix.equals(st.nextToken().toLowerCase())) return false;
        idWniosku = st.nextToken();
        if (!akceptujPlik(name)) return false;
        // Accepted names are delivered through this side effect, once per matching entry.
        dodajWpis(name, idWniosku);
        return true;
      }
    });
  }

  public abstract boolean akceptujPlik(String nazwa);

  public abstract void dodajWpis(String nazwa, String idWniosku);

  protected KlasaWniosku dajKlaseWniosku()
  {
    return klasa;
  }

  /**
   *
   * @param wniosek KlasaWniosku
   * @param katalog int
   */
  public void znajdzPliki(KlasaWniosku wniosek, int katalog)
  {
    klasa = wniosek;
    try {
      // getField finds only public fields and get(null) needs them to be static; a missing field
      // or wrong type throws and ends up in the log below.
      String prefix = (String) wniosek.dajKlase().getField("prefix").get(null);
      int liczbaCzlonow = ((Integer) wniosek.dajKlase().getField(
          "LICZBA_CZLONOW").get(null)).intValue();
      if (katalog == KATALOG_ROBOCZE || katalog == ROBOCZE_WYSLANE) {
        znajdzPliki(PomocnikWniosku.dajKatalogRoboczy(), prefix, liczbaCzlonow);
      }
      if (katalog == KATALOG_WYSLANE || katalog == ROBOCZE_WYSLANE) {
        File[] wyslane = PomocnikWniosku.dajKatalogWyslane().listFiles();
        // Each entry of the sent directory is scanned as its own directory, one level deep.
        for (int i = 0; i < wyslane.length; i++) {
          znajdzPliki(wyslane[i], prefix, liczbaCzlonow);
        }
      }
    }
    catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("znajdzPliki()", 1, e);
    }
  }

  /**
   * Wyszukuje pliki wniosku w podkatalogu katalogu wyslanych odpowiadajacym
   * podanemu okresowi
   * @param wniosek KlasaWniosku
   * @param okres String
   */
  public void znajdzPlikiWyslane(KlasaWniosku wniosek, String okres)
  {
    klasa = wniosek;
    try {
      String prefix = (String) wniosek.dajKlase().getField("prefix").get(null);
      int liczbaCzlonow = ((Integer) wniosek.dajKlase().getField(
          "LICZBA_CZLONOW").get(null)).intValue();

      File[] wyslane = PomocnikWniosku.dajKatalogWyslane().listFiles();
      for (int i = 0; i < wyslane.length; i++){
        // The path is built with the platform file separator.
        if (wyslane[i].getAbsolutePath().equals(PomocnikWniosku.dajKatalogWyslane().getAbsolutePath()+File.separator+ okres)){
          znajdzPliki(wyslane[i], prefix, liczbaCzlonow);
        }
      }
    }
    catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("znajdzPliki()", 1, e);
    }


  }

  public void znajdzPlikiImport(KlasaWniosku wniosek)
  {
    klasa = wniosek;
    try {
      String prefix = (String) wniosek.dajKlase().getField("prefix").get(null);
      // Import files are matched with their own token count.
      int liczbaCzlonow = ((Integer) wniosek.dajKlase().getField(
          "LICZBA_CZLONOW_IMPORT").get(null)).intValue();

      znajdzPliki(PomocnikWniosku.dajKatalogImport(), prefix, liczbaCzlonow);
    }
    catch (Exception e) {
      DaneGlobalne.dajLogBld().dodajBlad("znajdzPliki()", 1, e);
    }

  }
}
