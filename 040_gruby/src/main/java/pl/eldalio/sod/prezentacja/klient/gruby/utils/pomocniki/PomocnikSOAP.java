/*
 * Sends one SOAP 1.1 RPC-style call over HTTP POST and returns the text of the result element.
 * wyslijPytanie is the public entry point and turns every failure into a logged null. It calls
 * probaWyslaniaPytania, which writes the envelope, reads the whole reply and hands it to
 * pobierzOdpowiedz. When the proxy demands authentication, the user enters credentials in a
 * dialog, HttpProxy stores them and the same request is sent again.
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
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia.ProxyUserAndPasswordDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.HttpProxy;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EProxyWymagaAutentykacji;

public class PomocnikSOAP {

    /**
     * Size in bytes of each buffer used to read the server's reply.
     */
    public static final int WIELKOSC_PACZKI = 1000;

    public static String wyslijPytanie(String serwer, String metoda, String pytanie) {
        // Starts with the attempt count at zero.
        return wyslijPytanie(serwer, metoda, pytanie, 0);
    }


    /**
     * Returns the parsed result. Returns null after an SSL handshake failure, a cancelled proxy
     * dialog, an I/O error or any other exception.
     */
    public static String wyslijPytanie(String serwer, String metoda, String pytanie,
                                       int proba) {
        try {
            return probaWyslaniaPytania(serwer, metoda, pytanie);
        } catch (SSLHandshakeException e) {
            System.err.println(e.getMessage());
            return null;
        } catch (EProxyWymagaAutentykacji e) {
            DaneGlobalne.dajLogBld().dodajBlad("Nie udało się nawiązać połączenia z serwerem - proxy wymaga autentykacji", 0, e);
            ProxyUserAndPasswordDialog d = new ProxyUserAndPasswordDialog(e.getProxyUrl());
            // Polls once a second until the dialog reports it has ended, blocking the calling
            // thread in the meantime.
            while (!d.isEnd()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            if (d.isAnuluj()) {
                DaneGlobalne.dajLogBld().loguj("Zrezygnowano z ustawienia proxy");
                return null;
            }
            HttpProxy.ustawAutentykacje(d.getUser(), d.getPassword());
            // Retries the whole request with the new credentials and the attempt count raised by
            // one.
            return wyslijPytanie(serwer, metoda, pytanie, ++proba);
        } catch (IOException e) {
            DaneGlobalne.dajLogBld().dodajBlad("Nie udało się nawiązać połączenia z serwerem", 0, e);
            return null;
        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 0, e);
            return null;
        }
    }

    /**
     * When the server replies 407 Proxy Authentication Required, throws EProxyWymagaAutentykacji
     * instead of the IOException.
     */
    private static String probaWyslaniaPytania(String serwer, String metoda, String pytanie)
            throws IOException, EProxyWymagaAutentykacji {
        String odpowiedz = null;

        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URL u = new URL(serwer);

            connection = Komunikacja.getHttpConnection(u);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", metoda);
            connection.setRequestProperty("HTTP-Version", "HTTP/1.1");

            OutputStream out = connection.getOutputStream();
            // UTF-8 here matches the encoding declared in the XML prolog written next.
            Writer wout = new OutputStreamWriter(out, "UTF-8");

            //zapisz zapytanie do outputStream
            wout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            wout.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            wout.write("<soapenv:Body>");
            // The method name becomes an element in the soapinterop namespace with SOAP encoding.
            // The argument is written only when pytanie is non-null, as a single xsd:string named
            // arg0.
            wout.write("<ns1:" + metoda + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://soapinterop.org/\">");
            if (pytanie != null) {
                wout.write("<ns1:arg0 xsi:type=\"xsd:string\">");
                // The question is escaped so that its text cannot break the envelope's markup.
                wout.write(normalizuj(pytanie));
                wout.write("</ns1:arg0>");
            }
            wout.write("</ns1:" + metoda + ">");
            wout.write("</soapenv:Body>");
            wout.write("</soapenv:Envelope>");

            wout.flush();
            // Closing the writer finishes the request body before the response is requested.
            wout.close();

            //odbierz odpowiedz
            is = connection.getInputStream();
            bis = new BufferedInputStream(is);

            Vector tab = new Vector();
            Vector tab2 = new Vector();

            // A read may return fewer than WIELKOSC_PACZKI bytes, so tab keeps the buffers and
            // tab2 the number of bytes actually filled in each. At end of stream the counts are
            // summed and the filled parts are copied in order into one array. For reads of 1000,
            // 1000 and 500 bytes the result is 2500 bytes.
            while (true) {
                byte[] bar = new byte[WIELKOSC_PACZKI];
                int ile = bis.read(bar);
                if (ile == -1) {
                    int calkowitaWielkosc = 0;
                    for (int i = 0; i < tab2.size(); i++) {
                        Integer ii = (Integer) tab2.get(i);
                        calkowitaWielkosc += ii.intValue();
                    }
                    byte[] bout = new byte[calkowitaWielkosc];
                    int pozycja = 0;
                    for (int i = 0; i < tab.size(); i++) {
                        byte[] b = (byte[]) tab.get(i);
                        Integer ii = (Integer) tab2.get(i);
                        System.arraycopy(b, 0, bout, pozycja, ii.intValue());
                        pozycja += ii.intValue();
                    }
                    // Decoding only after joining keeps intact a multi-byte UTF-8 character that
                    // spans two chunks.
                    odpowiedz = new String(bout, "UTF8");
                    break;
                } else {
                    tab.add(bar);
                    tab2.add(new Integer(ile));
                }
            }

        } catch (IOException e) {
            // The response code of the failed connection separates a proxy authentication demand
            // from other I/O errors. The proxy address for the same URL goes into the exception
            // for the dialog.
            if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {

                URL url = new URL(serwer);
                Proxy proxy = HttpProxy.getProxy(url);

                throw new EProxyWymagaAutentykacji(proxy.address().toString());
            }
            throw e;
        } finally {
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
            } catch (IOException e) {
                System.err.println("Nie udało się zamknąć połączenia z serwerem");
                return null;
            }
        }

        return pobierzOdpowiedz(odpowiedz, metoda);
    }


    /**
     * Ampersands are replaced first so the entities added for <, > and quotes are not escaped
     * twice; a<b&c becomes a&lt;b&amp;c.
     */
    private static String normalizuj(String xml) {
        xml = xml.replaceAll("&", "&amp;");

        return xml.replaceAll("<", "&lt;").replaceAll(">", "&gt;").
                replaceAll("\"", "&quot;");
    }

    /**
     * Parses the reply with DOCTYPE declarations rejected, and logs and returns null on any parse
     * error. It takes the first element named "Return" or, if there is none, the first named after
     * the method plus "Return" (for metoda "getData", "getDataReturn"). It returns the value of
     * that element's first child node.
     */
    public static String pobierzOdpowiedz(String xml, String metoda) {

        Document doc = null;
        StringReader sr = new StringReader(xml);
        DOMParser parser = new DOMParser();
        try {
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser.parse(new InputSource(sr));
            doc = parser.getDocument();
        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
            return null;
        }

        Node metodaReturn = doc.getElementsByTagName("Return").item(0);

        if (metodaReturn == null) {
            metodaReturn = doc.getElementsByTagName(metoda + "Return").item(0);
        }

        Node odpowiedz = metodaReturn.getFirstChild();

        return odpowiedz.getNodeValue();
    }
}
