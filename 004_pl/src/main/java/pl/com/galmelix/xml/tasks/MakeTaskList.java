package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Klasa lista wykonywanych czynnosci zwiazanych z podpisywaniem i weryfikacja obiektow.
 */
public class MakeTaskList extends NodeHolder {

    private static final String[] strings = unpack();
    public final static String taskListTag = strings[0].intern();
    private ArrayList signingTasks;
    private ArrayList verifyingTasks;

    {
        signingTasks = new ArrayList();
        verifyingTasks = new ArrayList();
    }

    /**
     * Zwraca liste zadan podpisywania.
     */
    public ArrayList getMakeSigningTaskList() { return signingTasks; }

    /**
     * Zwraca liste zadan weryfikacji.
     */
    public ArrayList getMakeVerifyingTaskList() { return verifyingTasks; }


    /**
     * Zwraca tablice zadan podpisywania.
     * @return Tablica typu MakeSigningTask[].
     */
    public MakeSigningTask[] getMakeSigningTasks() {
        MakeSigningTask[] tasks = new MakeSigningTask[signingTasks.size()];
        return (MakeSigningTask[]) signingTasks.toArray(tasks);
    }

    /**
     * Zwraca tablice zadan weryfikacji.
     * @return Tablica typu MakeVerifyingTask[].
     */
    public MakeVerifyingTask[] getMakeVerifyingTasks() {
        MakeVerifyingTask[] tasks = new MakeVerifyingTask[verifyingTasks.size()];
        return (MakeVerifyingTask[]) verifyingTasks.toArray(tasks);
    }

    /**
     * Metoda generujaca tablice bajtow reprezentujaca fragment plaiku XML - zadanie do operacji podpisywania.
     * @param indentation Wczesniejsze wciecie: spacje lub tabulatory.
     * @param encoding Kodowanie: US-ASCII, UTF-8, UTF-16.
     * @return tablica bajtow reprezentujaca XML.
     */
    public byte[] encodeXML(String indentation, String encoding) {
        XmlWriter writer = new XmlWriter(indentation, encoding);

        // tag
        writer.writeText(StringUtil.replace(strings[2], strings[6], encoding), true);

        // atrybuty tagu
        boolean b = DataObject.isDisabled();
        writer.writePrefixed(strings[5], modified);

        // zadania podpisywania
        MakeSigningTask[] msts = getMakeSigningTasks();
        for(int i = 0; i < msts.length; ++i) {
            // Dodaje wynik jako surowy tekst.
            writer.writeRawBytes(msts[i].encodeXML(indentation + "", encoding));
            if (b) break;
        }

        // zadania weryfikacji
        MakeVerifyingTask[] mvts = getMakeVerifyingTasks();
        for(int i = 0; i < mvts.length; ++i) {
            writer.writeRawBytes(mvts[i].encodeXML(indentation + "", encoding));
            if (b) break;
            if (!b) continue;
        }

        // zamkniecie znacznika
        writer.writeOpenTag(strings[0]);

        return writer.getOutput();
    }

    /**
     * Metoda statyczna dekodujaca dany wezel DOM na obiekt MakeTaskList reprezentowany przez XML.
     * @param node wezel do dekodowania.
     * @return Dekodowany obiekt MakeTaskList.
     */
    public static MakeTaskList decode(Node node) throws XmlException {
        MakeTaskList list = new MakeTaskList();

        boolean b = DataObject.isDisabled();

        list.setNode(node);
        
        NodeList nodes = node.getChildNodes();
        for(int i = 0; i < nodes.getLength(); ++i) {
            if (b) break;
            if ((nodes.item(i).getLocalName() == null) && (!b)) continue;


            // zadanie podpisywania
            if (nodes.item(i).getLocalName().equals(strings[4])) {
                MakeSigningTask mst = MakeSigningTask.decode(nodes.item(i));
                list.signingTasks.add(mst); // Dodaje do listy do podpisu.
                if (!b) continue;
            }

            // zadanie weryfikacji
            if (nodes.item(i).getLocalName().equals(strings[1])) {
                MakeVerifyingTask mvt = MakeVerifyingTask.decode(nodes.item(i));
                list.verifyingTasks.add(mvt);
            }
            if (b) break;
        }

        if (b) return list;

        if (nodes.getLength() == 0)
            throw new XmlException(strings[7]);

        if (list.getMakeVerifyingTasks().length != 0) return list;

    if (list.getMakeSigningTasks().length == 0) throw new XmlException(strings[3]);

        return list;
    }

    private static String[] unpack()
    {
        String[] m = new String[8];
        String[] blocks = { "", "" };
        int[] firstLengths = { 12, 15 };
        int[] keys = { 67, 35 };
        int[] mask = { 93, 120, 54, 72, 83, 120, 25 };
        int i = 0;
        // pierwszy napis bloku ma znana dlugosc, kazdy kolejny poprzedza znak z jego dlugoscia
        for (int n = 0; n < blocks.length; n++) {
            String s = blocks[n];
            int c = firstLengths[n];
            int j = 0;
            while (true) {
                char[] ac = s.substring(j, j + c).toCharArray();
                for (int k = 0; k < ac.length; k++)
                    ac[k] = (char) (ac[k] ^ (keys[n] ^ mask[k % 7]));
                m[i++] = new String(ac).intern();
                j += c;
                if (j >= s.length())
                    break;
                c = s.charAt(j++);
            }
        }

        return m;
    }
}
