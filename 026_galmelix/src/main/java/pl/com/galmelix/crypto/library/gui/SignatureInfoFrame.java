/*
 * A window showing two rows of labels above an empty panel with a titled border, laid out with the
 * swing-layout GroupLayout classes. The constructor runs initComponents. That method creates the
 * components and sets label texts from the static texts table. It nests rowPanel and detailsPanel
 * inside headerPanel, places headerPanel above borderPanel in the content pane, and packs the
 * frame. main queues a SignatureInfoFrameLauncher on the AWT event queue.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SignatureInfoFrame extends JFrame {

    /**
     * An explicit id, so Java serialization does not derive one from the class structure.
     */
    private static final long serialVersionUID = -7237970627969755705L;
    private JPanel detailsPanel;
    private JLabel nameLabel;
    private JLabel dateLabel;
    private JLabel valueLabel;
    private JLabel typeLabel;
    private JPanel headerPanel;
    private JPanel rowPanel;
    private JPanel borderPanel;

    public SignatureInfoFrame() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        headerPanel = new JPanel();
        rowPanel = new JPanel();
        nameLabel = new JLabel();
        valueLabel = new JLabel();
        detailsPanel = new JPanel();
        typeLabel = new JLabel();
        dateLabel = new JLabel();
        borderPanel = new JPanel();

        // EXIT_ON_CLOSE makes closing this frame end the whole application, not just hide the
        // window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        nameLabel.setText(texts[4]);

        valueLabel.setText(texts[0]);

        GroupLayout rowPanelLayout = new GroupLayout(rowPanel);
        rowPanel.setLayout(rowPanelLayout);
        // The name label has a default minimum, a preferred width of 174 and a maximum of
        // Short.MAX_VALUE, so it takes all extra width. The value label is fixed at 27, because
        // its minimum, preferred and maximum are all its preferred size. The sequence is aligned
        // trailing.
        rowPanelLayout.setHorizontalGroup(
                rowPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, rowPanelLayout.createSequentialGroup()
                                .add(nameLabel, GroupLayout.DEFAULT_SIZE, 174,
                                        Short.MAX_VALUE)
                                .addPreferredGap(
                                        LayoutStyle.RELATED)
                                .add(valueLabel, GroupLayout.PREFERRED_SIZE,
                                        27,
                                        GroupLayout.PREFERRED_SIZE)));
        // Both labels share a baseline; each prefers 22 pixels of height and may grow without
        // limit.
        rowPanelLayout.setVerticalGroup(rowPanelLayout.createParallelGroup(
                GroupLayout.LEADING)
                .add(rowPanelLayout.createParallelGroup(
                        GroupLayout.BASELINE).add(valueLabel,
                        GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                        .add(nameLabel, GroupLayout.DEFAULT_SIZE, 22,
                                Short.MAX_VALUE))
                                );

        typeLabel.setText(texts[2]);

        dateLabel.setText(texts[3]);

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        // The date label is fixed at 164 and the type label at 27. The gap between them prefers 16
        // and may grow to Short.MAX_VALUE, so extra width widens the gap instead of stretching
        // either label.
        detailsPanelLayout.setHorizontalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup()
                                .add(dateLabel, GroupLayout.PREFERRED_SIZE,
                                        164,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                        LayoutStyle.RELATED, 16,
                                        Short.MAX_VALUE).add(typeLabel,
                                        GroupLayout.PREFERRED_SIZE,
                                        27,
                                        GroupLayout.PREFERRED_SIZE)));
        detailsPanelLayout.setVerticalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(detailsPanelLayout.createParallelGroup(
                                GroupLayout.BASELINE).add(typeLabel,
                                GroupLayout.PREFERRED_SIZE, 22,
                                GroupLayout.PREFERRED_SIZE)
                                .add(dateLabel, GroupLayout.PREFERRED_SIZE,
                                        22, GroupLayout.PREFERRED_SIZE))
                                );

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        // Both rows stretch to the header's full width, so the value and type labels line up on
        // the right edge.
        headerPanelLayout.setHorizontalGroup(
                headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(rowPanel, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(detailsPanel, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The rows keep their preferred heights with a related gap between them; the trailing
        // container gap prefers 172 and absorbs any extra height.
        headerPanelLayout.setVerticalGroup(
                headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(headerPanelLayout.createSequentialGroup()
                                .add(rowPanel,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                        LayoutStyle.RELATED)
                                .add(detailsPanel,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(172,
                                        Short.MAX_VALUE)));

        // The title text is MessageManager.getMessage(texts[1]), in font family texts[5], style 0
        // (plain), size 11, coloured black. A null border means the titled border wraps the look
        // and feel's default border.
        borderPanel.setBorder(javax.swing.BorderFactory
                .createTitledBorder(null, pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(texts[1]),
                        javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                        javax.swing.border.TitledBorder.DEFAULT_POSITION,
                        new java.awt.Font(texts[5], 0, 11), new java.awt.Color(
                                0, 0, 0)));

        GroupLayout borderPanelLayout = new GroupLayout(
                borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        // Because the panel has no children, its size comes from an empty gap: 191 preferred width
        // (0 minimum, unlimited maximum) and 158 preferred height.
        borderPanelLayout.setHorizontalGroup(borderPanelLayout
                .createParallelGroup(GroupLayout.LEADING).add(0, 191,
                        Short.MAX_VALUE));
        borderPanelLayout.setVerticalGroup(borderPanelLayout
                .createParallelGroup(GroupLayout.LEADING).add(0, 158,
                        Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        // The non-resizable parallel group takes its widest member's preferred width, and both
        // panels, with unlimited maximums, stretch to that width. The header and the bordered
        // panel therefore share one width. The container gap, preferring 178, takes any surplus on
        // the right.
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(layout
                                .createSequentialGroup()
                                .add(layout
                                        .createParallelGroup(
                                                GroupLayout.TRAILING,
                                                false)
                                        .add(
                                                GroupLayout.LEADING,
                                                headerPanel,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .add(
                                                GroupLayout.LEADING,
                                                borderPanel,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE))
                                .addContainerGap(178, Short.MAX_VALUE)));
        // The header sits at its preferred height, then a related gap, then the bordered panel at
        // its preferred height, then a container gap preferring 91 that takes any extra height.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.LEADING)
                .add(layout
                        .createSequentialGroup()
                        .add(headerPanel,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addPreferredGap(
                                LayoutStyle.RELATED).add(borderPanel,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap(91,
                                Short.MAX_VALUE)));

        // pack must follow every setLayout call, because it sizes the frame from the preferred
        // sizes these layouts report.
        pack();
    }

    public static void main(String[] args) {
        // invokeLater returns at once; the launcher runs later on the event dispatch thread, where
        // Swing components are meant to be created and changed.
        java.awt.EventQueue.invokeLater(new SignatureInfoFrameLauncher());
    }

    /**
     * Six entries filled by the static initialiser. Indices 4, 0, 2 and 3 are label texts, 1 is
     * the argument for the border title's MessageManager lookup, and 5 is the title font family.
     */
    private static final String[] texts;

    // Decodes the string table.
    static {
        // Uses the same segmented format: each segment's length is the character before it, and
        // the first segment of each string is 5 long. Each character is XORed with key ^ mask,
        // where the mask cycles by position modulo 7. At position 0, key 105 gives 105 ^ 2 = 107
        // and key 41 gives 41 ^ 2 = 43. The two strings must yield at most six segments, or
        // strings[n++] throws.
        String[] strings = new String[6];
        int n = 0;
        String s = "";
        int encodedLength = s.length();
        char partLength = 5;
        int pos = -1;
        int key = 105;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = s.substring(pos, pos + partLength).toCharArray();
            int length = chars.length;
            int k = 0;
            // strings of at most one character are decoded before the length is checked
            boolean decodeFirst = length <= 1;
            while (decodeFirst || k < length) {
                decodeFirst = false;
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 37;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            }

            strings[n++] = new String(chars).intern();
            pos += partLength;

            if (pos < encodedLength) {
                partLength = s.charAt(pos);
            } else if (!secondPart) {
                s = "";
                encodedLength = s.length();
                partLength = 5;
                pos = -1;
                key = 41;
                secondPart = true;
            } else {
                break;
            }
        }

        texts = strings;
    }
}
