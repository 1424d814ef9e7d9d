package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JDialog;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.SzablonKontrolekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLJednostkaAdministracyjna;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwota;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPlec;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoziomWyksztalcenia;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWojewodztwo;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;

/*
 * Import dialog. Fills the form controls from the values of an imported
 * INF-D-P document, loads the matching template, and checks the entered
 * values against the document.
 */
public class ImportowaniePliku extends JDialog {

    private AbsSzablonKontrolek szablonKontrolekINFDP = new SzablonKontrolekINFDP();
    /**
     * Kept across calls: a call with tworz false reuses the layout loaded by an earlier call with
     * tworz true. Unsupported version numbers leave it as it was.
     */
    private NodeList szablonDOMwINFDP = null;
    /**
     * Set only when the dictionary has an entry for the year before the reporting year. Nothing
     * shown here clears it, so a value from an earlier import survives a later lookup that finds
     * nothing.
     */
    private String wynagrodzenieMinDoWalidacjiINFDP = null;
    

    /**
     * Returns null on success, otherwise a message ending in a newline. With tworz true, controls
     * are built from the layout and added to the template. With tworz false, existing controls are
     * looked up by xpath and refilled. Template values are reset first in both cases.
     */
    private String wypelnijSzablonKontrolekINFDP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        szablonKontrolekINFDP.resetujWartosciSzablonu();

        Document doc = zdok.dajDokument();
        
