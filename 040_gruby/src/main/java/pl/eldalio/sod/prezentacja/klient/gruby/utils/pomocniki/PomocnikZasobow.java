/*
 * Reads class-path resources for the client: form layouts parsed from XML with a bundled schema,
 * images, HTML pages, and a bundled certificate. The certificate is added to the Java runtime's
 * trust store when no entry with the same SHA1 fingerprint exists. Every name is resolved with a
 * leading slash through the class of DaneGlobalne.formularzGlowny, so the resources sit at the
 * root of that class's class path. Failures become null, an empty string or a log entry instead of
 * exceptions.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.xml.XMLConstants;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Ta klasa udostępnia metody do odczytu plików z zasobów, na przykład plików
 * XML z ukladami wniosków albo obrazów.
 */
public final class PomocnikZasobow {

    /**
     * Stała określająca ostatnie wersję układu formularza
     */
    public static final int OSTATNIA = 0;
    /**
     * Used as the size of the symbol table that the schema preparser and the document parser
     * share.
     */
    public static final int BIG_PRIME = 2039;
    /**
     * Xerces property under which the preparser stores parsed grammars. The same pool is then
     * given to the document parser's configuration.
     */
    public static final String GRAMMAR_POOL = "http://apache.org/xml/properties/internal/grammar-pool";
    // feature ids
    protected static final String NAMESPACES_FEATURE_ID =
            "http://xml.org/sax/features/namespaces";
    protected static final String VALIDATION_FEATURE_ID =
            "http://xml.org/sax/features/validation";
    protected static final String SCHEMA_VALIDATION_FEATURE_ID =
            "http://apache.org/xml/features/validation/schema";
    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID =
            "http://apache.org/xml/features/validation/schema-full-checking";

    /**
     * Only static members exist, so no instances are made.
     */
    private PomocnikZasobow() {
    }

    /**
     * Zwraca listę elementów XML opisujących strony podanej wersji (rocznika)
     * układu wniosku.
     *
     * @param wniosek opis (kod) wniosku
     * @param nrWersji numer wersji (rocznika) wniosku, do wybrania
     * @return lista elementów DOM opisujących strony, null w przypadku błędu
     */
    public static NodeList dajUkladWniosku(String wniosek, int nrWersji) {

        // The layout resource is "/<wniosek>.xml"; for example, wniosek "abc" reads "/abc.xml".
        java.io.InputStream is = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/" + wniosek + ".xml");
        java.io.InputStream xsd = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/wniosek.xsd");

        if (is != null) {
            try {
                XMLInputSource xsdInput = new XMLInputSource(null, null, null, xsd, null);

                SymbolTable sym = new SymbolTable(BIG_PRIME);
                XMLGrammarPreparser preparser = new XMLGrammarPreparser(sym);
                XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
                XMLParserConfiguration parserConfiguration = null;
                // The schema is parsed into grammarPool here first, because the parser
                // configuration built below reads from that pool.
                preparser.registerPreparser(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);
                preparser.setProperty(GRAMMAR_POOL, grammarPool);
                preparser.setFeature(NAMESPACES_FEATURE_ID, true);
                preparser.setFeature(VALIDATION_FEATURE_ID, true);
                preparser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
                preparser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
                preparser.preparseGrammar(XMLConstants.W3C_XML_SCHEMA_NS_URI, xsdInput);

                // Sharing sym and grammarPool lets the document parser use the preparsed schema,
                // with validation switched on and full schema checking off.
                parserConfiguration = new IntegratedParserConfiguration(sym, grammarPool);
                parserConfiguration.setFeature(NAMESPACES_FEATURE_ID, true);
                parserConfiguration.setFeature(VALIDATION_FEATURE_ID, true);
                parserConfiguration.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
                parserConfiguration.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, false);

                DOMParser domParser = new DOMParser(parserConfiguration);
                domParser.parse(new InputSource(is));
                is.close();

                Document doc = domParser.getDocument();
                // The document's first child is taken as the root. Its non-text children are
                // versions, each read through a numeric "numer" attribute.
                Node nWniosek = doc.getFirstChild();
                NodeList clWersje = nWniosek.getChildNodes();

                // OSTATNIA picks the version with the highest number. Example: versions 2019, 2021
                // and 2020 give the strona list of 2021. Because max starts at 0, versions
                // numbered 0 or below are never chosen, and null comes back if no number is
                // higher.
                if (nrWersji == PomocnikZasobow.OSTATNIA) {
                    int max = 0;
                    NodeList ostatnia = null;
                    for (int i = 0; i < clWersje.getLength(); i++) {
                        Node wersja = clWersje.item(i);
                        if (wersja.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                            continue;
                        }
                        String sNumer = wersja.getAttributes().getNamedItem("numer").getNodeValue();
                        int numer = Integer.parseInt(sNumer);
                        if (numer > max) {
                            ostatnia = XPathAPI.selectNodeList(clWersje.item(i), "strona");
                            max = numer;
                        }
                    }

                    return ostatnia;
                }
                // For a specific number, the first version with an equal numer wins; null is
                // returned if none matches.
                for (int i = 0; i < clWersje.getLength(); i++) {
                    Node wersja = clWersje.item(i);
                    if (wersja.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                        continue;
                    }
                    String sNumer = wersja.getAttributes().getNamedItem("numer").getNodeValue();
                    int numer = Integer.parseInt(sNumer);
                    if (numer == nrWersji) {
                        return XPathAPI.selectNodeList(clWersje.item(i), "strona");
                    }
                }

                return null;

            } catch (Exception e) {
                return null;
            }
        }

