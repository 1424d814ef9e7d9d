/*
 * Shows the INF-D or WN-D attachments of a document as a preview list, with three buttons that act
 * on the row selected in the inherited table. Szczegóły first pushes the current screen onto the
 * global screen stack. It then builds an attachment view that matches the row type and hands
 * control to it through podglad(). On a file read error, bladOdczytuPliku pops that stack entry
 * again and reports the error. The two print buttons pass the row's document id to the print
 * helper. dajInfo picks the screen title from the type number given to the constructor.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokWidokZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Ekran podgladu listy załączników INF-D
 */

public class KgDokWidokPodgladListaZalacznikowInfD extends AbsKgDokWidokPodgladListaZalacznikowInfD
{
    private final PdButton btSzczegoly = new PdButton("Szczegóły");
    private final PdButton btDrukuj = new PdButton("Drukuj");
    private final PdButton btDrukujPlik = new PdButton("Drukuj do pliku");
    private static final String strInfoInfd = "PODGLĄD ZAŁĄCZNIKÓW INF-D";
    private static final String strInfoWnd = "PODGLĄD ZAŁĄCZNIKÓW WN-D";

    /**
     * Type number of the parent request; only dajInfo reads it, to choose the title.
     */
    private int idTypu = 0;

    /**
     * Sets up the three buttons and their listeners, then enables the shared Back button in the
     * global button panel.
     */
    public KgDokWidokPodgladListaZalacznikowInfD(int idTypu)
    {
        this.idTypu = idTypu;
        // Dodaj przyciski
        (new PomocnikEkranu()).dodajPrzyciski(this, 110, 250, 370 + DL, 120, 35, new PdButton[] { btSzczegoly, btDrukuj, btDrukujPlik });
        // Akcja dla przycisku szczegóły
        btSzczegoly.addActionListener(new ActionListener()
        {

            // Does nothing when no row is selected; otherwise the screen is pushed before the view
            // is built, so every error path must undo or account for that push.
            public void actionPerformed(ActionEvent e)
            {
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (null == wiersz) return;
                // Zapamiętaj stan; uruchom ekran szcegółów dla odpowiedniego typu
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                AbsZalacznik az = null;
                try
                {
                    // INF-D-P is the only type whose file is parsed here, because its view needs
                    // the reporting-period attribute read from the XML; the other types get only
                    // the file path and version.
                    if ("INF-D-P".equals(wiersz.typ))
                    {
                        // A missing file throws FileNotFoundException, which leads to
                        // bladOdczytuPliku and pops the pushed screen.
                        FileInputStream fis = new FileInputStream(wiersz.plik);
                        DOMParser dp = new DOMParser();
                        // Wyłącz wczytywanie zewnętrznych encji i DTD
                        dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        // Malformed XML raises SAXException, which is handled the same way as a
                        // missing file.
                        dp.parse(new InputSource(fis));
                        Document doc = dp.getDocument();
                        // The version column is stored as text and is converted to int for each
                        // view constructor.
                        az = new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku),
                                                      PomocnikDOM.dajWartosc(doc,
                                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
                    } else if ("INF-D-Z".equals(wiersz.typ))
                    {
                        az = new KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    else if ("WND-II".equals(wiersz.typ))
                    {
                        az = new pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }                    else if ("INF-OPP".equals(wiersz.typ))
                    {
                        // The same literal "S" and a null fourth argument are passed to both the
                        // OPP and OPR views.
                        az = new KgDokWidokZalacznikOPP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), "S", null);
                    }
                    else if ("INF-OPR".equals(wiersz.typ))
                    {
                        az = new KgDokWidokZalacznikOPR(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), "S", null);
                    }

                } catch (ENiewaznyIndeks eNiewaznyIndeks)
                {
                    // An invalid index cancels the current event handling and forces a rebuild of
                    // the index, without showing an error dialog.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                } catch (FileNotFoundException eBrakPliku)
                {
                    bladOdczytuPliku(eBrakPliku);
                    return;
                } catch (SAXException eSax)
                {
                    bladOdczytuPliku(eSax);
                    return;
                } catch (IOException eIo)
                {
                    bladOdczytuPliku(eIo);
                    return;
                }

                // az stays null for an unknown type; in that case the button does nothing.
                if (null == az)
                    // Bład odczytu pliku
                    return;

                // Przekaż kontrolę obsługi do wskazanego ekranu
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // Called only after the event handler has been initialised, so the new screen
                // takes over event handling.
                az.podglad();
            }
        });
        // Akcja dla przycisku Drukuj
        btDrukuj.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (null == wiersz) return;

