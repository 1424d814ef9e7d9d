package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Klasa zadania wykonywanego w czasie weryfikacji obiektow.
 */
public class MakeVerifyingTask extends NodeHolder {

    private static final String[] strings = unpack();
    public final static String verifyingTaskTag = strings[5].intern();
    private MakeVerifyingTaskProperties properties = null;
    private ArrayList signatureContainers;
    private Attachments attachments = null;
    private AttachmentMap attachmentMap = null;

    {
        signatureContainers = new ArrayList();
    }

    /**
     * Zwraca liste weryfikowanych obiektow.
     */
    public ArrayList getSignatureContainerList() { return signatureContainers; }

    /**
     * Zwraca instancje ustawien weryfikacji.
     */
    public MakeVerifyingTaskProperties getMakeVerifyingTaskProperties() {
        return properties;
    }

     /**
     * Ustawia instancje ustawien weryfikacji.
      * @param properties Instancja obiektu konfiguracji weryfikacji.
     */
    public void setMakeVerifyingTaskProperties(MakeVerifyingTaskProperties properties) {
        this.properties = properties;
    }

    /**
     * Zwraca tablice obiektow mozliwych do weryfikacji.
     * @return Tablica obiektow typu SigantureContainer[].
     */
    public SignatureContainer[] getSignatureContainers() {
        SignatureContainer[] signatureContainers_ai = new SignatureContainer[signatureContainers.size()];
        return (SignatureContainer[]) signatureContainers.toArray(signatureContainers_ai);
    }

    /**
     * Zwraca zalaczniki.
     */
    public Attachments getAttachments() {
        return attachments;
    }

    /**
     * Ustawia zalaczniki.
      * @param attachments Zalaczniki.
     */
    public void setAttachments(Attachments attachments) {
        this.attachments = attachments;
    }

    /**
     * Zwraca mape zalacznikow.
     */
    public AttachmentMap getAttachmentMap()
    {
        return attachmentMap;
    }

    /**
     * Ustawia mape zalacznikow.
     */
    public void setAttachmentMap(AttachmentMap attachmentmap)
    {
        attachmentMap = attachmentmap;
    }

    /**
     * Metoda generujaca tablice bajtow reprezentujaca fragment plaiku XML - zadanie do operacji weryfikacji.
     * @param indentation Wczesniejsze wciecie: spacje lub tabulatory.
     * @param encoding Kodowanie: US-ASCII, UTF-8, UTF-16.
     * @return tablica bajtow reprezentujaca XML.
     */
    public byte[] encodeXML(String indentation, String encoding) {
        XmlWriter writer = new XmlWriter(indentation, encoding);

        // atrybuty taga
        boolean b = DataObject.isDisabled();
        writer.writePrefixed(strings[3], modified);

        // wlasciwosci zadania weryfikacji
        writer.writeRawBytes(this.properties.encodeXML(indentation + "", encoding));

        // kontenery podpisow
        SignatureContainer[] scs = getSignatureContainers();
        for(int i = 0; i < scs.length; ++i) {
            // Dodaje wynik jako surowy tekst.
            writer.writeRawBytes(scs[i].encodeXML(indentation + "", encoding));
            if (b) break;
            if (!b) continue;
        }

        // mapa zalacznikow
        if ((attachmentMap != null) && (!b))
            writer.writeRawBytes(attachmentMap.encodeXML(indentation + "", encoding));
        if (attachments != null)
            writer.writeRawBytes(this.attachments.encodeXML(indentation + "", encoding));

        // zamkniecie znacznika
        writer.writeOpenTag(strings[5]);

        return writer.getOutput();
    }

    /**
     * Metoda statyczna dekodujaca dany wezel DOM na obiekt MakeVerifyingTask reprezentowany przez XML
     * @param node wezel do dekodowania.
     * @return Dekodowany obiekt MakeVerifyingTask.
     */
    public static MakeVerifyingTask decode(Node node) throws XmlException {
        MakeVerifyingTask makeverifyingtask = new MakeVerifyingTask();

        boolean b = DataObject.isEnabled();
        
        makeverifyingtask.setNode(node);

        NodeList nodes = node.getChildNodes();
        for(int i = 0; i < nodes.getLength(); ++i) {
            if (!b) break;
            if ((nodes.item(i).getLocalName() == null) && b) continue;

            // wlasciwosci zadania weryfikacji
            if (nodes.item(i).getLocalName().equals(strings[1])) {
                MakeVerifyingTaskProperties mvtp = MakeVerifyingTaskProperties.decode(nodes.item(i));
                makeverifyingtask.setMakeVerifyingTaskProperties(mvtp);
                if (b) continue;
            }

            // kontener podpisu
            if (nodes.item(i).getLocalName().equals(strings[2])) {
                SignatureContainer sc = SignatureContainer.decode(nodes.item(i));
                makeverifyingtask.signatureContainers.add(sc);
                if (b) continue;
            }

            // mapa zalacznikow
            if (nodes.item(i).getLocalName().equals(strings[4])) {
                AttachmentMap attachmentmap = AttachmentMap.decode(nodes.item(i));
                makeverifyingtask.setAttachmentMap(attachmentmap);
                if (b) continue;
            }

            // zalaczniki
            if (nodes.item(i).getLocalName().equals(strings[6]))
                makeverifyingtask.setAttachments(Attachments.decode(nodes.item(i)));
        }

        if (nodes.getLength() == 0) throw new XmlException(strings[0]);

        return makeverifyingtask;
    }

    private static String[] unpack()
    {
        String as[] = new String[7];
        String[] blocks = { "", "" };
        int[] firstLengths = { 46, 17 };
        int[] keys = { 18, 58 };
        int[] mask = { 40, 110, 85, 72, 10, 88, 33 };
        int k = 0;
        // pierwszy napis bloku ma znana dlugosc, kazdy kolejny poprzedza znak z jego dlugoscia
        for (int n = 0; n < blocks.length; n++) {
            String s = blocks[n];
            int c = firstLengths[n];
            int pos = 0;
            while (true) {
                char[] ac = s.substring(pos, pos + c).toCharArray();
                for (int i = 0; i < ac.length; i++)
                    ac[i] = (char) (ac[i] ^ (keys[n] ^ mask[i % 7]));
                as[k++] = new String(ac).intern();
                pos += c;
                if (pos >= s.length())
                    break;
                c = s.charAt(pos++);
            }
        }

        return as;
    }
}
