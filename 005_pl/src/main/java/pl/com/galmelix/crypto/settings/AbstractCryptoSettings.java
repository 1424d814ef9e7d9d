package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractCryptoSettings {

    public static final int NONE = 0;
    public static final int PENDING = 1;
    public static final int ACTIVE = 2;
    public static final int SIGNED = 3;
    public static final int ENCRYPTED = 4;
    public static final int FAILED = 5;

    private CertificateInfoSettings current = null;

    private List<CertificateInfoSettings> items = new ArrayList<>();
    private int state = -1;

    private static final String[] XML_STRINGS;

    static {
        // Decodes the string table: length-prefixed chunks, XOR-ed with a per-source key.
        String[] strings = new String[8];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u000e';
        int key = 20;
        boolean lastSource = false;
        int index = -1;
        while (true) {
            index++;
            char[] chunk = source.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chunk.length; position++) {
                char value = chunk[position];
                switch (position % 7) {
                    case 0: {
                        value ^= key ^ 7;
                        break;
                    }
                    case 1: {
                        value ^= key ^ 19;
                        break;
                    }
                    case 2: {
                        value ^= key ^ 56;
                        break;
                    }
                    case 3: {
                        value ^= key ^ 117;
                        break;
                    }
                    case 4: {
                        value ^= key ^ 50;
                        break;
                    }
                    case 5: {
                        value ^= key ^ 4;
                        break;
                    }
                    default: {
                        value ^= key ^ 91;
                    }
                }
                chunk[position] = value;
            }
            strings[count++] = new String(chunk).intern();
            index += chunkLength;
            if (index < sourceLength) {
                chunkLength = source.charAt(index);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = source.length();
            chunkLength = '\u000e';
            index = -1;
            key = 116;
            lastSource = true;
        }
        XML_STRINGS = strings;
    }

    public List<CertificateInfoSettings> getItems() {
        return items;
    }

    public void setItems(final List<CertificateInfoSettings> items) {
        this.items = items;
    }

    public void setCurrent(CertificateInfoSettings current) {
        this.current = current;
        this.state = SIGNED;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    public byte[] toXml(final String string, String data) throws Exception {
        final XmlWriter export = new XmlWriter("", data);
        final boolean noEntries = Settings.getEntries() == null;
        try {
            export.writeIndented(string);
            export.writeBlankLine(true);
            if (noEntries) {
                // Without entries only a pending state writes the encoded data.
                if (getState() == PENDING) {
                    export.writeRawBytes(current.encode(data));
                }
            } else if (getState() == NONE) {
                export.writePrefixed(XML_STRINGS[6], false);
                export.writeOpenTag(XML_STRINGS[0]);
            } else if (getState() == PENDING) {
                export.writePrefixed(XML_STRINGS[2], false);
                export.writeOpenTag(XML_STRINGS[7]);
            } else if (getState() == ACTIVE) {
                export.writePrefixed(XML_STRINGS[5], false);
                export.writeOpenTag(XML_STRINGS[1]);
            } else if (getState() == ENCRYPTED) {
                export.writePrefixed(XML_STRINGS[3], false);
                export.writeOpenTag(XML_STRINGS[4]);
            } else if (getState() == SIGNED) {
                export.writeRawBytes(current.encode(data));
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }
        export.writeOpenTag(string);
        return export.getOutput();
    }

    public CertificateInfoSettings getCurrent() {
        return current;
    }

    private static Exception passThrough(final Exception exception) {
        return exception;
    }
}
