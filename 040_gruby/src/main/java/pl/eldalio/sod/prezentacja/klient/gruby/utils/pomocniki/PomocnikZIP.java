/*
 * Prepares a request whose dokument element is replaced by a paczka element holding a given
 * string, and posts such text inside a hand-written SOAP 1.1 envelope. utworzPytanieZip rebuilds
 * the request document from its XML text. It stamps the ticket, login, transfer mode "Z" and
 * checksum attributes, swaps parametry/dokument for parametry/paczka, and serializes only the
 * pytanie element. wyslijPaczkeZip sends a string such as that one, advances a Swing progress bar
 * while writing, and hands the decoded response to PomocnikSOAP.pobierzOdpowiedz.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.swing.JProgressBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;

public class PomocnikZIP {

    public static String utworzPytanieZip(org.w3c.dom.Document dom, String base64, String sumaKontrolna) {
        // The DOM is turned into text and parsed again, so the edits below are made on the
        // document returned by stworzDOM.
        String xml = PomocnikWniosku.stworzXML(dom.getDocumentElement());

        Document doc = PomocnikWniosku.stworzDOM(xml);

        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/@bilet", DaneGlobalne.bilet);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/@login", DaneGlobalne.nazwaLogowania);

        PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/@sposobTransmisji", "Z");
        PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/@sumaKontrolna", sumaKontrolna);


        String argumentSoap = null;

        try {
            // These paths have no '[' and so use the hand walker. If parametry is missing, the
            // resulting exception is logged and null is returned.
            org.w3c.dom.Node parametry = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry");
            org.w3c.dom.Node dokument = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument");
            parametry.removeChild(dokument);

            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/paczka", base64);

            // Only the pytanie element becomes the SOAP argument; the wniosek wrapper is left out.
            argumentSoap = PomocnikWniosku.stworzXML((org.w3c.dom.Element) PomocnikXPath.dajWezel(doc, "/wniosek/pytanie"));

        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("WyslijWniosek()", 1, e);
        }

        return argumentSoap;

    }

    /**
     * Writes the envelope straight to the request stream in UTF-8. pytanie is written verbatim
     * inside ns1:arg0, and metoda names both the SOAPAction header and the operation element.
     * Returns null when connecting, writing or reading fails, including on HTTP error statuses,
     * because getInputStream then throws an IOException.
     */
    public static String wyslijPaczkeZip(String serwer, String metoda, String pytanie, javax.swing.JProgressBar progress) {

        String odpowiedz = null;
        HttpURLConnection connection = null;
        java.io.InputStream is = null;
        BufferedInputStream bis = null;

        try {
            URL u = new URL(serwer);
            connection = Komunikacja.getHttpConnection(u);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", metoda);

            OutputStream out = connection.getOutputStream();
            Writer wout = new OutputStreamWriter(out, "UTF-8");
            StringReader in = new StringReader(pytanie);
            wout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            wout.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            wout.write("<soapenv:Body>");
            wout.write("<ns1:" + metoda + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://soapinterop.org/\">");
            if (pytanie != null) {
                wout.write("<ns1:arg0 xsi:type=\"xsd:string\">");
                int c, ile = 0;
                char[] dane = new char[1000];
                progress.setValue(0);
                progress.repaint();
                // The maximum is the character count, and each step adds the characters just read,
                // so the bar reaches its maximum exactly with the last chunk. For example, 2500
                // characters give steps of 1000, 1000 and 500. progress must not be null here.
                progress.setMaximum(pytanie.length());
                while ((c = in.read(dane)) != -1) {
                    progress.setValue(progress.getValue() + c);
                    progress.repaint();
                    wout.write(dane, 0, c);
                    ile += c;
                }
                wout.write("</ns1:arg0>");
            }
            wout.write("</ns1:" + metoda + ">");
            wout.write("</soapenv:Body>");
            wout.write("</soapenv:Envelope>");
            wout.flush();
            // Closing the writer ends the request body; the response is requested only after this.
            wout.close();


            is = connection.getInputStream();
            bis = new BufferedInputStream(is);
            int ile;
            Vector tab = new Vector();
            Vector tab2 = new Vector();
            // A read can return fewer than 1000 bytes, so the real count is stored beside each
            // buffer and only that many bytes are copied below.
            while (true) {
                byte[] bar = new byte[1000];
                ile = bis.read(bar);
                if (ile == -1) {
                    break;
                }
                tab.add(bar);
                tab2.add(new Integer(ile));
            }

            int calkowitaWielkosc = 0;
            for (int i = 0; i < tab2.size(); i++) {
                Integer ii = (Integer) tab2.get(i);
                calkowitaWielkosc += ii.intValue();
            }

            // All chunks are joined before decoding, so a multi-byte UTF-8 character split across
            // two reads is still decoded correctly.
            byte[] bout = new byte[calkowitaWielkosc];
            int pozycja = 0;
            for (int i = 0; i < tab.size(); i++) {
                final byte[] b = (byte[]) tab.get(i);
                Integer ii = (Integer) tab2.get(i);
                System.arraycopy(b, 0, bout, pozycja, ii.intValue());
                pozycja += ii.intValue();
            }
            odpowiedz = new String(bout, "UTF8");
        } catch (java.io.IOException e) {
            System.err.println("Nie udało się nawiązać połączenia z serwerem");
            return null;
        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 0, e);
            return null;
        } finally {
            // A failure while closing returns null from here, even when the response was already
            // read.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (java.io.IOException e) {
                System.err.println("Nie udało się zamknąć połączenia z serwerem");
                return null;
            }
        }
        return PomocnikSOAP.pobierzOdpowiedz(odpowiedz, metoda);
    }

}
