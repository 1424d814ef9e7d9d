/*
 * Builds and shows a fixed window of labels and panels arranged with the jdesktop GroupLayout. The
 * constructor calls buildLayout, which creates the components and takes label texts from a
 * six-entry table filled once at class load. That method nests a header panel and a details panel
 * inside a top panel, adds an empty panel with a titled border, and packs the window. main queues
 * a MainFrameLauncher on the AWT event queue so the frame is created on the event thread.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class MainFrame extends javax.swing.JFrame {

    private static final long serialVersionUID = -7237970627969755705L;

    private JPanel detailsPanel;
    private JLabel titleLabel;
    private JLabel valueLabel;
    private JLabel statusLabel;
    private JLabel captionLabel;
    private JPanel topPanel;
    private JPanel headerPanel;
    private JPanel borderPanel;

    /**
     * Indexes 0, 1, 2 and 4 give label texts, index 3 is the border font name, and index 5 is a
     * message key resolved through MessageManager.
     */
    private static final String[] messageKeys;

    static {
        String[] texts = new String[6];
        // unpack returns the next free index, and the second call starts writing there, so the two
        // calls continue into one array.
        int count = unpack("", 5, 56, texts, 0);
        unpack("", 5, 83, texts, count);
        messageKeys = texts;
    }

    // Texts are stored XOR-encoded, packed as chunks that are each preceded by their length.
    private static int unpack(String packed, int length, int salt, String[] target, int next) {
        int position = 0;
        while (true) {
            target[next++] = decode(packed.substring(position, position + length), salt);
            position += length;
            if (position >= packed.length()) {
                return next;
            }
            // The numeric value of the prefix character becomes the next chunk's length, and the
            // position moves past the prefix.
            length = packed.charAt(position++);
        }
    }

    /**
     * Seven masks cycle by position modulo 7, each XORed with salt before being applied to a
     * character; interning makes equal results share one instance.
     */
    private static String decode(String text, int salt) {
        char[] chars = text.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (salt ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public MainFrame() {
        buildLayout();
    }

    private void buildLayout() {
        topPanel = new JPanel();
        headerPanel = new JPanel();
        titleLabel = new JLabel();
        statusLabel = new JLabel();
        detailsPanel = new JPanel();
        captionLabel = new JLabel();
        valueLabel = new JLabel();
        borderPanel = new JPanel();

        // EXIT_ON_CLOSE ends the whole JVM when this window closes, not only the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        titleLabel.setText(messageKeys[0]);
        statusLabel.setText(messageKeys[4]);
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        // The title label prefers 174 pixels and may grow without limit while the status label is
        // fixed at 27, so extra width goes to the title.
        headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup().add(titleLabel, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(statusLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)));
        // Both labels sit on a shared baseline row with a preferred height of 22.
        headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(headerPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(statusLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE).add(titleLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)));

        captionLabel.setText(messageKeys[1]);

        valueLabel.setText(messageKeys[2]);

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        // The value label is fixed at 164 and the caption at 27; the gap between them prefers 16
        // and absorbs any extra width.
        detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup().add(valueLabel, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE).add(captionLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)));
        detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(detailsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(captionLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).add(valueLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(detailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The header sits above the details, followed by a container gap that prefers 172 pixels
        // and can grow, leaving space below the content.
        topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(172, Short.MAX_VALUE)));

        // The border title is looked up by key through MessageManager, while the font family name
        // is used as it stands, at size 11 and in black.
        borderPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(messageKeys[5]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[3], Font.PLAIN, 11), new Color(0, 0, 0)));

        GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        // The bordered panel has no children, so its size comes only from these gaps: 191 by 158
        // preferred, growable in both directions.
        borderPanelLayout.setHorizontalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 191, Short.MAX_VALUE));
        borderPanelLayout.setVerticalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 158, Short.MAX_VALUE));

        GroupLayout panelLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(panelLayout);
        // The inner parallel group is not resizable, so the top and bordered panels are stretched
        // to the same width, followed by a trailing gap that prefers 178.
        panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(panelLayout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(178, Short.MAX_VALUE)));
        // The top panel is stacked over the bordered panel, with a bottom gap that prefers 91.
        panelLayout.setVerticalGroup(panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(borderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(91, Short.MAX_VALUE)));

        // pack sizes the frame from the preferred sizes set above, so it must come after every
        // layout is installed.
        pack();
    }

    public static void main(String[] args) {
        // Frame creation is deferred to the event dispatch thread, where Swing components are
        // meant to be built.
        EventQueue.invokeLater(new MainFrameLauncher());
    }
}
