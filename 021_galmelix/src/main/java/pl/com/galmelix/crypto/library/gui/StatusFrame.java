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

public class StatusFrame extends JFrame {

	private static final long serialVersionUID = -7237970627969755705L;

    public StatusFrame() {
        initComponents();
    }

    private void initComponents() {
        topPanel = new JPanel();
        headerPanel = new JPanel();
        headerLabel = new JLabel();
        valueLabel = new JLabel();
        footerPanel = new JPanel();
        statusLabel = new JLabel();
        keyLabel = new JLabel();
        detailsPanel = new JPanel();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        headerLabel.setText(texts[3]);

        valueLabel.setText(texts[5]);

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);

        headerPanelLayout.setHorizontalGroup(
                                             headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                             .add(GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup()
                                                  .add(headerLabel, GroupLayout.DEFAULT_SIZE, 174,
                                                       Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
                                                  .add(valueLabel, GroupLayout.PREFERRED_SIZE, 27,
                                                       GroupLayout.PREFERRED_SIZE)));
        headerPanelLayout.setVerticalGroup(
                                           headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                                                                                                          headerPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                                                          .add(valueLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                                                                          .add(headerLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)));

        statusLabel.setText(texts[1]);

        keyLabel.setText(texts[4]);

        GroupLayout footerPanelLayout = new GroupLayout(footerPanel);
        footerPanel.setLayout(footerPanelLayout);

        footerPanelLayout.setHorizontalGroup(
                                             footerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                             .add(GroupLayout.TRAILING, footerPanelLayout.createSequentialGroup()
                                                  .add(keyLabel, GroupLayout.PREFERRED_SIZE, 164,
                                                       GroupLayout.PREFERRED_SIZE)
                                                  .addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
                                                  .add(statusLabel, GroupLayout.PREFERRED_SIZE, 27,
                                                       GroupLayout.PREFERRED_SIZE)));
        footerPanelLayout.setVerticalGroup(
                                           footerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                                                                                                          footerPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                                                                                          .add(statusLabel, GroupLayout.PREFERRED_SIZE, 22,
                                                                                                               GroupLayout.PREFERRED_SIZE)
                                                                                                          .add(keyLabel, GroupLayout.PREFERRED_SIZE, 22,
                                                                                                               GroupLayout.PREFERRED_SIZE)));

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(
                                                                             GroupLayout.LEADING)
                                          .add(headerPanel, GroupLayout.DEFAULT_SIZE,
                                               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                          .add(footerPanel, GroupLayout.DEFAULT_SIZE,
                                               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(
                                                                           GroupLayout.LEADING)
                                        .add(topPanelLayout
                                             .createSequentialGroup()
                                             .add(headerPanel,
                                                  GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                             .addPreferredGap(LayoutStyle.RELATED)
                                             .add(footerPanel,
                                                  GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                             .addContainerGap(172, Short.MAX_VALUE)));

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null,
                                                                MessageManager.getMessage(texts[2]),
                                                                TitledBorder.DEFAULT_JUSTIFICATION,
                                                                TitledBorder.DEFAULT_POSITION, new Font(texts[0],
                                                                                                        Font.PLAIN, 11), new Color(
                                                                                                                                   0, 0,
                                                                                                                                   0)));

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(
                                                                                     GroupLayout.LEADING).add(0, 191,
                                                                                                              Short.MAX_VALUE));
        detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(
                                                                                   GroupLayout.LEADING).add(0, 158,
                                                                                                            Short.MAX_VALUE));

        GroupLayout groupLayout2 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout2);

        groupLayout2.setHorizontalGroup(
                                        groupLayout2.createParallelGroup(GroupLayout.LEADING)
                                        .add(groupLayout2.createSequentialGroup()
                                             .add(groupLayout2
                                                  .createParallelGroup(GroupLayout.TRAILING, false)
                                                  .add(GroupLayout.LEADING, topPanel,
                                                       GroupLayout.DEFAULT_SIZE,
                                                       GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                  .add(GroupLayout.LEADING, detailsPanel,
                                                       GroupLayout.DEFAULT_SIZE,
                                                       GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                             .addContainerGap(178, Short.MAX_VALUE)));
        groupLayout2.setVerticalGroup(groupLayout2
                                      .createParallelGroup(GroupLayout.LEADING)
                                      .add(groupLayout2
                                           .createSequentialGroup()
                                           .add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                           .addPreferredGap(LayoutStyle.RELATED)
                                           .add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                           .addContainerGap(91, Short.MAX_VALUE)));

        pack();
    }

    // Variables declaration
    private JLabel headerLabel;
    private JLabel keyLabel;
    private JLabel statusLabel;
    private JLabel valueLabel;
    private JPanel detailsPanel;
    private JPanel footerPanel;
    private JPanel headerPanel;
    private JPanel topPanel;
    private static final String[] texts;
    static {
        final String[] result = new String[6];
        int resultIndex = 0;
        String text = "";
        int textLength = "".length();
        char index = '\u0006';
        int offset = -1;
        int key = 112;
        boolean secondPart = false;
        while (true) {
            offset++;
            final char[] symbols = text.substring(offset, offset + index).toCharArray();
            int i = 0;
            do {
                symbols[i] ^= key ^ (i % 7 == 0 ? '}' : i % 7 == 1 ? '\u007f' : i % 7 == 2 ? '`' : i % 7 == 3 ? '\u0002' : i % 7 == 4 ? '\"' : i % 7 == 5 ? '(' : 'E');
                i++;
            } while (i < symbols.length);
            result[resultIndex++] = new String(symbols).intern();
            if ((offset += index) < textLength) {
                index = text.charAt(offset);
                continue;
            }
            if (secondPart)
                break;
            // the remaining strings come from a second encoded block with its own key
            text = "";
            textLength = "".length();
            index = '\u0005';
            offset = -1;
            key = 123;
            secondPart = true;
        }
        texts = result;
    }

    public static void main(String args[]) {
        EventQueue.invokeLater(new StatusFrameLauncher());
    }
}
