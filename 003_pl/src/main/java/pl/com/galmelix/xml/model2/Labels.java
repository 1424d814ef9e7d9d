/*
 * Builds the constant text once, at class load, by unmasking an embedded string character by
 * character and interning the result.
 */
package pl.com.galmelix.xml.model2;

public class Labels {

    public static final String text;
    
    // decodes the text
    static {
        String s = "";
        char[] ch = s.toCharArray();
        int len = ch.length;
        for(int k = 0; k < (len > 1 ? len : 1); k++) {
            int n = len > 1 ? len : k+1;
            for(; k < n; k++) {
                // The mask is 39 XOR table[k % 7], so positions k and k+7 share a mask.
                ch[k] = (char) (ch[k] ^ (39 ^ new int[] { 100, 104, 19, 25, 40, 18, 77 }[k % 7]));
            }
        }
        text = new String(ch).intern();
    }
    
}
