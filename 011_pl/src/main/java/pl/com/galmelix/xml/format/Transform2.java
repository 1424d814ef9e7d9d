/*
 * Abstract base for XML transforms, holding a prefix and an algorithm name, that also maps
 * transform names to Signer objects. create chooses a Signer by comparing the name, ignoring case,
 * with decoded names entries and with CanonicalizationMethods.isSupported. parse2 reads the name
 * from an element's attribute, builds a default Signer with create, and returns instead a Signer
 * built from the first recognized child element. names and NAMESPACE are set once in the static
 * initializer.
 */
package pl.com.galmelix.xml.format;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.signature.NullSigner;
import pl.com.galmelix.xml.signature.Signer;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.signature.XmlSealer;
import pl.com.galmelix.xml.signature.XmlUnsealer;

public abstract class Transform2 extends AbstractXmlNode{

    
    /**
     * Set to names[0] at class load, after names is decoded.
     */
    public static final String NAMESPACE;
    

    /**
     * Xml prefix
     */
    protected String prefix = null;
    
    /**
     * Algorytm transformacji.
     */
    protected String algorithm = null;


    /**
     * @return Pobiera algorytm transformacji.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Ustawia algorytm transformacji.
     * 
     * @param algorithm Algorytm transformacji
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    
    /**
     * Tworzy nową transformację na podstawie podanej nazwy.
     * 
     * @param name Nazwa transformacji
     * 
     * @return Obiekt transformacji
     */
    public static Signer create(String name) {
    
        // Stays null when no branch matches, so callers get null for an unknown name.
        Signer t = null;
    
        if (name.equalsIgnoreCase(names[4])) {
            // Exceptions are printed and swallowed; if the constructor throws, null is returned,
            // but if setAlgorithmName throws, the constructed object is still returned.
            try {
                t = new XPathNodeFilter(names[5]); 
                t.setAlgorithmName(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[6])) {

            try {
                t = new XPathNodeFilter(null); 
                t.setAlgorithmName(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[8])) {

            try {
                t = new XmlSealer(null);
                t.setAlgorithmName(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[2])) {

            try {
                t = new XmlUnsealer(null);
                t.setAlgorithmName(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (CanonicalizationMethods.isSupported(name)){

            t = new DigestSigner();
            t.setAlgorithmName(name);
        }else if (name.equalsIgnoreCase(names[1])){
            t = new NullSigner();
            t.setAlgorithmName(name);
        }

        return t;
    }


    /**
     * Transformuje dane xml.
     * 
     * @param src Dane wejściowe
     * @param data Dane
     * 
     * @return Transformowane dane
     */
    public abstract byte[] transform(String src, String data);

    /**
     * Transformuje dane xml.
     * 
     * @param src Dane wejściowe
     * @param signature Dokument podpisu
     * @param data Dane
     * 
     * @return Transformowane dane
     */
    public abstract byte[] transform(String src, String signature, String data);

    
    /**
     * Tworzy transformację na podstawie jej definicji XML.
     * 
     * @param n Transformacja XML
     * 
     * @return Obiekt transformacji
     * @throws XmlException Błąd podczas parsowania xml
     */
    public static Signer parse2(Node n) throws XmlException{

        String str = n.getAttributes().getNamedItem(names[3]).getNodeValue();

        Signer t = create(str);


        // t keeps the whole element as its node, and is returned only when no child below matches.
        t.setNode(n);
        
                    
        NodeList dsts = n.getChildNodes();

        for(int i = 0; i < dsts.getLength(); i++){

            String local = null;

            // Children without a local name, such as text nodes or nodes from non-namespace-aware
            // parsing, are skipped.
            if ((local = dsts.item(i).getLocalName()) == null)
                continue;

            // Element selektora spoza przestrzeni nazw names[9]
            if (local.equals(XPathNodeFilter.getElementName()) && !dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[9])){

                // The first matching child wins: its Signer replaces t and gets the same algorithm
                // name and parent node.
                Signer x = XPathNodeFilter.createFromNode(dsts.item(i));

                x.setAlgorithmName(str);
                x.setNode(n);
                return x;

            }else if (local.equals(XPathNodeFilter.getElementName()) && dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[8])){

                Signer x = XmlSealer.createFromNode(dsts.item(i));
                x.setAlgorithmName(str);
                x.setNode(n);
                return x;

            }else if (local.equals(XmlUnsealer.getNamespace()) && dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[7])){
                    
                Signer x = XmlUnsealer.fromNode(dsts.item(i));
                x.setAlgorithmName(str);
                x.setNode(n);
                return x;
            }
        }
        
        return t;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    

    /**
     * Ten names decoded at class load; create and parse2 pick entries by index.
     */
    private static final String[] names;

    // Dekoduje napisy klasy z dwóch spakowanych ciągów.
    static{
        String[] decoded = new String[10];
        int count = unpack("", '\t', 75, decoded, 0);
        // The second packed string starts its entries at the count left by the first one.
        unpack("", ')', 98, decoded, count);
        names = decoded;
        NAMESPACE = names[0];
    }

    /**
     * Rozpakowuje ciąg napisów poprzedzonych długościami (pierwsza długość podana osobno).
     */
    private static int unpack(String packed, int length, int key, String[] out, int count) {
        // Reads one segment of the given length, then treats the next char as the length of the
        // following segment; it stops once pos reaches the end and returns the next free index.
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String part, int key) {
        char[] tab = part.toCharArray();
        for (int i = 0; i < tab.length; i++) {
            int mask;
            switch(i % 7){
            case 0:mask = '(';break;
            case 1:mask = 0x10;break;
            case 2:mask = ')';break;
            case 3:mask = 'J';break;
            case 4:mask = 'w';break;
            case 5:mask = 4;break;
            default:mask = 'F';
            }
            // The mask repeats every 7 chars and is combined with the per-string key, so the same
            // char value decodes differently depending on its position.
            tab[i] = (char) (tab[i] ^ (key ^ mask));
        }
        return new String(tab).intern();
    }
}
