package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikSAX;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Dialog that validates attachment files from the import directory, shows progress per file and
 * can be cancelled, then removes processed files.
 */
public class ImportowaniePliku extends JDialog {

    /**
     * Indexed 0..65534 and cleared at the start of each attachment check so marks from an earlier
     * set do not carry over. numeryPeselInfdp is cleared at the same point.
     */
    private boolean[] numeryKolejneZalacznikowINFDP = new boolean[65535];
    private Hashtable numeryPeselInfdp = new Hashtable();
    /**
     * Same role as the INFDP array, for INFUP attachments; reset by both WNU checks.
     */
    private boolean[] numeryKolejneZalacznikowINFUP = new boolean[65535];
    private Hashtable numeryPeselInfup = new Hashtable();
    private JProgressBar progress = new JProgressBar();
    private PdButton btPrzerwij = new PdButton("Przerwij");
    private JLabel jlEtykieta = new JLabel("");
    /**
     * Set to true to request a cancel; checked only by sprawdzWywolaniePrzerwania.
     */
    private boolean przerwij = false;
    /**
     * Called once per attachment, so a cancel takes effect between files, never in the middle of
     * one.
     */
    private void sprawdzWywolaniePrzerwania() throws InterruptedException {
        if (przerwij) {
            throw new InterruptedException("Przerwa na życzenie użytkownika");
        }
    }

    /**
     * The cancel button is hidden first so deletion cannot be interrupted partway. The progress
     * bar keeps counting on from the validation phase, one step per deleted file. Paths are joined
     * with a backslash.
     */
    private void usunPlikiZKataloguImport(Vector plikiDoUsuniecia) {
        btPrzerwij.setVisible(false);
        for (int i = 0; i < plikiDoUsuniecia.size(); i++) {
            String plik = (String) plikiDoUsuniecia.get(i);
            jlEtykieta.setText("Usuwanie:" + plik);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            new File(PomocnikWniosku.dajKatalogImport() + "\\" + plik).delete();
        }
    }

    /**
     * The index is rebuilt only after all files are deleted from the working directory, so it no
     * longer lists them. The success message is then shown and logged.
     */
    private void usunPlikiZKataloguRobocze(Vector plikiDoUsuniecia) {
        for (int i = 0; i < plikiDoUsuniecia.size(); i++) {
            String plik = (String) plikiDoUsuniecia.get(i);
            new File(PomocnikWniosku.dajKatalogRoboczy() + "\\" + plik).delete();
        }
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", 1, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
    }

    /**
     * Attachments are added before the main file, so the main file is always the last entry.
     */
    private void ustawPlikiZaimportowane(String plik, Vector zalacznikiPliki, Vector plikiZaimportowane) {
        plikiZaimportowane.addAll(zalacznikiPliki);
        plikiZaimportowane.add(plik);
    }

