package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import javax.swing.JDialog;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.SzablonKontrolekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.SzablonKontrolekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLLiczba;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;

/**
 * Import dialog that fills two control templates, one for INF-U-P and one for INF-OPP, from an
 * imported XML document. Each template and its page layout live as long as the dialog, so a pass
 * with tworz false reuses the controls built by an earlier pass with tworz true.
 */
public class ImportowaniePliku extends JDialog {
    /**
     * Created once per dialog. Each fill calls resetujWartosciSzablonu first instead of replacing
     * the object, so controls added in a create pass survive into later passes.
     */
    private AbsSzablonKontrolek szablonKontrolekINFUP = new SzablonKontrolekINFUP();
    private AbsSzablonKontrolek szablonKontrolekINFOPP = new SzablonKontrolekINFOPP();

    /**
     * Page layout cached per form type. It stays null until a create pass sees wersjaTypu "1", and
     * every later call reads this cached value.
     */
    private NodeList szablonDOMwINFUP = null;
    private NodeList szablonDOMwINFOPP = null;

    /**
     * Returns null on success, or a message ending in a newline on a fatal mismatch. Per-field
     * problems do not stop the pass; they are recorded in zdok's validation errors. With tworz
     * true it builds and adds controls; with tworz false it only refreshes controls already in the
     * template.
     */
    private String wypelnijSzablonKontrolekINFUP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        szablonKontrolekINFUP.resetujWartosciSzablonu();
        Document doc = zdok.dajDokument();

