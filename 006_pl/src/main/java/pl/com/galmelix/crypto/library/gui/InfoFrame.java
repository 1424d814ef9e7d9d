/*
 * Builds a window with two rows of label pairs stacked in an info panel, above an empty panel with
 * a titled border, laid out with the org.jdesktop GroupLayout. Every label text, the border's font
 * name and the message key for its title come from labelTexts. The static initializer fills
 * labelTexts once when the class loads, before any constructor can run. The constructor builds and
 * packs the whole window in one call, and main only schedules an AppLauncher on the event dispatch
 * thread.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class InfoFrame extends JFrame {

    private static final long serialVersionUID = -7237970627969755705L;
    private JPanel bottomPanel;
    private JLabel topLabel;
    private JLabel bottomLabel;
    private JLabel topValueLabel;
    private JLabel bottomValueLabel;
    private JPanel infoPanel;
    private JPanel topRowPanel;
    private JPanel titledPanel;

    /**
     * Index 0 is the border's font name and index 4 is a MessageManager key for the border title.
     * Indices 1, 2, 3 and 5 are set directly as label texts.
     */
    private static final String labelTexts[];

    static {
        // Decodes the label texts, stored as two encoded blocks of length-prefixed parts
        String tempString[] = new String[6];
        int tempIndex = 0;
        String tempParts = "";
        int tempLimit = tempParts.length();
        // The first part of a block has no length prefix; its length is set here, 6 for the first
        // block and 12 for the second. Every later part is preceded by one char whose value is its
        // length. Trace: tempFrom goes from -1 to 0, chars 0 to 5 are read, and tempFrom becomes
        // 6. charAt(6) then gives the next length, and the increment at the loop head skips that
        // prefix char.
        int tempLength = 6;
        int tempFrom = -1;
        int cryptKey = 80;
        boolean secondBlock = false;
        while (true) {
            tempFrom++;
            char chars[] = tempParts.substring(tempFrom, tempFrom + tempLength).toCharArray();
            int i1 = 0;
            do {
                // Each char is XORed with the block's cryptKey combined with one of seven
                // constants chosen by position modulo 7, so position 7 uses the same constant as
                // position 0.
                chars[i1] = (char) (chars[i1] ^ (cryptKey ^ (i1 % 7 != 0 ? i1 % 7 != 1 ? i1 % 7 != 2 ? i1 % 7 != 3 ? i1 % 7 != 4 ? i1 % 7 != 5 ? 64 : 7 : 4 : 87 : 85 : 30 : 11)));
                i1++;
            } while (i1 < chars.length);
            tempString[tempIndex++] = new String(chars).intern();
            tempFrom += tempLength;
            // While chars remain in the current block, the next length is read. Once a block is
            // used up, the loop either stores the result (after the second block) or switches to
            // the second block's data, first length and key.
            if (tempFrom < tempLimit) {
                tempLength = tempParts.charAt(tempFrom);
                continue;
            }
            if (secondBlock) {
                labelTexts = tempString;
                break;
            }
            tempParts = "";
            tempLimit = tempParts.length();
            tempLength = 12;
            tempFrom = -1;
            cryptKey = 102;
            secondBlock = true;
        }
    }

    /**
     * Konstruktor - budowa pojedynczego okna
     */
    public InfoFrame() {
        initComponents();
    }

    private void initComponents() {
        infoPanel = new JPanel();
        topRowPanel = new JPanel();
        topLabel = new JLabel();
        topValueLabel = new JLabel();
        bottomPanel = new JPanel();
        bottomValueLabel = new JLabel();
        bottomLabel = new JLabel();
        titledPanel = new JPanel();
        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        topLabel.setText(labelTexts[5]);
        topValueLabel.setText(labelTexts[3]);
        GroupLayout topRowPanelLayout = new GroupLayout(topRowPanel);
        topRowPanel.setLayout(topRowPanelLayout);
        // The top label takes any extra width (preferred 174, no maximum), while its value label
        // stays fixed at 27.
        topRowPanelLayout.setHorizontalGroup(
            topRowPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, topRowPanelLayout.createSequentialGroup()
                .add(topLabel, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(topValueLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        topRowPanelLayout.setVerticalGroup(
            topRowPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(topRowPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(topValueLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .add(topLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
        );
        bottomValueLabel.setText(labelTexts[2]);
        bottomLabel.setText(labelTexts[1]);
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // In the bottom row both labels are fixed (164 and 27) and only the gap between them,
        // preferred 16, grows, so the value label stays at the right edge like the top row's.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
                .add(bottomLabel, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
                .add(bottomValueLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(bottomValueLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .add(bottomLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );
        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(topRowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The trailing container gap of 172, which may grow, keeps both rows pressed to the top of
        // infoPanel.
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoPanelLayout.createSequentialGroup()
                .add(topRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(172, Short.MAX_VALUE))
        );
        // The title text is looked up through MessageManager, while the font name is used exactly
        // as decoded.
        titledPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(labelTexts[4]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(labelTexts[0], Font.PLAIN, 11), new Color(0, 0, 0)));
        GroupLayout titledPanelLayout = new GroupLayout(titledPanel);
        titledPanel.setLayout(titledPanelLayout);
        // titledPanel holds no components; these groups only give it a preferred size of 191 by
        // 158 that may grow.
        titledPanelLayout.setHorizontalGroup(
            titledPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 191, Short.MAX_VALUE)
        );
        titledPanelLayout.setVerticalGroup(
            titledPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 158, Short.MAX_VALUE)
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, titledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(178, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(titledPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(91, Short.MAX_VALUE))
        );
        // pack must come after every layout is set, since it sizes the frame from their preferred
        // sizes.
        pack();
    }

    /**
     * Metoda wywoływana przy wywołaniu klasy InfoFrame z wiersza poleceń
     */
    public static void main(String args[]) {
        // Runs AppLauncher on the event dispatch thread, where Swing components are meant to be
        // created.
        EventQueue.invokeLater(new AppLauncher());
    }
}
