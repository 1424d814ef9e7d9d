package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * La localisation d'une ressource
 *
 */
public class XmlFileLocator {

    /** Constante pour un fichier local ({@link java.io.File File}). */
    public static final int TYPE_FILE = 0;

    /** Constante pour une ressource repr√©sent√©e par une {@link java.net.URI URI}. */
    public static final int TYPE_URI = 1;

    public static final String BASE_NAME;

    /** Le mode de localisation */
    private int mode = -1;

    /** Le fichier */
    private File file = null;

    /** Les chaines de la classe */
    private static final String[] STRINGS;

    // D√©chiffrement des chaines de la classe, en deux parties.
    static {
        String[] strings = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int seed = 84;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0: key = 59; break;
                    case 1: key = 82; break;
                    case 2: key = 36; break;
                    case 3: key = 4; break;
                    case 4: key = 118; break;
                    case 5: key = 77; break;
                    default: key = 90; break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0006';
            pos = -1;
            seed = 58;
            lastPart = true;
        }
        STRINGS = strings;
        BASE_NAME = STRINGS[14];
    }

    /**
     * Constructeur √† partir d'un fichier.
     * @param mode le mode de localisation.
     * @param file le fichier.
     */
    public XmlFileLocator(int mode, File file) {
        ParameterValidator.assertRange(STRINGS[5], mode, TYPE_FILE, TYPE_URI);
        ParameterValidator.assertNotNull(STRINGS[11], file);

        this.mode = mode;
        this.file = file;
    }

    /**
     * Constructeur cr√©ant un fichier temporaire.
     * @param mode le mode de localisation.
     */
    public XmlFileLocator(int mode) {
        ParameterValidator.assertRange(STRINGS[2], mode, TYPE_FILE, TYPE_URI);

        this.mode = mode;
        file = createDefaultFile();
    }

    /**
     * Constructeur √† partir d'une chaine.
     * @param s la chaine repr√©sentant la localisation.
     */
    public XmlFileLocator(String s)
    {
        ParameterValidator.assertNotNull(STRINGS[13], s);

        boolean modeFile = false;
        boolean modeURI = false;

        try
        {
            s = s.trim();

            int inx1 = s.indexOf(STRINGS[4]);
            int inx2 = s.indexOf(STRINGS[18]);

            if (inx1 != 0 || inx2 <= 0)
            {
                throw new IllegalArgumentException();
            }

            inx1 = inx2+STRINGS[0].length();
            inx2 = s.indexOf(STRINGS[0], inx1);

            // Sans d√©limiteur de fin, l'objet reste sans mode ni fichier
            if (inx1 > 0 && inx2 > 0 && inx1 < inx2)
            {
                String str = s.substring(inx1, inx2);
                if (STRINGS[1].equals(str))
                {
                    modeFile = true;
                }
                else if (STRINGS[19].equals(str))
                {
                    modeURI = true;
                }
                else
                {
                    throw new IllegalArgumentException();
                }

                if (modeFile)
                {
                    mode = TYPE_FILE;
                }
                else if (modeURI)
                {
                    mode = TYPE_URI;
                }

                int inx3 = inx2 + STRINGS[0].length();
                if (inx3 <= 0)
                {
                    throw new IllegalArgumentException();
                }
                int inx4 = s.indexOf(STRINGS[8], inx3);
                if (inx4 <= 0)
                {
                    throw new IllegalArgumentException();
                }
                String uriString = s.substring(inx3, inx4);

                URI uri = new URI(uriString);
                file = new File(uri);
            }
        }
        catch (Throwable e)
        {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Accesseur de l'attribut <code>mode</code>.
     * @return le mode de localisation.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Accesseur de l'attribut <code>file</code>.
     * @return le fichier.
     */
    public File getFile() {
        return file;
    }

    /**
     * Repr√©sentation de l'objet sous forme de chaine.
     * @return la repr√©sentation de l'objet sous forme de chaine.
     */
    @Override
    public String toString() {
        String s = "";
        String sMode = null;
        String sUriFile = "";

        switch (mode) {
            case TYPE_FILE:
                sMode = STRINGS[12];
                break;

            case TYPE_URI:
                sMode = STRINGS[7];
                break;

            default:
                break;
        }

        sUriFile = file.toURI().toASCIIString();
        sUriFile = sUriFile.replace("", STRINGS[10]);

        s = STRINGS[16]+sMode+STRINGS[0]+sUriFile+STRINGS[0]+STRINGS[20];

        return s;
    }

    /**
     * Cr√©ation d'un fichier temporaire.
     * @return un objet de type {@link java.io.File File} de nom unique.
     */
    private static File createDefaultFile() {
        return createTempFile(STRINGS[17]);
    }

    /**
     * Cr√©ation d'un fichier temporaire.
     * @return un objet de type {@link java.io.File File} de nom unique.
     */
    public static File createTempFile(String suffix) {
        String sep = System.getProperty(STRINGS[3]);

        if (StringUtil.isEmpty(sep)) {
            sep = System.getProperty(STRINGS[15]);
        }

        if (StringUtil.isEmpty(sep)) {
            throw new RuntimeException(STRINGS[6]);
        }

        if (!sep.endsWith("")) {
            if (!sep.endsWith("")) {
                sep = sep + File.separator;
            }
        }

        if (StringUtil.isEmpty(suffix)) {
            return new File(sep+UUID.randomUUID().toString());
        }
        else {
            return new File(sep+suffix+UUID.randomUUID().toString());
        }
    }

    /**
     * Effectue une conversion depuis une chaine.
     * @param s chaine √† convertir.
     * @return une instance de {@link XmlFileLocator} cr√©√©e depuis la chaine.
     */
    public static XmlFileLocator tryParse(String s) {
        ParameterValidator.assertNotEmpty(STRINGS[9], s);

        try
        {
            XmlFileLocator fl = new XmlFileLocator(s);

            return fl;
        }
        catch (Exception ex)
        {
            return null;
        }

    }

}
