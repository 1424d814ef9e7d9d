/*
 * Runs a connection test inside a progress dialog and shows the results as a text report. The
 * constructor starts the worker thread. wykonajPrace hands off to testuj, which tries each of the
 * three configured addresses with each of GET, POST and HEAD and counts one progress step per
 * attempt. It then appends the Java plug-in proxy system properties and opens an operation report
 * with all the collected text. The inherited przerwij flag is checked before each address and each
 * method. An interrupted run shows a message and skips the report.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class TestPolaczenia extends AbsProgressDialog {
    /**
     * Static, so all instances share it; each address overwrites it just before the inner loop of
     * requests uses it.
     */
    private static URL url;

    /**
     * Lista serwerów (adresów) na które sprawdza się połączenie
     */
    private String[] adresy = {
        DaneGlobalne.parametryKonf.dajParametr("adresURL") + "/wersja.txt",
        DaneGlobalne.parametryKonf.dajParametr("serwer"),
        DaneGlobalne.parametryKonf.dajParametr("adresURL").replace("/_gruby/", "")
    };

    /**
     * Lista metod sprawdzana dla poączeń
     */
    private String[] metody = {"GET", "POST", "HEAD"};

    public TestPolaczenia(Frame owner) {
        super(owner);
        uruchomWatek();
    }

    /**
     * Sprawdza połączenie z każdym adresem każdą z metod, dopisuje ustawienia
     * proxy i pokazuje raport z wynikami.
     */
    private void testuj() {
        // Collects the whole report; it is shown only at the end and only if the run was not
        // interrupted.
        StringBuffer sb = new StringBuffer();
        try {
            for (int i = 0; i < adresy.length; i++) {
                // Checked before each address; on interruption the user gets an information
                // message, the event is logged, and the flag at the end then suppresses the
                // report.
                if (przerwij) {
                    DaneGlobalne.dajKomDlg().pokaz("Przerwa na życzenie użytkownika", KomunikatDlg.INFORMACJA, ja);
                    DaneGlobalne.dajLogBld().loguj("Przerwa na życzenie użytkownika");
                    break;
                }
                sb.append("Próba połączenia z adresem: " + adresy[i] + "\n");
                jlOpis.setText("Trwa sprawdzanie połączenia z serwerem PFRON...");
                // Built outside the inner try, so a malformed address is caught at the outer
                // catch, which logs it and stops testing the remaining addresses without showing
                // any report.
                url = new URL(adresy[i]);
                for (int j = 0; j < metody.length; j++) {
                    try {
                        // This break leaves only the method loop; the check at the top of the
                        // address loop then shows the interruption message.
                        if (przerwij) {
                            break;
                        }

                        HttpURLConnection connection = Komunikacja.getHttpConnection(url);
                        connection.setRequestMethod(metody[j]);
                        sb.append("\t" + metody[j]);
                        // The request is sent here. Any HTTP or I/O failure jumps to the catch
                        // below, gets recorded as an error line for this method, and testing moves
                        // on to the next method.
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        byte[] buffer2 = new byte[1024];
                        // Reads the body in 1024-byte chunks until read returns -1, only so the
                        // total byte count can be reported; the data itself is discarded.
                        while (true) {
                            int c = is.read(buffer2);
                            if (c == -1) {
                                break;
                            }
                            bas.write(buffer2, 0, c);
                        }
                        sb.append("\tPobrano dane z serwera: "
                                  + adresy[i]
                                  + ", bajtów: "
                                  + bas.toByteArray().length
                                  + "\n");
                        connection.disconnect();
                    } catch (Exception e) {
                        sb.append("\tBłąd: " + e.getMessage() + "\n");
                    } finally {
                        // Runs for failed attempts too, so an uninterrupted run advances the bar
                        // exactly to the maximum set in inicjalizacjaProgressa.
                        progress.setValue(progress.getValue() + 1);
                    }
                }
            }
            // Wypisz parametry przegladarki i ustawienia proxy:
            sb.append("\nPARAMETRY PRZEGLĄDARKI I USTAWIENIA PROXY...");
            sb.append("\n------------------------------------------------------------------------------");
            // Each label starts with a newline, so every property lands on its own line of the
            // report.
            sb.append(printProperty("javaplugin.proxy.usebrowsersettings", " \nWykorzystaj ustawienia proxy przeglądarki"));
            sb.append(printProperty("javaplugin.proxy.config.list", "  \nLista adresów proxy(1)"));
            sb.append(printProperty("javaplugin.proxy.settings", "   \nLista adresów proxy(2)"));
            sb.append(printProperty("javaplugin.proxy.config.bypass", "   \nNie używaj proxy dla następujących adresów"));
            sb.append(printProperty("javaplugin.proxy.auto.url", "   \nSkrypt konfiguracyjny serwera proxy"));
            sb.append("\n------------------------------------------------------------------------------");

            // An interrupted run has already informed the user, so no partial report is opened.
            if (!przerwij) {
                IRaportOperacji raport = DaneGlobalne.dajRaportOperacji(this, "Test połączenia");
                raport.ustawTekst("Test połączenia\n\n" + sb.toString());
                raport.pokaz();
            }
        } catch (MalformedURLException e) {
            DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
        }
    }

    protected String dajTytul() {
        return "Testowanie połączenia";
    }

    protected void inicjalizacjaProgressa() {
        progress.setMinimum(0);
        progress.setValue(0);
        // One step per address and method pair: 3 × 3 = 9.
        progress.setMaximum(metody.length * adresy.length);
    }

    protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException {
        testuj();
    }

    /**
     * Nothing to undo: the test writes nothing except the report.
     */
    protected void wyczyscPoPrzerwaniu() {
    }

    /**
     * Returns "label: value", or just "label: " when the property is unset or reading it throws,
     * for example a SecurityException.
     */
    public String printProperty(String prop, String label) {
        try {
            if (System.getProperty(prop) == null) {
                return label + ": ";
            } else {
                return label + ": " + System.getProperty(prop);
            }
        } catch (Exception e) {
            return label + ": ";
        }
    }
}
