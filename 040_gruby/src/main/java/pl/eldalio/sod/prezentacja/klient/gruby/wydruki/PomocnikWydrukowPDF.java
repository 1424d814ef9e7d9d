/*
 * Static helpers for PDF printouts. Both single-argument entry points pass the document id to the
 * two-argument overload, with aTylkoJeden set to true or false. ustawKonfiguracjeFOP points a
 * caller-supplied FopFactory at the fop.xconf file and the fonts directory under
 * DaneGlobalne.BASE_DIR.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.fop.apps.FopFactory;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWydrukowPDF {

    public static void przygotowanieWydrukuPDF(String aIdDokumentu) {
        przygotowanieWydrukowPDF(aIdDokumentu, true);
    }

    public static void przygotowanieWydrukowPDF(String aIdDokumentu) {
        przygotowanieWydrukowPDF(aIdDokumentu, false);
    }

    public static void przygotowanieWydrukowPDF(String aIdDokumentu, boolean aTylkoJeden) {
    }

    /**
     * Funkcja ustawia konfigurację FOP
     *
     * @param fopFactory
     */
    public static void ustawKonfiguracjeFOP(FopFactory fopFactory) {
        try {
            // The config file is loaded first, so if it throws, the font base URL is never set and
            // the failure goes to the generic handler below.
            fopFactory.setUserConfig(new File(DaneGlobalne.BASE_DIR + "fop.xconf"));
            // The fonts directory is turned into a file URL string via its URI; a malformed URL is
            // logged with its own message.
            fopFactory.getFontManager().setFontBaseURL(new File(DaneGlobalne.BASE_DIR + "fonts/")
                    .toURI().toURL().toString());
        } catch (MalformedURLException ex) {
            DaneGlobalne.dajLogBld().dodajBlad("Generowanie wydruków - brak katalogu czcionek", 1, ex);
        } catch (Exception ex) {
            DaneGlobalne.dajLogBld().dodajBlad("Generowanie wydruków - błąd wczytania konfiguracji", 1, ex);
        }
    }
}
