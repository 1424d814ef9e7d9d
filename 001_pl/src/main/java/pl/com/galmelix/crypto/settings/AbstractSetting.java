/*
 * Builds an XML fragment for one setting, with the body chosen by an integer state that starts at
 * -1. States 0, 1, 2 and 4 each write a pair of names from the static NAMES table, while state 3,
 * which setSection sets, embeds the bytes encoded by the attached KeyCertSettings. NAMES is filled
 * once, at class load, by XOR-decoding two strings segment by segment.
 */
package pl.com.galmelix.crypto.settings;

import pl.com.galmelix.xml.XmlWriter;

/**
 * Bazowa klasa ustawienia zapisywanego do XML.
 *
 */
public abstract class AbstractSetting {

    private KeyCertSettings section = null;
    /**
     * -1 matches no case, so until a state is set readFrom writes only the tag name before and
     * after an empty body.
     */
    private int state = -1;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    private static final String[] NAMES = decodeNames("", "");

    public AbstractSetting() {}

    public void setSection(final KeyCertSettings value) {
        this.section = value;
        // Attaching a section also sends readFrom into the branch that embeds the section's
        // encoded bytes, replacing any earlier state.
        this.state = TYPE_THREE;
    }

    public int getState() {
        return this.state;
    }

    public void setState(final int value) {
        this.state = value;
    }

    /**
     * Zapisuje dana instancje.
     * @param tagName nazwa tagu
     * @param encoding kodowanie
     * @return tablica bajtow zawierajaca tekst XMLa
     * @throws Exception
     */
    public byte[] readFrom(final String tagName, final String encoding) throws Exception {
        // The output is written in order: indented tag name, blank line, state-specific body, then
        // the tag name again through writeOpenTag; getOutput returns all of it.
        XmlWriter writer = new XmlWriter("", encoding);
        writer.writeIndented(tagName);
        writer.writeBlankLine(true);
        // Each numbered case writes an odd-then-even pair of NAMES entries, for example state 2
        // writes NAMES[3] prefixed and then NAMES[2] as a tag. TYPE_THREE falls to default, and
        // any other value writes no body.
        switch (getState()) {
            case TYPE_ZERO:
                writer.writePrefixed(NAMES[7], false);
                writer.writeOpenTag(NAMES[6]);
                break;
            case TYPE_ONE:
                writer.writePrefixed(NAMES[1], false);
                writer.writeOpenTag(NAMES[0]);
                break;
            case TYPE_TWO:
                writer.writePrefixed(NAMES[3], false);
                writer.writeOpenTag(NAMES[2]);
                break;
            case TYPE_FOUR:
                writer.writePrefixed(NAMES[5], false);
                writer.writeOpenTag(NAMES[4]);
                break;
            default:
                if (getState() == TYPE_THREE) {
                    writer.writeRawBytes(this.section.encode(encoding));
                }
        }
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public KeyCertSettings getSection() {
        return this.section;
    }

    /**
     * Odkodowuje tablice zaciemnionych nazw zapisanych w dwoch napisach.
     */
    private static String[] decodeNames(final String first, final String second) {
        final String[] result = new String[8];
        final int count = decodeSegments(first, 23, 72, result, 0);
        decodeSegments(second, 14, 69, result, count);
        return result;
    }

    /**
     * Odkodowuje kolejne segmenty napisu; po kazdym segmencie znak okresla
     * dlugosc nastepnego. Zwraca liczbe zapisanych elementow.
     */
    private static int decodeSegments(final String data, final int firstLength, final int base,
                                      final String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            final char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // Each char is XORed with base XOR a mask that cycles every 7 positions; with the
                // first call's base of 72, position 0 uses 72^89 = 17 and position 1 uses 72^10 =
                // 66.
                chars[i] = (char) (chars[i] ^ (base ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            // The char after a segment gives, as its code, the length of the next segment; a char
            // with code 5 makes the next segment 5 chars long, and pos then skips past that length
            // char.
            length = data.charAt(pos);
            pos++;
        }
    }
}