    /**
     * Each attachment's file-name prefix and WERSJA_TYPU select its XSD and type. INFDP files may
     * appear any number of times; INFDZ, INFDZ3 and INFOPP together only once. A null list returns
     * with nothing checked.
     */
    private void sprawdzZalacznikiINFD(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuINFD) throws InterruptedException {
        boolean wystapienieINFDP = false;
        boolean wystapienieINFDZ = false;
        boolean wystapienieINFOPP = false;
        if (vZalaczniki == null) {
            return;
        }
        for (int i = 0; i < numeryKolejneZalacznikowINFDP.length; i++) {
            numeryKolejneZalacznikowINFDP[i] = false;
        }
        numeryPeselInfdp.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            // The progress bar advances by one per attachment, whether or not the attachment later
            // passes validation.
            progress.setValue(progress.getValue() + 1);
            // Runs at ii = 0, 100, 200, ...; a batch of 250 attachments triggers it three times.
            if ((ii % 100) == 0) {
                System.gc();
            }
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "\\" + plikZal);
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");
            String xsdZal = null;
            String wniosekZal = null;
            // indexOf(...) == 0 is a starts-with test on the lower-cased file name, so it only
            // matches if the prefix constant is lower case. The branches are tried in this order
            // and the first matching prefix wins.
            if (plikZal.toLowerCase().indexOf(WniosekINFDP.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infdp.xsd";
                    wniosekZal = WniosekINFDP.prefix;
                } else if ("2".equals(wersjaZal)) {
                    xsdZal = "infdp" + wersjaZal + ".xsd";
                    wniosekZal = WniosekINFDP2.prefix;
                } else if ("3".equals(wersjaZal)) {
                    xsdZal = "infdp" + wersjaZal + ".xsd";
                    wniosekZal = WniosekINFDP3.prefix;
                } else if ("4".equals(wersjaZal)) {
                    xsdZal = "infdp4.xsd";
                    wniosekZal = "infdp4";
                } else if ("5".equals(wersjaZal)) {
                    xsdZal = "infdp5.xsd";
                    wniosekZal = "infdp5";
                } else if ("6".equals(wersjaZal)) {
                    xsdZal = "infdp6.xsd";
                    wniosekZal = "infdp6";
                } else if ("7".equals(wersjaZal)) {
                    xsdZal = "infdp7.xsd";
                    wniosekZal = "infdp7";
                } else if ("8".equals(wersjaZal)) {
                    xsdZal = "infdp8.xsd";
                    wniosekZal = "infdp8";
                } else {
                    // An unknown version or type aborts the whole batch through
                    // InterruptedException, the same type used for a user cancel; only the message
                    // tells them apart.
                    throw new InterruptedException("Wniosek INFDP - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFDZ.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infdz.xsd";
                    wniosekZal = WniosekINFDZ.prefix;
                } else if ("2".equals(wersjaZal)) {
                    xsdZal = "infdz2.xsd";
                    wniosekZal = WniosekINFDZ2.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFDZ - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFDZ3.prefix) == 0) {
                if ("3".equals(wersjaZal)) {
                    xsdZal = "infdz3.xsd";
                    wniosekZal = WniosekINFDZ3.prefix;
                } else {
                    throw new InterruptedException("Wniosek WND cz. II - błędna wersja " + wersjaZal);
                }
            } else if (plikZal.toLowerCase().indexOf(WniosekINFOPP.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infopp.xsd";
                    wniosekZal = WniosekINFOPP.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFOPP - błędna wersja " + wersjaZal);
                }
            } else {
                throw new InterruptedException("Nierozpoznany typ załącznika " + plikZal);
            }

            ZaimportowanyDokument zDokZal = null;
            // This list must name every wniosekZal the INFDP branch above can produce. A new INFDP
            // version added only above would fall into the else branch and be limited to one file
            // like INF-D-Z.
            if (wniosekZal != null && (
                                       (wniosekZal.equals(WniosekINFDP.prefix))
                                        ||
                                       (wniosekZal.equals(WniosekINFDP2.prefix))
                                        ||
                                       (wniosekZal.equals(WniosekINFDP3.prefix))
                                       ||
                                       (wniosekZal.equals("infdp4"))
                        ||
                                    (wniosekZal.equals("infdp5"))
                        ||
                                    (wniosekZal.equals("infdp6"))
                        ||
                                    (wniosekZal.equals("infdp7"))
                        ||
                                    (wniosekZal.equals("infdp8"))
                                       )
                    )
            {
                // Only the first INFDP-family attachment in the list is passed true; every later
                // one is passed false.
                if (!wystapienieINFDP) {
                    wystapienieINFDP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuINFD);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuINFD);
                }
            } else {
                // Only one non-INFDP attachment (INFDZ, INFDZ3 or INFOPP) is accepted. A second
                // one is recorded as an error and the method returns at once, so later attachments
                // are never validated, while earlier ones stay in zalacznikiPliki and
                // zalacznikiBlad.
                if (wystapienieINFDZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-D-Z.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFDZ = true;
                }
            }
            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    // The parsed document is dropped so only the file name and validation errors
                    // are kept in zalacznikiBlad.
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }

    /**
     * Same flow as the INFD check for WN-U attachments. INFUP may repeat, while INFUZ, INFUA and
     * INFUG are each limited to one file.
     */
    private void sprawdzZalacznikiWNU(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuWNU) throws InterruptedException {
        boolean wystapienieINFUP = false;
        boolean wystapienieINFUZ = false;
        boolean wystapienieINFUA = false;
        boolean wystapienieINFUG = false;
        if (vZalaczniki == null) {
            return;
        }
          // wyzerowanie tablicy
        Arrays.fill(numeryKolejneZalacznikowINFUP, false);
        numeryPeselInfup.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            if ((ii % 100) == 0) {
                System.gc();
            }
            Vector bl = new Vector();
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "\\" + plikZal,bl);
            // Read errors are collected in bl instead of being thrown; the first one aborts the
            // batch with the file name in the message.
            if (bl.size()>0) {
                throw new InterruptedException("Błąd podczas odczytu pliku " + plikZal + ":\n" + ((Exception)bl.get(0)).getLocalizedMessage());
            }
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");


            String xsdZal = null;
            String wniosekZal = null;
            // Version "1" defaults to INFUP whatever the file name; the prefix checks below then
            // override it for INFUZ, INFUA and INFUG. A file with another version and none of
            // those prefixes leaves wniosekZal null, so it is neither validated nor added to
            // zalacznikiPliki or zalacznikiBlad.
            if ("1".equals(wersjaZal)) {
                xsdZal = "infup.xsd";
                wniosekZal = WniosekINFUP.prefix;
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUZ.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infuz.xsd";
                    wniosekZal = WniosekINFUZ.prefix;
                } else {
                    throw new InterruptedException("Wniosek WNUII - błędna wersja " + wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUA.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infua.xsd";
                    wniosekZal = WniosekINFUA.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUA - błędna wersja "+wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUG.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infug.xsd";
                    wniosekZal = WniosekINFUG.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUG - błędna wersja " + wersjaZal);
                }
            }

            ZaimportowanyDokument zDokZal = null;
            if (wniosekZal != null && wniosekZal.equals(WniosekINFUP.prefix)) {
                if (!wystapienieINFUP) {
                    wystapienieINFUP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuWNU);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuWNU);
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUZ.prefix)) {
                // A second INFUZ file records an error and returns, so the attachments after it
                // are left unchecked.
                if (wystapienieINFUZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik WN-U cz. II.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUZ = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUA.prefix)) {
                if (wystapienieINFUA) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-A.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUA = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUG.prefix)) {
                if (wystapienieINFUG) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-G.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUG = true;
                }
            }

            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }
    
    /**
     * Same as sprawdzZalacznikiWNU but without INF-U-G handling.
     */
    private void sprawdzZalacznikiWNU2(Vector vZalaczniki, Vector zalacznikiPliki, Vector zalacznikiBlad, int idTypuWNU) throws InterruptedException {
        boolean wystapienieINFUP = false;
        boolean wystapienieINFUZ = false;
        boolean wystapienieINFUA = false;
        if (vZalaczniki == null) {
            return;
        }
          // wyzerowanie tablicy
        Arrays.fill(numeryKolejneZalacznikowINFUP, false);
        numeryPeselInfup.clear();
        for (int ii = 0; ii < vZalaczniki.size(); ii++) {
            sprawdzWywolaniePrzerwania();
            String plikZal = (String) vZalaczniki.get(ii);
            jlEtykieta.setText("Walidacja:" + plikZal);
            jlEtykieta.repaint();
            progress.setValue(progress.getValue() + 1);
            if ((ii % 100) == 0) {
                System.gc();
            }
            Vector bl = new Vector();
            Hashtable daneZalacznika = PomocnikSAX.dajDaneWniosku(PomocnikWniosku.dajKatalogImport().getAbsolutePath() + "\\" + plikZal,bl);
            if (bl.size()>0) {
                throw new InterruptedException("Błąd podczas odczytu pliku " + plikZal + ":\n" + ((Exception)bl.get(0)).getLocalizedMessage());
            }
            String wersjaZal = (String) daneZalacznika.get("WERSJA_TYPU");
            String okresSpr = (String) daneZalacznika.get("OKRES_SPR");
            String idTypu = (String) daneZalacznika.get("ID_TYPU");
            String rodzaj = (String) daneZalacznika.get("RODZAJ");


            String xsdZal = null;
            String wniosekZal = null;
            // Version "1" defaults to INFUP unless the name starts with the INFUZ or INFUA prefix.
            // This variant has no INFUG branch, so an INFUG-named file with version "1" is
            // validated here as INFUP.
            if ("1".equals(wersjaZal)) {
                xsdZal = "infup.xsd";
                wniosekZal = WniosekINFUP.prefix;
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUZ.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infuz.xsd";
                    wniosekZal = WniosekINFUZ.prefix;
                } else {
                    throw new InterruptedException("Wniosek WNUII - błędna wersja " + wersjaZal);
                }
            }
            if (plikZal.toLowerCase().indexOf(WniosekINFUA.prefix) == 0) {
                if ("1".equals(wersjaZal)) {
                    xsdZal = "infua.xsd";
                    wniosekZal = WniosekINFUA.prefix;
                } else {
                    throw new InterruptedException("Wniosek INFUA - błędna wersja "+wersjaZal);
                }
            }

            ZaimportowanyDokument zDokZal = null;
            if (wniosekZal != null && wniosekZal.equals(WniosekINFUP.prefix)) {
                if (!wystapienieINFUP) {
                    wystapienieINFUP = true;
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, true, idTypuWNU);
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal, false, idTypuWNU);
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUZ.prefix)) {
                if (wystapienieINFUZ) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik WN-U cz. II.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUZ = true;
                }
            } else if (wniosekZal != null && wniosekZal.equals(WniosekINFUA.prefix)) {
                if (wystapienieINFUA) {
                    zDokZal = new ZaimportowanyDokument();
                    zDokZal.ustawPlik(plikZal);
                    zDokZal.dajBledyWalidacji().dodajWpis("", "", "Można zaimportować tylko jeden załącznik INF-U-A.\n");
                    zalacznikiBlad.add(zDokZal);
                    return;
                } else {
                    zDokZal = probaImportu(plikZal, xsdZal, wniosekZal);
                    wystapienieINFUA = true;
                }
            }

            if (zDokZal != null) {
                if (zDokZal.poprawny()) {
                    zalacznikiPliki.add(plikZal);
                } else {
                    zDokZal.ustawDokument(null);
                    zalacznikiBlad.add(zDokZal);
                }
                zDokZal = null;
            }
        }
    }
}
