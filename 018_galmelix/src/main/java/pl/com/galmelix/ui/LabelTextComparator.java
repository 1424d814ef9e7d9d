/*
 * Orders JLabels by their text with String.compareTo, which is case-sensitive, so "Zeta" sorts
 * before "alpha".
 */
package pl.com.galmelix.ui;

import java.util.Comparator;

import javax.swing.JLabel;

public class LabelTextComparator
        implements Comparator<JLabel> {

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(T, T)
     */
    public int compare(JLabel l1, JLabel l2) {
        String text1 = l1.getText();
        String text2 = l2.getText();
        return text1.compareTo(text2);
    }
}