        String wersjaZal = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        // The expected version comes from the type id, kind and reporting period. If idTypu is
        // absent or not numeric, parseInt throws, and that exception is not caught here.
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);

        // The check compares text, so "01" in the document does not match version 1.
        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))) {
            return "Błędna wersja wniosku INF-U-P\n";
        }



        // The layout is loaded only when creating and the document declares version "1". Any other
        // version falls back to the cached layout, which may still be null.
        if (tworz && "1".equals(wersjaZal)) {
            szablonDOMwINFUP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
        }

        NodeList nlStrony = szablonDOMwINFUP;
        if (nlStrony == null)
            return "Błąd podczas wczytywaniu wniosku INF-U-P, proszę sprawdzić czy wersja importowanych załączników INF-U-P jest poprawna\n";


        int ileStron = nlStrony.getLength();
        // The layout is nested as pages, then sections, then controls. Only the control level
        // carries the attributes read below.
        for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
            Node nPanel = nlStrony.item(nrPanela);
            NodeList nlSekcje = nPanel.getChildNodes();
            for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                Node nSekcja = nlSekcje.item(nrSekcji);
                // Skips whitespace text between section elements. Comments and other non-element
                // nodes are not skipped here.
                if (nSekcja.getNodeType() != Node.TEXT_NODE) {
                    NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
                    for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela.getLength(); nrKontrolki++) {
                        Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
                        NamedNodeMap atrybuty = nKontrolka.getAttributes();
                        // Only element nodes return a non-null attribute map, so text and comment
                        // children at the control level are skipped.
                        if (atrybuty != null) {
                            IWalidacja wal = null;
                            IWartoscPola war = null;
                            Object oKontrolka = null;

                            if (tworz) {
                                try {
                                    // The layout element's name is taken as a class name in the
                                    // kontrolki package. An unknown name or a failed instantiation
                                    // lands in the catch below as "Brak kontrolki", with no xpath.
                                    // Classes that are not both IWalidacja and IWartoscPola are
                                    // skipped without any entry.
                                    oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
                                    if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                        String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                        // A control without an xpath has no field to bind to, so
                                        // it is left out of the template. Because the empty-string
                                        // test runs first, a null xpath never reaches the equals
                                        // call.
                                        if ("".equals(xpath) || xpath == null) continue;
                                        wal = (IWalidacja) oKontrolka;
                                        war = (IWartoscPola) oKontrolka;

                                        if (oKontrolka instanceof IDlugoscPola) {
                                            IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                            // -1 means the layout gives no "dlugosc", so the
                                            // control keeps its own default length.
                                            int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                            if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                            dl = null;
                                        }


                                        // The xpath is evaluated against the imported document,
                                        // not against the layout.
                                        String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                        // A missing attribute is logged, and the control is never
                                        // added to the template. A later pass with tworz false
                                        // will not find it under this xpath and will skip it
                                        // without a new error.
                                        if (wartosc == null) {
                                            zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            continue;
                                        }
                                        // The length is set before the value, so the comparison
                                        // below sees the value as this configured control holds
                                        // it.
                                        war.ustawWartosc(wartosc);
                                        war.ustawXPATH(xpath);
                                        // If the control does not hand back exactly the text it
                                        // was given, the field is flagged as faulty by its xpath.
                                        // It is still added and used.
                                        if (!wartosc.equals(war.dajWartosc())) {
                                            szablonKontrolekINFUP.ustawKontrolkeWadliwa(xpath);
                                        }
                                        // The reporting period in the body must equal the one in
                                        // the header. The control's value is compared with the raw
                                        // header attribute, so any change the control makes also
                                        // counts as a mismatch.
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                            String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                            if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                            }
                                        }

                                        // A missing "wymagane" counts as "T", and any value other
                                        // than "T" becomes "N".
                                        if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                            wal.ustawWymagane("T");
                                        else
                                            wal.ustawWymagane("N");

                                        szablonKontrolekINFUP.add(oKontrolka);
                                        // Records the raw text from the document, not the
                                        // control's version of it.
                                        szablonKontrolekINFUP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    }
                                } catch (Exception e1) {
                                    zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                }
                            } else {
                                String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                // Reuse mode works only for xpaths that an earlier create pass
                                // added. Everything else returns null here and is ignored.
                                oKontrolka = szablonKontrolekINFUP.dajKontrolke(xpath);
                                if (oKontrolka != null) if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                    if ("".equals(xpath) || xpath == null) continue;
                                    wal = (IWalidacja) oKontrolka;
                                    war = (IWartoscPola) oKontrolka;

                                    if (oKontrolka instanceof IDlugoscPola) {
                                        IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                        int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                        if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                        dl = null;
                                    }
                                    String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                    if (wartosc == null) {
                                        zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                        continue;
                                    }

                                    war.ustawWartosc(wartosc);
                                    war.ustawXPATH(xpath);
                                    if (!wartosc.equals(war.dajWartosc())) {
                                        szablonKontrolekINFUP.ustawKontrolkeWadliwa(xpath);
                                    }
                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                        }
                                    }

                                    // In this branch the inserted value is recorded before
                                    // "wymagane" is applied. The create branch does it after
                                    // adding the control.
                                    szablonKontrolekINFUP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                        wal.ustawWymagane("T");
                                    else
                                        wal.ustawWymagane("N");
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
        nlStrony = null;
        // null tells the caller the form was filled. Field problems are reported only through
        // zdok.
        return null;
    }

    /**
     * Same flow as the INF-U-P fill with three differences: it uses the INF-OPP template and
     * cached layout, it excludes four signer fields, and it configures decimal places on CLLiczba
     * controls.
     */
    private String wypelnijSzablonKontrolekINFOPP(ZaimportowanyDokument zdok, String wniosek, boolean tworz) {
        szablonKontrolekINFOPP.resetujWartosciSzablonu();
        Document doc = zdok.dajDokument();

        String wersjaZal = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSprawozdawczy);

        if (!wersjaZal.equals(String.valueOf(wersjaWniosku))) {
            return "Błędna wersja wniosku INF-OPP\n";
        }


        if (tworz && "1".equals(wersjaZal)) {
            szablonDOMwINFOPP = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
        }

        NodeList nlStrony = szablonDOMwINFOPP;
        if (nlStrony == null)
            return "Błąd podczas wczytywaniu wniosku INF-OPP, proszę sprawdzić czy wersja importowanych załączników INF-OPP jest poprawna\n";



        int ileStron = nlStrony.getLength();
        for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
            Node nPanel = nlStrony.item(nrPanela);
            NodeList nlSekcje = nPanel.getChildNodes();
            for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
                Node nSekcja = nlSekcje.item(nrSekcji);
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
                                    oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
                                    if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                        String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                        if ("".equals(xpath) || xpath == null) {
                                            continue;
                                        }
                                        // The phone and position fields of signers B and C are
                                        // never built into the template. As a result, the reuse
                                        // pass below cannot find them either.
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB") ||
                                                xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC")
                                                ) {
                                            continue;
                                        }
                                        wal = (IWalidacja) oKontrolka;
                                        war = (IWartoscPola) oKontrolka;

                                        if (oKontrolka instanceof IDlugoscPola) {
                                            IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                            int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                            if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                            dl = null;
                                        }


                                        String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                        if (wartosc == null) {
                                            zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                            continue;
                                        }
                                        // Digit limits are taken from the layout, with "" when an
                                        // attribute is absent. They are applied before the value
                                        // is set, so the comparison below reflects them. Reused
                                        // controls keep the limits from the create pass.
                                        if (oKontrolka instanceof CLLiczba) {
                                            ((CLLiczba) oKontrolka).ustawLiczbeMiejscPoPrzecinku(PomocnikDOM.dajString(atrybuty, "liczbaMiejscPoPrzecinku", ""));
                                            ((CLLiczba) oKontrolka).ustawLiczbeMiejscPrzedPrzecinkiem(PomocnikDOM.dajString(atrybuty, "liczbaMiejscPrzedPrzecinkiem", ""));
                                        }
                                        war.ustawWartosc(wartosc);
                                        war.ustawXPATH(xpath);
                                        if (!wartosc.equals(war.dajWartosc())) {
                                            szablonKontrolekINFOPP.ustawKontrolkeWadliwa(xpath);
                                        }
                                        if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                            String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                            if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                                zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                            }
                                        }

                                        if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                            wal.ustawWymagane("T");
                                        else
                                            wal.ustawWymagane("N");

                                        szablonKontrolekINFOPP.add(oKontrolka);
                                        szablonKontrolekINFOPP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    }
                                } catch (Exception e1) {
                                    // Unlike the INF-U-P fill, this one also prints the stack
                                    // trace before recording the error.
                                    e1.printStackTrace();
                                    zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
                                }
                            } else {
                                String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
                                oKontrolka = szablonKontrolekINFOPP.dajKontrolke(xpath);
                                if (oKontrolka != null) if (oKontrolka instanceof IWalidacja && oKontrolka instanceof IWartoscPola) {
                                    if ("".equals(xpath) || xpath == null) {
                                        continue;
                                    }
                                    wal = (IWalidacja) oKontrolka;
                                    war = (IWartoscPola) oKontrolka;

                                    if (oKontrolka instanceof IDlugoscPola) {
                                        IDlugoscPola dl = (IDlugoscPola) oKontrolka;
                                        int dlu = PomocnikDOM.dajInt(atrybuty, "dlugosc", -1);
                                        if (dlu != -1) dl.ustawDlugoscPola(dlu);
                                        dl = null;
                                    }
                                    String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
                                    if (wartosc == null) {
                                        zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
                                        continue;
                                    }

                                    war.ustawWartosc(wartosc);
                                    war.ustawXPATH(xpath);
                                    if (!wartosc.equals(war.dajWartosc())) {
                                        szablonKontrolekINFOPP.ustawKontrolkeWadliwa(xpath);
                                    }
                                    if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
                                        String wartoscOkresuSprawozdawczego = war.dajWartosc();
                                        if (!wartoscOkresuSprawozdawczego.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
                                            zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
                                        }
                                    }

                                    szablonKontrolekINFOPP.dodajWartoscWstawiona(xpath, wartosc); //xpath,wartosc
                                    if ("T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T")))
                                        wal.ustawWymagane("T");
                                    else
                                        wal.ustawWymagane("N");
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
        nlStrony = null;
        return null;
    }


}
