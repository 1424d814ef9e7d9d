package pl.com.galmelix.xml.format;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.ResourceCheck;
import pl.com.galmelix.xml.XmlException;

public abstract class Transform2 extends ResourceCheck{

    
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
    public static Transform2 create(String name) {
    
        Transform2 t = null;
    
        if (name.equalsIgnoreCase(names[4])) {
            try {
                t = new XPathSelector(names[5]); 
                t.setAlgorithm(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[6])) {

            try {
                t = new XPathSelector(null); 
                t.setAlgorithm(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[8])) {

            try {
                t = new XmlEncryptor(null);
                t.setAlgorithm(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (name.equalsIgnoreCase(names[2])) {

            try {
                t = new XmlDecryptor(null);
                t.setAlgorithm(name);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (CanonicalizationMethods.isSupported(name)){

            t = new DigestTransform();
            t.setAlgorithm(name);
        }else if (name.equalsIgnoreCase(names[1])){
            t = new NullTransform();
            t.setAlgorithm(name);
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
    public static Transform2 parse2(Node n) throws XmlException{

        String str = n.getAttributes().getNamedItem(names[3]).getNodeValue();

        Transform2 t = create(str);


        t.setNode(n);
        
                    
        NodeList dsts = n.getChildNodes();

        for(int i = 0; i < dsts.getLength(); i++){

            String local = null;

            if ((local = dsts.item(i).getLocalName()) == null)
                continue;

            // Element selektora spoza przestrzeni nazw names[9]
            if (local.equals(XPathSelector.getElementName()) && !dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[9])){

                Transform2 x = XPathSelector.fromNode(dsts.item(i));

                x.setAlgorithm(str);
                x.setNode(n);
                return x;

            }else if (local.equals(XPathSelector.getElementName()) && dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[8])){

                Transform2 x = XmlEncryptor.fromNode(dsts.item(i));
                x.setAlgorithm(str);
                x.setNode(n);
                return x;

            }else if (local.equals(XmlDecryptor.getLabel()) && dsts.item(i).getNamespaceURI().equalsIgnoreCase(names[7])){
                    
                Transform2 x = XmlDecryptor.fromNode(dsts.item(i));
                x.setAlgorithm(str);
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

    

    private static final String[] names;

    // Dekoduje napisy klasy z dwóch spakowanych ciągów.
    static{
        String[] decoded = new String[10];
        int count = unpack("", '\t', 75, decoded, 0);
        unpack("", ')', 98, decoded, count);
        names = decoded;
        NAMESPACE = names[0];
    }

    /**
     * Rozpakowuje ciąg napisów poprzedzonych długościami (pierwsza długość podana osobno).
     */
    private static int unpack(String packed, int length, int key, String[] out, int count) {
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
            tab[i] = (char) (tab[i] ^ (key ^ mask));
        }
        return new String(tab).intern();
    }
}
