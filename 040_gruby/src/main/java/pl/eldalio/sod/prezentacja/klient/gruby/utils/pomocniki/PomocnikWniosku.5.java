package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class PomocnikWniosku {

    /**
     * Zwraca informacje na temat zalacznikow do podanego wniosku, ktore sa zalacznikami w postaci DePeków
     * 
     * Zwraca wektor Id't (jako String) lub null, jak nic sie nie znalazlo.
     *
     * @param idDokumentuNad
     * @return
     */
    public static Vector dajIdZalacznikowInfdp(String idDokumentuNad) {
        final Vector vecZalacznikow = new Vector();
        
        if (idDokumentuNad == null) {
            return vecZalacznikow;
        }

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFDP infdp = new WniosekINFDP();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    vecZalacznikow.add(di.dajIdDokumentu());
                }

                return true;
            }
        });

        return (vecZalacznikow.size() == 0)?null:vecZalacznikow;
    }

   /**
     * Zwraca informacje na temat zalacznikow informacji o dofinansowaniu
     * 
     * Zwraca obiekt z danymi o znalezionych zalacznikach.
     *
     * @param idDokumentuNad
     * @param kod
     * @return
     */
    public static DaneOZalacznikachDofinansowania dajIdZalacznikowInfopp(String idDokumentuNad, String kod) {
        final DaneOZalacznikachDofinansowania wartosci = new DaneOZalacznikachDofinansowania();

        if (idDokumentuNad == null) {
            return wartosci;
        }

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            WniosekINFOPP infopp = new WniosekINFOPP();
            WniosekINFDP5 infdp = new WniosekINFDP5();
            WniosekINFOPR infopr = new WniosekINFOPR();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                if (prefix == null) {
                    prefix = infopr.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    if (("".equals(di.dajDateWyslania()) || di.dajDateWyslania() == null)
                            && (infopp.dajPrefix().equals(prefix) || infopr.dajPrefix().equals(prefix))) {
                        wartosci.wektorZalacznikow.add(di.dajIdDokumentu());
                    }

                    if (infopp.dajPrefix().equals(prefix)) {
                        // rodzaj zalacznika
                        wartosci.czyJestInfopp = true;
                        // wersja
                        wartosci.wersjaInfopp = Integer.parseInt(di.dajWersje());
                        // sprawdz, czy zawiera pomoc public (tabela w tagu listaPomocyPublicznej)
                        Document doc = null;
                        try {
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                        if (doc != null) {
                            String wartoscTabeli = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
                            String zalaczaCzescB = "";
                            if (wartosci.wersjaInfopp == 1) {
                                zalaczaCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
                            } else {
                                zalaczaCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
                            }
                            if (wartoscTabeli == null && "T".equals(zalaczaCzescB)) {
                                wartosci.czyBrakujeTabeliWInfopp = true;
                            }
                        }
                    }
                    if (infopr.dajPrefix().equals(prefix)) {
                        wartosci.czyJestInfopr = true;

                        // wersja
                        wartosci.wersjaInfopr = Integer.parseInt(di.dajWersje());
                        Document doc = null;
                        try {
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                    }
                    if (infdp.dajPrefix().equals(prefix)) {
                        Document doc = null;
                        try {
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                        if (doc != null) {
                            String pomoc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
                            String dzialanosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
                            if ("T".equals(pomoc)) {
                                wartosci.czyJestInfdp = true;
                            }
                            if ("N".equals(dzialanosc)) {
                                wartosci.czyJestInfdpNieDzG = true;
                            }

                            // liczymy etaty
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany").replace(',', '.')));
                            wartosci.sumaEtatowINFDP += Double.parseDouble(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany").replace(',', '.'));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany").replace(',', '.')));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny").replace(',', '.')));
                        }
                    }
                }
                
                return true;
            }
        });

        return wartosci;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFDZ do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfdz(String idDokumentuNad) {
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFDZ infdz = new WniosekINFDZ();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUZ do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfuz(String idDokumentuNad) {
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUZ infuz = new WniosekINFUZ();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUP do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfup(String idDokumentuNad) {
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUP infup = new WniosekINFUP();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

   /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUA do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfua(String idDokumentuNad) {
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUA infua = new WniosekINFUA();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUG do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfug(String idDokumentuNad) {
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUG infug = new WniosekINFUG();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }
    
    /**
     * Przechodzi po kontrolkach stron i podstawia do nich wartości z mapy (kluczem jest xpath pola)
     * @param strony
     * @param wartosci
     */
    public static void ustawWartosci(CLObszarPrzewijalny[] strony, final Map wartosci) {
        przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }

                        IWartoscPola iww = (IWartoscPola) iw;
                        String s = (String) wartosci.get(iww.dajXpath());
                        if (s == null) {
                            return;
                        }
                        iww.ustawWartosc(s);
                    }
            }, strony);
    }

    /**
     * wyswietla ostrzezenie o koniecznosci przebudowy indeksu i wylacza dostepnosc menu glownego.
     * 
     * @param c komponent nadrzedny dla komunikatu
     */
    public static void wymusReindeks(Component c) {
        DaneGlobalne.dajKomDlg().pokaz("Należy wykonać przebudowanie indeksu.", 1, c);
        DaneGlobalne.dajLogBld().loguj("Należy wykonać przebudowanie indeksu.");
        DaneGlobalne.cc.menuGlowne.ustawDostepnosc(false);
    }

    /**
     * Przeciazona wersja metody z formularzem glownym jako rodzicem
     * @see #wymusReindeks(Component)
     */
    public static void wymusReindeks() {
        wymusReindeks(DaneGlobalne.formularzGlowny);
    }
    /**
     * ustawia wynagrodzenie minimalne w biezacym wniosku
     */
    public static void ustawWynagrodzenieMinimalne() {
        ustawWynagrodzenieMinimalne(DaneGlobalne.biezacyWniosek.dajWniosekDOM());
    }

    /**
     * ustawia wynagrodzenie minimalne dla okresu sprawozdawczego wniosku
     * @param wniosek
     */
    public static void ustawWynagrodzenieMinimalne(Document wniosek) {
        String okres = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        PomocnikDOM.ustawWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));

        String kwota = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");

        Hashtable dane = new Hashtable();
        if (!"0,00".equals(kwota) && kwota != null) {
            kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
        }

        if ("0,00".equals(kwota) || kwota == null) {
            kwota = "";
        }


        dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", kwota);

        ustawWartosci(
        DaneGlobalne.cc.strony,
                dane);
    }

        /**
     * usuwa slowniki z tresci dokumentu.
     * @param dokument
     */
    public static void usunSlowniki(Document dokument) {
        Node tresc = PomocnikXPath.dajWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc");

        NodeList wezlyPotomne = tresc.getChildNodes();

        for (int i = 0; i < wezlyPotomne.getLength(); i++) {
            if (wezlyPotomne.item(i).getNodeName().equals("slowniki")) {
                tresc.removeChild(wezlyPotomne.item(i));
            }
        }
    }
    
    public static String dajTresc(Document doc){
    	if (doc == null)
    		return null;
    	Element n_tresc = (Element) PomocnikXPath.dajWezel(doc,
                "/wniosek/pytanie/parametry/dokument/tresc");
    	
    	String tresc = stworzXML(n_tresc);
    	
        // pomija pierwsza linie (naglowek XML) i zwraca druga
        StringTokenizer st = new StringTokenizer(tresc, "\n");
        st.nextToken();
        tresc = st.nextToken();
        
        return tresc;
    }
    
}
