/*
 * Presents a JAR archive inside the browser panel. listEntries opens the archive and turns each
 * entry into a DocumentInfo: directories get only a name, while files also get a size and a
 * modification time. describe renders the manifest's main attributes as an HTML table. Each method
 * opens its own JarFile and closes it in a finally block, so nothing stays open between calls. The
 * HTML labels come from the strings array, which the static initializer fills when the class
 * loads.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarNote extends Note {
    private static final long serialVersionUID = 1L;
    /**
     * Filled once by the static initializer below; describe reads indices 0, 1 and 2.
     */
    private static final String[] strings;

    public JarNote(boolean f0) {
        super(f0);
    }

    @Override
    protected DocumentInfo[] listEntries(String file) throws Exception {
        // Collects the entries in the order the archive enumerates them.
        List entries = new ArrayList();
        JarFile jarFile = new JarFile(new File(file));
        try {
            Enumeration e = jarFile.entries();
            // Equivalent to a loop on hasMoreElements; the break is the only exit.
            do {
                if (!e.hasMoreElements()) {
                    break;
                }
                JarEntry entry = (JarEntry)e.nextElement();
                // Directory entries use the two-argument constructor, with no size or date; file
                // entries carry getSize(), which is -1 when the size is unknown, and getTime()
                // wrapped in a Date.
                DocumentInfo info =
                    entry.isDirectory() ? new DocumentInfo(this, entry.getName())
                        : new DocumentInfo(this, entry.getName(), entry.getSize(),
                            new Date(entry.getTime()));
                entries.add(info);
            } while (true);
        } finally {
            // Runs even when reading the entries throws, and the exception still reaches the
            // caller.
            jarFile.close();
        }
        return (DocumentInfo[])(entries.toArray(new DocumentInfo[entries.size()]));
    }

    @Override
    protected String describe(String file) throws Exception {
        JarFile jarFile = new JarFile(new File(file));
        try {
            // The caller, Note.setValue, treats any exception from describe as having no
            // description.
            Manifest manifestMF = jarFile.getManifest();
            HTMLBuilder buffer = new HTMLBuilder();
            buffer.addText(strings[2]);
            buffer.addText(strings[0]);
            Attributes attributes = manifestMF.getMainAttributes();
            // With no main attributes, only the two leading text pieces are returned and no table
            // is built.
            boolean hasAttributes = attributes.size() > 0;
            if (hasAttributes) {
                buffer.openTABLE();
                Set names = attributes.keySet();
                Attributes.Name name;
                Object value;
                // Each attribute becomes one row: a name cell, a separator cell taken from
                // strings[1], and a value cell.
                for (Iterator i = names.iterator(); i.hasNext();) {
                    name = (Attributes.Name)i.next();
                    value = attributes.get(name);
                    buffer.openTR();
                    buffer.addTD(name.toString());
                    buffer.addTD(strings[1]);
                    buffer.addTD(value.toString());
                    buffer.closeTR();
                }
                buffer.closeTABLE();
            }
            return buffer.toHTMLString();
        } finally {
            jarFile.close();
        }
    }

    /**
     * Left empty; the tree is filled through setValue in Note.
     */
    @Override
    public void loadFile(File file) throws Exception {
    }

    // Dekodowanie zaszyfrowanych tekstow.
    static {
        // Splits data into chunks; the first chunk is 4 characters long, and the character after
        // each chunk gives the length of the next. Every character is XORed with 23 ^ mask, where
        // mask depends on the index modulo 7 and restarts for each chunk; for index 2 the mask is
        // 43, so the character is XORed with 23 ^ 43 = 60.
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 4;
        int position = -1;
        while (true) {
            // The pre-increment skips the length character read at the end of the previous pass;
            // on the first pass it moves from -1 to 0.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (23 ^ mask));
                index++;
            } while (index < chars.length);
            // Results are interned and stored in order; the array has room for three.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
        }
        strings = decoded;
    }

}
