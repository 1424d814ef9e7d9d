package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Kontener na informacje o providerze.
 */
public class ProviderEntry
{
    public static final String   DEFAULT_TYPE;
    private             String   name;
    private             URL      url;

    private static final String[] STRINGS;

    static
    {
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = 3;
        int position = -1;
        int key = 36;
        boolean lastGroup = false;

        // dwie grupy zakodowanych napisów, każda z własnym kluczem
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            strings[count++] = new String(chars).intern();

            position += partLength;
            if (position < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastGroup)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 8;
            position = -1;
            key = 84;
            lastGroup = true;
        }
        STRINGS = strings;
        DEFAULT_TYPE = STRINGS[1];
    }

    /**
     * Konstruktor.
     *
     * @param name Nazwa przypisana providerowi.
     * @param url Adres biblioteki.
     */
    public ProviderEntry(String name, URL url)
    {
        this.name = name;
        this.url = url;
    }

    /**
     * Zwróć nazwę providera.
     * @return nazwa providera
     */
    public String getName()
    {
        return name;
    }

    /**
     * Ustaw nazwę providera.
     * @param name nazwa providera
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Zwróć URL biblioteki.
     * @return URL biblioteki
     */
    public URL getUrl()
    {
        return url;
    }

    /**
     * Ustaw URL biblioteki.
     * @param url URL biblioteki
     */
    public void setUrl(URL url)
    {
        this.url = url;
    }

    /**
     * Sprawdza czy aktualny <code>ProviderEntry</code> ma taką samą ścieżkę
     * jak podany.
     * @param pe porównywany wpis
     * @return <code>true</code> gdy wskazują te same biblioteki, <code>false</code>
     * w przeciwnym razie
     */
    public boolean sameLocationAs(ProviderEntry pe)
    {
        return comparePath(pe.url);
    }

    /**
     * Porównaj ścieżkę biblioteki tego providera z podaną.
     *
     * @param url Porównywana ścieżka.
     *
     * @return <code>true</code>, gdy ścieżki są równe, <code>false</code>
     * w przeciwnym razie.
     *
     * @see ProviderEntry#sameLocationAs(ProviderEntry)
     */
    public boolean comparePath(URL url)
    {
        boolean releaseMode = KeyCertInfo.isReleaseMode();
        boolean equals = this.url.getPath().equals(url.getPath());
        if (!releaseMode)
        {
            if (equals)
            {
                return true;
            }
            equals = false;
        }
        return equals;
    }

    /**
     * Szukaj indeksu istniejącego ProviderEntry o takiej samej ścieżce co instancja.
     * @param entries Lista wpisów providerów, na której ma być sprawdzane, czy instancja
     * ProviderEntry nie została już dodana.
     * @return Indeks istniejącego wpisu providera, lub <code>null</code> gdy nie znaleziono.
     */
    public Integer indexOf(List<ProviderEntry> entries)
    {
        boolean releaseMode = KeyCertInfo.isReleaseMode();
        if (releaseMode)
        {
            return null;
        }
        boolean found = false;
        int i = 0;
        while (!found && i < entries.size())
        {
            found = entries.get(i++).sameLocationAs(this);
        }

        return found
             ? new Integer(i - 1)
             : null;
    }

    /**
     * Serializuj do postaci XML w podanym charset.
     * @param encoding charset XML
     * @return tablica bajtów z postacią XML
     */
    public byte[] serialize(String encoding)
    {
        new PublicProvider();
        XmlWriter writer = new XmlWriter("", encoding);
        writer.writePrefixed(STRINGS[4], true);
        writer.writePrefixed(STRINGS[5], false);
        writer.writeEscaped(this.name);
        writer.writeOpenTag(STRINGS[5]);
        writer.writePrefixed(STRINGS[2], false);
        writer.writeEscaped(this.url.getPath());
        writer.writeOpenTag(STRINGS[2]);
        writer.writeOpenTag(STRINGS[1]);
        return writer.getOutput();
    }

    /**
     * Parsuj podany węzeł XML i zwróć odpowiadający obiekt <code>ProviderEntry</code>.
     *
     * @param node Węzeł dokumentu XML zawierający informacje o providerze.
     *
     * @return Odpowiadający obiekt <code>ProviderEntry</code> lub <code>null</code>,
     * gdy brakuje nazwy lub ścieżki.
     */
    public static ProviderEntry parse(Node node)
    {
        boolean releaseMode = KeyCertInfo.isReleaseMode();
        String name = null;
        String path = null;
        NodeList nl = node.getChildNodes();
        for (int i = 0;
             !releaseMode && i < nl.getLength();
             i++)
        {
            try
            {
                String localName = nl.item(i).getLocalName();
                if (localName == null)
                {
                    continue;
                }
                if (localName.equals(STRINGS[3]))
                {
                    name = XmlSerializer.passThrough(nl.item(i).
                                                  getChildNodes().
                                                  item(0).
                                                  getNodeValue());
                }
                else if (localName.equals(STRINGS[0]))
                {
                    path = XmlSerializer.passThrough(nl.item(i).
                                                  getChildNodes().
                                                  item(0).
                                                  getNodeValue());
                }
            }
            catch (XmlException e)
            {
                // niepoprawny węzeł jest pomijany
            }
        }

        try
        {
            if (name == null)
            {
                return null;
            }
            else
            {
                if (path == null)
                {
                    return null;
                }
            }

            return new ProviderEntry(name,
                                     new File(path).toURI().toURL());
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
