/*
 * Loads named dictionaries from XML files under the application's base directory and offers
 * lookups over their entries. A file may hold several "wersja" elements. The loaders keep only the
 * one with the highest nrWersji and flatten its child elements into "|"-joined strings, which
 * dajMnemoniki and wystepuje then split and search. dajWartoscWynagrodzeniaMin reads the
 * "minimalneWynagrodzenie" dictionary and, when no entry matches, falls back to
 * MenadzerKwotyMinimalnej through dajKwoteZOkresu.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikSlownikow {

    /**
     * Returns "id|wartosc" for each child element of the chosen version, in document order. On any
     * failure it shows an error dialog, logs the error and returns the entries gathered so far, so
     * the result is never null but may be empty.
     */
    public static String[] zaladujSlownik(String nazwaSlownika) {

        Document slownik = null;
        DOMParser parser = new DOMParser();
        InputStream is = null;
        String[] wynik = null;
        ArrayList wartosci = new ArrayList();


        double wersja = 0;
        try {
            is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwaSlownika + ".xml"));

            parser.parse(new InputSource(is));
            slownik = parser.getDocument();

            NodeList nl = slownik.getElementsByTagName("wersja");
            double tmp = 0;
            // The first version is the default and stays chosen if no nrWersji exceeds zero.
            Node n = nl.item(0);

            for (int i = 0; i < nl.getLength(); i++) {
                NamedNodeMap attrs = nl.item(i).getAttributes();
                Node nrWersji = attrs.getNamedItem("nrWersji");
                tmp = Double.parseDouble(nrWersji.getNodeValue());
                // The comparison is strictly greater, so the earliest of equal numbers is kept;
                // for versions 1.0, 2.5, 2.5 the second element wins.
                if (tmp > wersja) {
                    wersja = tmp;
                    n = nl.item(i);
                }
            }

            nl = n.getChildNodes();
            wynik = new String[nl.getLength()];

            wartosci = new ArrayList();
            for (int i = 0; i < nl.getLength(); i++) {
                // Only element children count, so whitespace text between them is skipped.
                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Node pozycja = nl.item(i);
                    NamedNodeMap attrs = pozycja.getAttributes();
                    wartosci.add(attrs.getNamedItem("id").getNodeValue() + "|" + attrs.getNamedItem("wartosc").getNodeValue());
                }
            }

        } catch (Exception e) {
            DaneGlobalne.dajKomDlg().pokaz("Błąd podczas ładowania słownika: " + nazwaSlownika, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().dodajBlad("zaladujSlownik", 1, e);
        }

        wynik = new String[wartosci.size()];
        for (int j = 0; j < wartosci.size(); j++) {
            wynik[j] = (String) wartosci.get(j);

        }
        return wynik;
    }


    /**
     * Works like zaladujSlownik, but joins four attributes per entry as
     * "okresOd|okresDo|dataNadania|wartosc".
     */
    public static String[] zaladujSlownikv2(String nazwaSlownika) {

        Document slownik = null;
        DOMParser parser = new DOMParser();
        InputStream is = null;
        String[] wynik = null;
        ArrayList wartosci = new ArrayList();


        double wersja = 0;
        try {
            is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwaSlownika + ".xml"));

            parser.parse(new InputSource(is));
            slownik = parser.getDocument();

            NodeList nl = slownik.getElementsByTagName("wersja");
            double tmp = 0;
            Node n = nl.item(0);

            for (int i = 0; i < nl.getLength(); i++) {
                NamedNodeMap attrs = nl.item(i).getAttributes();
                Node nrWersji = attrs.getNamedItem("nrWersji");
                tmp = Double.parseDouble(nrWersji.getNodeValue());
                if (tmp > wersja) {
                    wersja = tmp;
                    n = nl.item(i);
                }
            }

            nl = n.getChildNodes();
            wynik = new String[nl.getLength()];

            wartosci = new ArrayList();
            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Node pozycja = nl.item(i);
                    NamedNodeMap attrs = pozycja.getAttributes();
                    wartosci.add(attrs.getNamedItem("okresOd").getNodeValue()
                            + "|" + attrs.getNamedItem("okresDo").getNodeValue()
                            + "|" + attrs.getNamedItem("dataNadania").getNodeValue()
                            + "|" + attrs.getNamedItem("wartosc").getNodeValue());
                }
            }

        } catch (Exception e) {
            DaneGlobalne.dajKomDlg().pokaz("Błąd podczas ładowania słownika: " + nazwaSlownika, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().dodajBlad("zaladujSlownik", 1, e);
        }

        wynik = new String[wartosci.size()];
        for (int j = 0; j < wartosci.size(); j++) {
            wynik[j] = (String) wartosci.get(j);

        }
        return wynik;
    }


    /**
     * Looks for the dictionary entry whose id equals the year before the period's year. A period
     * of 05-2021 gives the year token 2021 and looks for id 2020. If no id matches, the amount
     * comes from dajKwoteZOkresu.
     */
    public static String dajWartoscWynagrodzeniaMin(String okres) {
        PomocnikWniosku.dajNumerWersji(WniosekINFDP6.dajTypWniosku(), "Z", okres);
        String[] wartosci = zaladujSlownik("minimalneWynagrodzenie");

        StringTokenizer st = new StringTokenizer(okres, "-");
        st.nextToken();
        // The year is the second "-"-separated token of okres.
        String rok = st.nextToken();
        rok = String.valueOf(Integer.parseInt(rok) - 1);

        for (int i = 0; i < wartosci.length; i++) {
            st = new StringTokenizer(wartosci[i], "|");
            String id = st.nextToken();
            // Each entry is read as id then amount, so it must split into at least two "|" tokens.
            String wartosc = st.nextToken();
            if (rok.equals(id)) {
                return wartosc;
            }
        }
        return dajKwoteZOkresu(okres);
    }

    /**
     * Returns the part before "|" of every entry. If any entry does not split into exactly two
     * tokens, it logs and returns null.
     */
    public static String[] dajMnemoniki(String[] elementy) {
        String[] wynik = new String[elementy.length];
        for (int i = 0; i < elementy.length; i++) {
            StringTokenizer st = new StringTokenizer(elementy[i], "|");
            if (st.countTokens() != 2) {
                DaneGlobalne.dajLogBld().dodajBlad("CLPodstawowaFormaPrawna()", 1, null);
                return null;
            }
            wynik[i] = st.nextToken();
        }
        return wynik;
    }

    /**
     * A null or empty value is never found. Otherwise it returns true only on an exact,
     * case-sensitive match with one of the mnemonics.
     */
    public static boolean wystepuje(String wartosc, String[] mnemoniki) {

        if ("".equals(wartosc) || wartosc == null) {
            return false;
        }

        for (int i = 0; i < mnemoniki.length; i++) {
            if (wartosc.equals(mnemoniki[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "0,00" when MenadzerKwotyMinimalnej throws, without logging the exception.
     */
    public static String dajKwoteZOkresu(String okresSprawozdawczy) {
        String kwota = "0,00";

        try {
            kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okresSprawozdawczy);
        } catch (Exception ex) {
        }
        return kwota;
    }

}