        return null;

    }

    /**
     * Formats the digest of the given bytes as the algorithm name, a colon, then two uppercase hex
     * digits per byte joined by colons. For example, a digest starting with bytes 0x0A and 0xFF
     * gives "SHA1:0A:FF:...". On failure the error is logged and the exception text is returned
     * instead.
     */
    private static String getCertificateFingerPrints(byte[] fingers, String algorithm) {

        String s = "";

        try {

            s = algorithm + ":";

            java.security.MessageDigest md = java.security.MessageDigest.getInstance(algorithm);
            md.update(fingers);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                if (i != 0) {
                    s = s + ":";
                }
                // Masking turns a negative byte into 0 to 255; for example, -1 becomes 255,
                // printed as "FF".
                int b = digest[i] & 0xFF;
                String hex = Integer.toHexString(b);
                // Single-digit values get a leading zero so that every byte takes two characters.
                if (hex.length() == 1) {
                    s = s + "0";
                }
                s = s + hex.toUpperCase();

            }

        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("getCertificateFingerPrints()", 1, e);
            s = e.toString();
        }
        return s;
    }

    /** Zwraca obraz o podanej nazwie pliku, umieszczony w katalogu zasobów
     * @param zasob nazwa pliku obrazu, bez podkatalogu
     * @return obiekt obrazu
     */
    public static javax.swing.ImageIcon dajRysunek(String zasob) {

        try {
            java.net.URL url = DaneGlobalne.formularzGlowny.getClass().getResource("/" + zasob);
            javax.swing.ImageIcon icon = new javax.swing.ImageIcon(url);
            return icon;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the bundled certificate and opens the JRE's cacerts keystore as JKS with the password
     * from DaneGlobalne.hasloCacerts. The certificate is added under
     * DaneGlobalne.certyfikatWWWalias only when no stored certificate has the same SHA1
     * fingerprint, so repeated calls add no duplicates. Errors are logged, not thrown.
     */
    public static void aktualizacjaCertyfikatuWWW() {
        try {
            java.io.InputStream is = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/" + DaneGlobalne.certyfikatWWWplik);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
            String fp = getCertificateFingerPrints(cert.getEncoded(), "SHA1");

            String javaHome = System.getProperty("java.home");
            // The path comes from the running JRE's home, so only that runtime's default trust
            // store is changed.
            String cacertsFileName = javaHome + "/lib/security/cacerts";

            java.security.KeyStore ks = KeyStore.getInstance("JKS");
            char[] haslo = DaneGlobalne.hasloCacerts.toCharArray();
            ks.load(new java.io.FileInputStream(cacertsFileName), haslo);

            // Look for a certificate with the same fingerprint in the key store
            Enumeration e = ks.aliases();

            String aliasCertyfikatu = null;

            while (e.hasMoreElements()) {
                String alias = (String) e.nextElement();
                X509Certificate c = (X509Certificate) ks.getCertificate(alias);
                // Matching by fingerprint finds the certificate even if it was stored under a
                // different alias.
                String fp1 = getCertificateFingerPrints(c.getEncoded(), "SHA1");
                if (fp1.equals(fp)) {
                    aliasCertyfikatu = alias;
                    break;
                }
            }

            if (aliasCertyfikatu == null) {
                try {
                    ks.setCertificateEntry(DaneGlobalne.certyfikatWWWalias, cert);
                    // The whole keystore is written back, which needs write access to the JRE
                    // directory. If the file cannot be opened, a FileNotFoundException is only
                    // logged and the file on disk stays as it was.
                    ks.store(new java.io.FileOutputStream(cacertsFileName), haslo);
                    DaneGlobalne.dajLogBld().loguj("security: zaktualizowano certyfikat pfronwww w " + cacertsFileName);
                } catch (java.io.FileNotFoundException exc) {
                    DaneGlobalne.dajLogBld().loguj("security: Brak mozliwosci aktualizacji certyfikatu pfronwww w " + cacertsFileName + "(" + exc.getLocalizedMessage() + ")");
                }
            }

        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("aktualizacjaCertyfikatuWWW()", 1, e);
        }
    }

    /**
     * Reads "/<typWniosku>.html" fully and decodes it as ISO-8859-2. A missing resource or a read
     * error gives an empty string.
     */
    public static String dajHTML(String typWniosku) {
        java.io.InputStream is = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/" + typWniosku + ".html");
        try {
            // The resource is read in a loop until the end of the stream.
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            byte[] bar = bos.toByteArray();
            is.close();
            return new String(bar, "ISO-8859-2");
        } catch (Exception e) {
            return "";
        }
    }
}