                // Prints the selected document; the true flag is the only difference from the
                // Drukuj do pliku button, which passes false.
                PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);
            }
        });
        // Akcja dla przycisku Drukuj do pliku
        btDrukujPlik.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (null == wiersz) return;

                // Same as Drukuj, but passes false to the print helper.
                PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, false);
            }
        });
        // Dodaj przycisk <<Powrót>>
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
    }

    /**
     * Registers a page state with the client container, so that this list can be rebuilt later
     * from the parent id and PESEL captured here.
     */
    private void dodajStrone()
    {
        // Dodaj do stosu implementację metod dla tego ekranu
        DaneGlobalne.cc.dodajStrone(new IStanEkranu()
        {

            public String idStrony()
            {
                return dajInfo();
            }

            // These initialisers run when the anonymous object is created inside dodajStrone, so
            // the values are fixed at registration time, not at restore time.
            final String idDokNad = pozyskajParametry();
            String pesel = peselPracownika.getText();

            // Rebuilds the attachment list screen: the type number is derived from the current
            // input parameter, while the captured parent id is handed on as the new screen's
            // input.
            public void odtworzEkran()
            {
                // Utwórz ekran; przypisz mu parametry wejściowe; dodaj go do komponentu ClientContainer; zainicjalizuj klasę m. obsługi zdarzeń
                KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(3,
                                                                                          PomocnikWniosku.dajNumerTypu(pozyskajParametry()),
                                                                                          null);
                lista.ustawParametryWejsciowe(new IParametry()
                {

                    public Object dajParametry()
                    {
                        return idDokNad;
                    }
                });
                // The screen is added to the container before the event handler is initialised and
                // before the search runs, so the search works on an installed screen.
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();

                // Ustaw pesel pracownika
                lista.peselPracownika.setText(pesel);

                // Znajdź wnioski
                lista.znajdzWnioski(0);
            }

            // This page never blocks navigation.
            public boolean walidacja()
            {
                return true;
            }
        });
    }

    /**
     * Undoes the stack push made by the Szczegóły handler, then shows an error dialog and logs the
     * exception with code 0.
     */
    private void bladOdczytuPliku(Exception e)
    {
        DaneGlobalne.stos.pop();
        DaneGlobalne.dajKomDlg().pokaz("Błąd odczytu pliku załącznika", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().dodajBlad("Błąd odczytu pliku załącznika", 0, e);
    }

    /**
     * Returns the parent document id, or null when there are no input parameters or the value is
     * not a String.
     */
    private String pozyskajParametry()
    {
        String par_wejsciowe = null;
        IParametry par = dajParametryWejsciowe();
        if (null == par) return null;
        Object o_par = par.dajParametry();
        if (null != o_par && o_par instanceof String)
            par_wejsciowe = (String)o_par;
        return par_wejsciowe;
    }

    /**
     * For example, a type number equal to the INF-D request or INF-D correction type gives the
     * INF-D title; the matching WN-D numbers give the WN-D title; any other number gives the
     * generic title.
     */
    public String dajInfo()
    {
        if (idTypu == WniosekINFD.dajTypWniosku() || idTypu == WniosekINFD.dajTypKorekty())
            return strInfoInfd;

        if (idTypu == WniosekWND.dajTypWniosku() || idTypu == WniosekWND.dajTypKorekty())
            return strInfoWnd;

        return "PODGLĄD ZAŁĄCZNIKÓW";
    }
}
