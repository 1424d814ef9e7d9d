/*
 * Holds one HTML attribute as a key and a string value, and renders it by filling a shared format
 * template with the lower-cased key and the value. appendTo writes that same text into a caller's
 * builder. compareTo orders attributes by the lower-cased key, so two keys that differ only in
 * case compare as equal.
 */
package pl.com.galmelix.g.markup;

public class Attribute2 implements Renderable, Comparable<Attribute2> {

    private HtmlAttribute key = null;

    private String value = null;

    private static final String template;

    static {
        char[] messChar = "".toCharArray();
        int i = 0;
        // Every character is XOR-ed with 63 and a key repeating every seven positions.
        do {
            messChar[i] = (char) (messChar[i] ^ (63 ^ ((i % 7 == 0) ? 64
                    : (i % 7 == 1) ? 127
                            : (i % 7 == 2) ? 99
                                    : (i % 7 == 3) ? 114
                                            : (i % 7 == 4) ? 119
                                                    : (i % 7 == 5) ? 17
                                                            : 36)));
            i++;
        } while (messChar.length > i);
        template = new String(messChar).intern();
    }

    public Attribute2(HtmlAttribute key, String value) {
        this.setKey(key);
        this.setValue(value);
    }

    public void setKey(HtmlAttribute key) {
        this.key = key;
    }

    /**
     * Lower-cases the key's toString form. A null key makes this throw, and toString and compareTo
     * then throw as well.
     */
    public String getKey() {
        return key.toString().toLowerCase();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The template receives exactly two arguments, the key first and then the value.
        return String.format(template, getKey(), getValue());
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(toString());
    }

    @Override
    public int compareTo(Attribute2 other) {
        return getKey().compareTo(other.getKey());
    }
}