        String wersjaZal = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        // idTypu must be numeric, or parseInt throws out of this method uncaught.
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);
        // Compared as text, so the document's wersjaTypu must read exactly as the number returned
        // for its type, kind and period.
        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))){
            return "Błędna wersja wniosku INF-D-P\n";
        }
        if (tworz) {
            // Version 1 takes its layout name from the caller. Versions 2 to 8 take it from the
            // matching WniosekINFDP class.
            if ("1".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
            }
            else if ("2".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP2().podajNazweSzablonu(), 0);
            }
            else if ("3".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP3().podajNazweSzablonu(), 0);
            }
            else if ("4".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP4().podajNazweSzablonu(), 0);
            }
            else if ("5".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP5().podajNazweSzablonu(), 0);
            }
            else if ("6".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP6().podajNazweSzablonu(), 0);
            }
            else if ("7".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP7().podajNazweSzablonu(), 0);
            }
            else if ("8".equals(wersjaZal)) {
                szablonDOMwINFDP = PomocnikZasobow.dajUkladWniosku(new WniosekINFDP8().podajNazweSzablonu(), 0);
            }


        }
        NodeList nlStrony = szablonDOMwINFDP;
        // Covers a first call with an unsupported version, and a call with tworz false made before
        // any layout was loaded.
        if (nlStrony == null) {
            return "Błąd podczas wczytywaniu wniosku INF-D-P, proszę sprawdzić czy wersja importowanych załączników INF-D-P jest poprawna\n";
        } else {
            int ileStron = nlStrony.getLength();
            for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
                Node nPanel = nlStrony.item(nrPanela);
                NodeList nlSekcje = nPanel.getChildNodes();
                for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                    Node nSekcja = nlSekcje.item(nrSekcji);
                    // Whitespace text between sections is skipped. Nodes without attributes,
                    // meaning non-element nodes, are skipped at the attribute check.
                    if (nSekcja.getNodeType() != Node.TEXT_NODE) {
                        NodeList nlKontrolkiPanela = nSekcja.getChildNodes();

                        for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela.getLength(); nrKontrolki++) {
                            Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
                            NamedNodeMap atrybuty = nKontrolka.getAttributes();
                            if (atrybuty != null) {
                                IWalidacja wal = null;
                                IWartoscPola war = null;
                                Object oKontrolka = null;

                                if (tworz) {
                                    try {
                                        // The element name of a layout node must be a class name
                                        // in the kontrolki package that has a public no-argument
                                        // constructor. Any failure skips the node and records
                                        // "Brak kontrolki".
                                        oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();

                                        if (oKontrolka instanceof IWalidacja
                                                && oKontrolka instanceof IWartoscPola) {
                                            String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                            if (!"".equals(xpath) && xpath != null) {
                                                wal = (IWalidacja) oKontrolka;
                                                war = (IWartoscPola) oKontrolka;
                                                if (oKontrolka instanceof IDlugoscPola) {
                                                    IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                                    int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                                    // -1 means the layout gives no length, so the
                                                    // control keeps its own.
                                                    if (dlu != -1) {
                                                        dl.ustawDlugoscPola(dlu);
                                                    }
                                                    dl = null;
                                                }
 
                                                String wartosc = PomocnikDOM.dajWartosc(doc, xpath);

                                                // A control whose value is absent from the document
                                                // is not added to the template, so the validation
                                                // below never sees it.
                                                if (wartosc == null) {
                                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                                } else {
                                                    war.ustawWartosc(wartosc);
                                                    war.ustawXPATH(xpath);

                                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                                        // The period inside the content must equal the
                                                        // header period. The minimum wage is loaded only
                                                        // when they match.
                                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");

                                                        } else {
                                                            // The dictionary is keyed by the year before the
                                                            // reporting year: a period control whose year is
                                                            // 2015 looks up the entry with id "2014". The cast
                                                            // fails if another control type is bound to this
                                                            // xpath. That exception falls outside the inner try,
                                                            // so the outer catch records it as "Brak kontrolki".
                                                            String rokOkresuSprawozdawczyDoWalidacjiINFDP = new Integer(Integer.parseInt(((CLOkresSprawozdawczy) oKontrolka).dajRok().dajWartosc()) - 1).toString();
                                                            DOMParser parser = new DOMParser();
                                                            double wersja = 0.0;
                                                            try {
                                                                // no external entities in the dictionary file
                                                                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                                                InputStream is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/minimalneWynagrodzenie.xml"));
                                                                parser.parse(new InputSource(is));
                                                                Document slownik = parser.getDocument();
                                                                NodeList nl = slownik.getElementsByTagName("wersja");
                                                                double tmp = -1.0;
                                                                Node n = null;

                                                                // Picks the "wersja" element with the highest
                                                                // nrWersji. It must be above 0.0, and on a tie the
                                                                // first one is kept. If no element qualifies, n
                                                                // stays null and the minimum wage keeps its previous
                                                                // value.
                                                                for (int i = 0; i < nl.getLength(); i++) {
                                                                    NamedNodeMap attrs = nl.item(i).getAttributes();
                                                                    Node nrWersji = attrs.getNamedItem("nrWersji");
                                                                    tmp = Double.parseDouble(nrWersji.getNodeValue());
                                                                    if (tmp > wersja) {
                                                                        wersja = tmp;
                                                                        n = nl.item(i);
                                                                    }
                                                                }

                                                                if (n != null) {
                                                                    NodeList nl2 = XPathAPI.selectNodeList(n, "pozycjaSlownika");
                                                                    for (int i = 0; i < nl2.getLength(); i++) {
                                                                        Node n2 = nl2.item(i);
                                                                        String idPozycji = PomocnikDOM.dajString(n2.getAttributes(), "id", null);
                                                                        String wartoscWyn = PomocnikDOM.dajString(n2.getAttributes(), "wartosc", null);
                                                                        // For version 7 attachments, no minimum wage is
                                                                        // taken from the dictionary.
                                                                        if (!"7".equals(wersjaZal)) {
                                                                            if (idPozycji != null) {
                                                                                if (idPozycji.equals(rokOkresuSprawozdawczyDoWalidacjiINFDP)) {
                                                                                    if (wartoscWyn != null) {
                                                                                        wynagrodzenieMinDoWalidacjiINFDP = wartoscWyn;
                                                                                    } else {
                                                                                        // An entry for the year without a wartosc attribute
                                                                                        // counts as a zero amount.
                                                                                        wynagrodzenieMinDoWalidacjiINFDP = "0,00";
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        
                                                                    }
                                                                    
                                                                }
                                                            } catch (Exception e) {
                                                                DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas ładowania słownika", 1, e);
                                                            }
                                                        }
                                                    }

                                                    // A missing "wymagane" attribute means required. Any
                                                    // value other than "T" means not required.
                                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
                                                        wal.ustawWymagane("T");
                                                    } else {
                                                        wal.ustawWymagane("N");
                                                    }
                                                    // The control and its inserted value are stored
                                                    // under the same xpath. Validation pairs them by
                                                    // that key.
                                                    szablonKontrolekINFDP.add(oKontrolka);
                                                    szablonKontrolekINFDP.dodajWartoscWstawiona(xpath, wartosc);
                                                }
                                            }
                                        }
                                    } catch (Exception e1) {
                                        zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                    }
                                } else {

                                    String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                    // A layout node with no matching control is skipped without an
                                    // error entry. The minimum wage is not reloaded in this
                                    // branch.
                                    oKontrolka = szablonKontrolekINFDP.dajKontrolke(xpath);

                                    if (oKontrolka != null
                                            && oKontrolka instanceof IWalidacja
                                            && oKontrolka instanceof IWartoscPola) {

                                        if (!"".equals(xpath) && xpath != null) {
                                            wal = (IWalidacja) oKontrolka;
                                            war = (IWartoscPola) oKontrolka;

                                            // ustawiamy ewentualne zmiany w definicji kontrolki
                                            if (oKontrolka instanceof IDlugoscPola) {
                                                IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                                int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                                if (dlu != -1) {
                                                    dl.ustawDlugoscPola(dlu);
                                                }
                                                dl = null;
                                            }
                                            String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                            if (wartosc == null) {
                                                zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            } else {
                                                war.ustawWartosc(wartosc);
                                                war.ustawXPATH(xpath);
                                                if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                                    String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                                    if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                        zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                                    }
                                                }
                                                szablonKontrolekINFDP.dodajWartoscWstawiona(xpath, wartosc);
                                                if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
                                                    wal.ustawWymagane("T");
                                                } else {
                                                    wal.ustawWymagane("N");
                                                }
                                            }
                                        }
                                    }
                                }

                                war = null;
                                wal = null;
                                nKontrolka = null;
                                atrybuty = null;
                            }
                        }
                        nSekcja = null;
                        nlKontrolkiPanela = null;
                    }
                }
                nPanel = null;
                nlSekcje = null;
            }
            doc = null;
        }
        nlStrony = null;

        return null;
    }

    /**
     * Returns true only when the error list is empty. That includes entries added while filling
     * the controls, not just the ones added here.
     */
    private boolean walidujPlikSzablonKontrolekINFDP_INFUP(ZaimportowanyDokument zdok, AbsSzablonKontrolek szablonKontrolek) {
        for (int licznikKontrolek = 0; licznikKontrolek < szablonKontrolek.size(); licznikKontrolek++) {
            Object oKontrolka = szablonKontrolek.get(licznikKontrolek);
            try {
                if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {

                    IWalidacja wal = (IWalidacja) oKontrolka;
                    IWartoscPola war = (IWartoscPola) oKontrolka;

                    String xpath = war.dajXpath();

                    if (!"".equals(xpath) && xpath != null) {
                        String wartoscWstawiona = (String) szablonKontrolek.dajWartoscWstationa(xpath);
                        String wartosc = war.dajWartosc();
                        
                        boolean sprawdzWartoscKontrolki = true;
                        Document doc = zdok.dajDokument();
                        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
                        // A reporting period not in "MM-yyyy" form throws here. Every control then
                        // gets a "Brak kontrolki" entry, because this runs once per control inside
                        // the try.
                        Date okresSpr = dateFormat.parse(okresSprawozdawczy);
                        Date okresGranicznykKwiecien = dateFormat.parse("04-2014");

                        if (!szablonKontrolek.czyKontrolkaWadliwa(xpath)) {

                            // Voivodeship, unit, sex and education controls are not checked when
                            // the document left them empty. Controls the template marks as faulty
                            // are never checked.
                            if (oKontrolka instanceof CLWojewodztwo || oKontrolka instanceof CLJednostkaAdministracyjna || oKontrolka instanceof CLPlec || oKontrolka instanceof CLPoziomWyksztalcenia) {
                                if ("".equals(wartoscWstawiona)) {
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        } else {
                            sprawdzWartoscKontrolki = false;
                        }

                        // The comparison is strict. From 05-2014 on, the wynMinimalne amount is
                        // not compared, while 04-2014 itself is still checked.
                        if (okresSpr.after(okresGranicznykKwiecien)){
                            if (oKontrolka instanceof CLKwota) {
                                if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")) {
                                    wartoscWstawiona = "";
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        }

                        if (sprawdzWartoscKontrolki) {
                            // Inserted holds the raw text from the document, and the control holds
                            // the value after ustawWartosc. A difference means the control changed
                            // the text, so it is reported as a length or format error. Only equal
                            // values go on to the required check and then the control's own
                            // validation.
                            if (!wartosc.equals(wartoscWstawiona)) {
                                zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, "Zła długość lub format pola");
                            } else {
                                if ("".equals(war.dajWartosc()) && "T".equals(wal.dajWymagane())) {
                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
                                } else if (!"".equals(war.dajWartosc()) && !wal.waliduj()) {
                                    zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
                                }
                            }
                        }
                        wartosc = null;
                        xpath = null;
                        wal = null;
                        war = null;
                    }
                }
                oKontrolka = null;
            } catch (Exception e1) {
                zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
            }
        }
        return (zdok.dajBledyWalidacji().ileWpisow() == 0);

    }

    /**
     * Same checks as the INF-D-P/INF-U-P variant, without the reporting-period rule for the
     * minimum wage.
     */
    private boolean walidujPlikSzablonKontrolekINFOPP(ZaimportowanyDokument zdok, AbsSzablonKontrolek szablonKontrolek) {
        for (int licznikKontrolek = 0; licznikKontrolek < szablonKontrolek.size(); licznikKontrolek++) {
            Object oKontrolka = szablonKontrolek.get(licznikKontrolek);
            try {
                if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {

                    IWalidacja wal = (IWalidacja) oKontrolka;
                    IWartoscPola war = (IWartoscPola) oKontrolka;

                    String xpath = war.dajXpath();

                    if (!"".equals(xpath) && xpath != null) {
                        String wartoscWstawiona = (String) szablonKontrolek.dajWartoscWstationa(xpath);
                        String wartosc = war.dajWartosc();

                        boolean sprawdzWartoscKontrolki = true;

                        if (!szablonKontrolek.czyKontrolkaWadliwa(xpath)) {

                            if (oKontrolka instanceof CLWojewodztwo || oKontrolka instanceof CLJednostkaAdministracyjna || oKontrolka instanceof CLPlec || oKontrolka instanceof CLPoziomWyksztalcenia) {
                                if ("".equals(wartoscWstawiona)) {
                                    sprawdzWartoscKontrolki = false;
                                }
                            }
                        } else {
                            sprawdzWartoscKontrolki = false;
                        }

                        if (sprawdzWartoscKontrolki) {
                            if (!wartosc.equals(wartoscWstawiona)) {
                                zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, "Zła długość lub format pola");
                            } else {
                                if ("".equals(war.dajWartosc()) && "T".equals(wal.dajWymagane())) {
                                    zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
                                } else if (!"".equals(war.dajWartosc()) && !wal.waliduj()) {
                                    zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
                                }
                            }
                        }
                        wartosc = null;
                        xpath = null;
                        wal = null;
                        war = null;
                    }
                }
                oKontrolka = null;
            } catch (Exception e1) {
                zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
            }
        }
        return (zdok.dajBledyWalidacji().ileWpisow() == 0);

    }


    
}
