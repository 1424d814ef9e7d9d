/*
 * Renders each list entry, a byte array, as a label whose text is plain during the list's first
 * rendering and HTML afterwards. The HTML pass splits the text into plain runs and marked-up spans
 * and styles them with the primary, secondary and emphasis attributes that ListViewer supplies. A
 * table of nine strings, built once when the class loads, holds the prefixes, suffixes, separators
 * and space replacements that this markup parsing uses. Between calls the renderer keeps a render
 * counter and an HTML builder.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * List cell renderer for byte values. The bytes are shown as text; once the list has been
 * rendered, the marked up parts of the text are shown with HTML styles.
 */
class TextCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Counts every call on this instance and is never reset. With a model of 5 items, calls 1 to 5
     * show plain text and call 6 onward shows HTML.
     */
    private int renderCount = 0;
    private static final String[] tags;

    static {
        // Each pass XORs one segment of l characters into the next slot. After a segment, the
        // character that follows gives the next segment's length. When the first block runs out, a
        // second block is read with key 126 and a first length of 6, and the loop ends when that
        // block runs out too.
        final String[] result = new String[9];
        int c = 0;
        String s = "";
        int m = s.length();
        int l = 2;
        int p = -1;
        int key = 71;
        boolean second = false;
        while (true) {
            p++;
            char[] ca = s.substring(p, p + l).toCharArray();
            for (int o = 0; o < ca.length; o++) {
                int mask;
                switch (o % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 11;
                    break;
                }
                // The mask cycles with the position mod 7. For example, position 8 gives 8 % 7 =
                // 1, so mask 99, and with key 71 the XOR value is 71 ^ 99 = 36.
                ca[o] = (char) (ca[o] ^ (key ^ mask));
            }
            result[c++] = new String(ca).intern();
            // Moves p onto the length character; the p++ at the top of the loop then steps past it
            // to the segment itself.
            p += l;
            if (p < m) {
                // each further segment is prefixed by its length
                l = s.charAt(p);
            } else if (!second) {
                // the remaining strings are stored in a second encoded block
                second = true;
                s = "";
                m = s.length();
                l = 6;
                p = -1;
                key = 126;
            } else {
                break;
            }
        }
        tags = result;
    }
    private HTMLBuilder htmlBuilder = new HTMLBuilder();
    final ListViewer style;

    /**
     * Create new cell renderer with the given styles of text.
     * @param listViewer
     */
    public TextCellRenderer(ListViewer listViewer) {
        style = listViewer;
    }

    @Override
    public Component getListCellRendererComponent(
            @SuppressWarnings("rawtypes") JList list
            , Object bytes
            , int index
            , boolean isSelected
            , boolean cellHasFocus
            )
    {
        renderCount++;
        final String t = new String((byte[]) bytes);
        setFont(ListViewer.getListFont());
        // plain text while the list is rendered for the first time, styled text afterwards
        if (renderCount <= list.getModel().getSize()) {
            setText(t);
        } else {
            // Any exception from the markup parsing, such as a bad substring index on malformed
            // input, falls back to the plain text so that the cell still renders.
            try {
                setText(toHtml(t));
            } catch (Exception e) {
                setText(t);
            }
        }
        return this;
    }

    private String toHtml(String t) {
        // A fresh builder for each cell keeps the previous cell's output out of this one.
        htmlBuilder = new HTMLBuilder();

        // Each pass sends the text before a span as plain text and the span from p1 to p2
        // inclusive as markup. The span needs its end after its start; otherwise the rest of the
        // text goes out as plain text and the loop ends.
        while (t.length() > 0) {
            int p1 = t.indexOf(""), p2 = t.indexOf("");
            if ((p1 >= 0) && (p2 > p1)) {
                if (p1 > 0) {
                    appendPlainText(t.substring(0, p1), htmlBuilder);
                }
                appendMarkup(t.substring(p1, p2 + 1), htmlBuilder);
                t = t.substring(p2 + 1);
            } else {
                appendPlainText(t, htmlBuilder);
                break;
            }
        }

        return htmlBuilder.toHTMLString();
    }
    private void appendMarkup(String b, HTMLBuilder bs) {
        String in = null, n = null, m = null, k = b;

        // Spans starting with tags[5] are emitted whole in the primary style. Other spans lose a
        // two- or one-character prefix and suffix, which are replaced by tags[2] and tags[4] or by
        // nothing.
        if (k.startsWith(tags[5])) {
            bs.addText(b, ListViewer.getPrimaryAttributes());
        } else {
            if (k.startsWith(tags[3])) {
                in = tags[2];
                n = b.substring(2);
            } else {
                in = "";
                n = b.substring(1);
            }

            if (n.endsWith(tags[6])) {
                m = tags[4];
                b = n.substring(0, n.length() - 2);
            } else {
                m = "";
                b = n.substring(0, n.length() - 1);
            }

            bs.addText(in, ListViewer.getPrimaryAttributes());

            int pt1 = b.indexOf(" ");
            // The first word needs a space after it at an index above zero; otherwise the whole
            // body is shown in the secondary style.
            if (pt1 > 0) {
                n = b.substring(0, pt1);
                b = b.substring(pt1 + 1);
                bs.addText(n, ListViewer.getSecondaryAttributes());
                // Each remaining piece must contain tags[1]. If it is missing, pt1 is -1 and
                // substring throws, which the caller turns into plain text.
                while (b != null && b.length() > 0) {
                    pt1 = b.indexOf(tags[1]);
                    int pt2 = b.indexOf("", pt1 + 2);
                    n = b.substring(0, pt1);
                    k = b.substring(pt1 + 2, pt2);
                    bs.addText(" ");
                    bs.addText(n, ListViewer.getSecondaryAttributes());
                    bs.addText(tags[0], ListViewer.getPrimaryAttributes());
                    bs.addText(k, ListViewer.getEmphasisAttributes());
                    bs.addText("", ListViewer.getPrimaryAttributes());
                    b = b.substring(pt2 + 1);
                }
                bs.addText(m, ListViewer.getPrimaryAttributes());
            } else {
                bs.addText(b, ListViewer.getSecondaryAttributes());
                bs.addText(m, ListViewer.getPrimaryAttributes());
            }
        }
    }
    private void appendPlainText(String b, HTMLBuilder bs) {
        String plain = b;
        // Runs of only whitespace have their spaces replaced with tags[8] and get no attributes.
        // Other runs use tags[7] and the emphasis style.
        if (plain.trim().length() == 0) {
            plain = StringUtil.replace(plain, " ", tags[8]);
            bs.addHTMLText(plain);
            return;
        } else {
            plain = StringUtil.replace(plain, " ", tags[7]);
        }
        bs.addHTMLText(plain, ListViewer.getEmphasisAttributes());
    }
}
