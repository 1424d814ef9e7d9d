package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWydrukowPDFFile {

    /**
     * Metoda pobiera wartość ze słownika danych, według ustalonego klucza
     * @param nazwa - nazwa słownika
     * @param wersja - id wersji
     * @param kod - id
     * @return - zwraca wczytaną wartość. Jeżeli wartość nie istnieje, zwracanym
     * rezultatem jest string pusty
     */
    public static String dajWartoscZeSlownika(String nazwa, String wersja, String kod) {
        DOMParser parser = new DOMParser();
        try {
            //Wyłączam ładowanie zewnętrznych encji i DTD
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/"+nazwa+".xml"));
            parser.parse(new InputSource(is));
            Document slownik = parser.getDocument();
            NodeList wersje = slownik.getElementsByTagName("wersja"); //Pobieram listę wszystkich wersji słownika
            for(int i = 0; i < wersje.getLength(); i++) {
                Node nrWersji = wersje.item(i).getAttributes().getNamedItem("nrWersji");
                if(wersja.equals(nrWersji.getNodeValue())) {
                    return dajWartoscKodu(wersje.item(i), kod);
                }
            }
            return "";
        }catch(Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("dajWartoscZeSlownika", 1, e);
            return "";
        }
    }

    /**
     * Metoda pobiera wartość z węzła pobranego wcześniej ze słownika
     * @param wersja - Parametr przekazywany jako węzeł Node
     * @param kod - kod do pobrania wartości, ustawiony w atrybucie id
     * @return - String z żądaną wartością
     */
    public static String dajWartoscKodu(Node wersja, String kod) {
        NodeList pozycje = wersja.getChildNodes(); //pobieram pozycje w danej wersji słownika
        for(int i = 0; i < pozycje.getLength(); i++) { //Sprawdzam po kolej każdą z nich
            if(pozycje.item(i).getNodeType() == Node.TEXT_NODE) //Jeżeli tekstowa, przechodzę dalej
                continue;
            String id = pozycje.item(i).getAttributes().getNamedItem("id").getNodeValue();//Pobieram wezeł z id
            if(id.equals(kod)) { //porównuje
                //Jeżeli id się zgadza, to pobieram wartość z atrybutu wartosc i ją zwracam
                return pozycje.item(i).getAttributes().getNamedItem("wartosc").getNodeValue();
            }
        }
        return "";
    }

    public static StringBuffer wczytajSzablon(String typ) {
        try {
            //Deklaruję strumień do czytania z pliku zawierającego template
            InputStream is = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/"+typ+".rtf");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            char[] bufor = new char[4192];
            StringWriter sw = new StringWriter();
            int nread = 0;
            while((nread = br.read(bufor)) != -1)
                sw.write(bufor, 0, nread);
            return sw.getBuffer();
        }catch(Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy typ szablonu", 1, e);
            return null;
        }
    }
}
