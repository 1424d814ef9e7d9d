/*
 * Shows a dialog that lists provider entries, one row per entry with its name and URL path, above
 * a right-aligned bar of cancel, OK, delete and signing-settings buttons. The constructor builds
 * the layout from the list it is given. setProviders rebuilds the rows from a list and clears the
 * selection. The selection is a list of indexes into the provider list, and package-level static
 * methods expose it, the row lookup by URL and the private handlers to code outside the class.
 * Deleting resolves the selected entries, removes each one from the provider manager and the
 * configuration, and then redraws the rows.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderEntry;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderConfiguration;
import pl.com.galmelix.crypto.settings.Settings;

/**
 * ProviderListDialog shows list of providers and allows for deleting them from
 * system or changing signing settings.
 */
public class ProviderListDialog extends BaseDialog {
    
    /**
     * Filled by the static initializer; index 0 is the header text, 1 and 6 are column headings,
     * 7, 4, 3 and 2 are button captions, and 5 is passed to HardwareProvider when deleting.
     */
    private static final String[] labels;

    // Decodes the string constants used by this dialog.
    static {
      // Decoded blocks are stored in the order they are read, so each index depends on where its
      // block sits in the two sources.
      String[] buffer = new String[8];
      int count = 0;
      String target = "";
      int n = target.length();
      // Length of the current block; after each block, the char that follows it gives the length
      // of the next block.
      char s = 19;
      int k = -1;
      int b = 123;
      boolean secondPart = false;
      
      // Runs over two sources, the first with key base 123 and then the second with 71, and exits
      // once the second is exhausted.
      while (true) {
          k++;
          char[] block = target.substring(k, k + s).toCharArray();
          int i1 = 0;
          do {
              int mask;
              // Each char is XORed with b combined with a mask that rotates every seven positions,
              // so char 8 of a block uses the same mask as char 1.
              switch (i1 % 7) {
                  case 0:
                      mask = 16;
                      break;
                  case 1:
                      mask = 91;
                      break;
                  case 2:
                      mask = 42;
                      break;
                  case 3:
                      mask = 108;
                      break;
                  case 4:
                      mask = 46;
                      break;
                  case 5:
                      mask = 119;
                      break;
                  default:
                      mask = 8;
                      break;
              }
              block[i1] = (char) (block[i1] ^ (b ^ mask));
              i1++;
          } while (i1 < block.length);
          buffer[count++] = new String(block).intern();
          
          // Skips past the block so that k points at the next length char, if there is one.
          k += s;
          if (k < n) {
              s = target.charAt(k);
              continue;
          }
          if (secondPart) {
              break;
          }
          // Switches to the second source and resets the position, length and key base.
          target = "";
          n = target.length();
          s = 19;
          k = -1;
          b = 71;
          secondPart = true;
      }
      labels = buffer;
      
      // System colours are read once, when the class loads.
      textBackground = SystemColor.text;
      lightGrayColor = SystemColor.lightGray;
    }

    private JButton cancelButton;
    
    private JButton okButton;
    
    private JButton deleteButton;    
    
    private JButton signingButton;
    
    /**
     * Holds the caller's list by reference, so deleting removes entries from that same list.
     */
    private List<ProviderEntry> providers;

    /**
     * Indexes into providers; this is replaced by an empty list whenever the rows are rebuilt,
     * because old indexes would point at the wrong entries.
     */
    private List<Integer> selectedIndexes;
    
    private static final Color lightGrayColor;
    
    private static final Color textBackground;
    
    JPanel providerListPanel;
    
    JPanel buttonPanel;
    
    JScrollPane listScrollPane;
    
    GroupLayout layout;
    
    JPanel buttonBar;

    private void closeDialog(ActionEvent evt) {
        dispose();
    }
    
    private void dismissDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * The first pass turns indexes into entries so that removals in the second pass cannot shift
     * indexes still to be read. For example, with selection [0, 2] over A, B, C, removing A first
     * would leave index 2 out of range.
     */
    private void deleteSelectedProviders(ActionEvent evt) {
        List<ProviderEntry> selectedProviders = new ArrayList<>();
        for (int i = 0; i < selectedIndexes.size(); i++) {
            selectedProviders.add(providers.get(selectedIndexes.get(i).intValue()));
        }
        for (Iterator<ProviderEntry> iterator = selectedProviders.iterator(); iterator.hasNext(); ) {
            ProviderEntry provider = iterator.next();
            try {
                // The entry leaves the list only when both calls return true, and && skips the
                // configuration removal when the manager deletion fails. A URL that cannot become
                // a URI is printed, and that entry is kept.
                if (ProviderManager.deleteProvider(new HardwareProvider(labels[5], provider.getUrl().toURI()))
                        && ProviderConfiguration.removeProvider(provider)) {
                    providers.remove(provider);
                }
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }  
        // Rebuilds the rows from the reduced list and clears the selection.
        setProviders(providers);
    }
            
    private void showSigningSettings(ActionEvent evt) {
        Settings settings = Settings.getInstance();
        // Nothing opens when no Settings instance is returned. The child dialog is disposed as
        // soon as setVisible returns.
        if (settings != null) {
            AddProviderDialog providerDialog = 
                new AddProviderDialog(this, true, settings.getSigning().getConfiguration());
            providerDialog.setVisible(true);
            providerDialog.dispose();
        }
    }
        
    public ProviderListDialog(JDialog parentDialog, boolean modal, List<ProviderEntry> providers) {
        super(parentDialog, modal);
        
        this.providers = providers;
        selectedIndexes = new ArrayList<>();
        JLabel header = new JLabel(MessageManager.getMessage(labels[0]));
        buttonBar = new JPanel();
        ((FlowLayout) buttonBar.getLayout()).setAlignment(2);
        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(SystemColor.text);
        buttonPanel = new JPanel();
        providerListPanel = new JPanel();
        providerListPanel.setAutoscrolls(true);
        // Axis 1 is BoxLayout.Y_AXIS, which stacks the rows vertically.
        providerListPanel.setLayout(new BoxLayout(providerListPanel, 1));
        listScrollPane = new JScrollPane(providerListPanel);
        listScrollPane.setPreferredSize(new Dimension(835, 200));
        // Unlike setProviders, this loop has no null check, so the list passed to the constructor
        // must not be null.
        for (int i = 0; i < providers.size(); i++) {
            JPanel tempPanel = createProviderRow(providers.get(i));
            providerListPanel.add(tempPanel);
        }
        buttonPanel.add(listScrollPane);
        layout = new GroupLayout(getContentPane());
        // -1 is GroupLayout.DEFAULT_SIZE and 32767 is Short.MAX_VALUE, so each panel prefers a
        // width of 835 and may stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, -1, 835, 32767)
                        .addComponent(headerPanel, GroupLayout.Alignment.LEADING, -1, 835, 32767)
                        .addComponent(buttonBar, -1, 835, 32767)
                        .addComponent(header, GroupLayout.Alignment.LEADING)
                ).addContainerGap()
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(header)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(headerPanel, -2, 37, -2).addGap(18)
                    .addComponent(buttonPanel, -1, 228, 32767)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(buttonBar, -2, -1, -2).addContainerGap()
            )
        );
        // The heading widths of 180 and 645 line up with the widths of the name and path labels in
        // each row.
        JLabel subheader = new JLabel(MessageManager.getMessage(labels[1]));
        subheader.setPreferredSize(new Dimension(180, 30));
        subheader.setMaximumSize(new Dimension(180, 30));
        subheader.setAlignmentX(0.0F);
        headerPanel.add(subheader);
        subheader = new JLabel(MessageManager.getMessage(labels[6]));
        subheader.setPreferredSize(new Dimension(645, 30));
        subheader.setMaximumSize(new Dimension(645, 30));
        subheader.setAlignmentX(0.0F);
        headerPanel.add(subheader);
        // With right alignment, the buttons appear left to right in the order they are added:
        // cancel, OK, delete, signing.
        cancelButton = new JButton(MessageManager.getMessage(labels[7]));
        cancelButton.addActionListener(new CancelButtonListener(this));
        buttonBar.add(cancelButton);
        okButton = new JButton(MessageManager.getMessage(labels[4]));
        okButton.addActionListener(new FirstPanelActionListener(this));
        buttonBar.add(okButton);
        deleteButton = new JButton(MessageManager.getMessage(labels[3]));
        deleteButton.addActionListener(new SecondPanelActionListener(this));
        buttonBar.add(deleteButton);
        signingButton = new JButton(MessageManager.getMessage(labels[2]));
        signingButton.addActionListener(new ThirdPanelActionListener(this));
        buttonBar.add(signingButton);
        getContentPane().setLayout(layout);
        // pack() then resizes the dialog to the layout's preferred size.
        setSize(700, 300);
        setResizable(false);
        pack();
        bindEscapeKey();
        centerOn(parentDialog);
    }

    /**
     * A null list leaves the panel empty. revalidate and repaint are needed after removeAll so
     * Swing lays out and redraws the new rows.
     */
    public void setProviders(List<ProviderEntry> providers) {
        this.providers = providers;
        selectedIndexes = new ArrayList<>();
        providerListPanel.removeAll();
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                JPanel tempPanel = createProviderRow(providers.get(i));
                providerListPanel.add(tempPanel);
            }
        }
        providerListPanel.revalidate();
        providerListPanel.repaint();
    }
    
    /**
     * Returns null for a null entry. Each row is 25 pixels high and gets its own mouse listener
     * bound to this dialog.
     */
    private JPanel createProviderRow(ProviderEntry provider) {
        if (provider != null) {
            JPanel panel = new JPanel();
            panel.setBackground(textBackground);
            panel.setPreferredSize(new Dimension(810, 25));
            panel.setMaximumSize(new Dimension(835, 25));
            JLabel subheader = new JLabel(provider.getName());
            subheader.setPreferredSize(new Dimension(180, 25));
            subheader.setMaximumSize(new Dimension(180, 25));
            subheader.setAlignmentX(0.0F);
            panel.add(subheader);
            subheader = new JLabel(provider.getUrl().getPath());
            subheader.setPreferredSize(new Dimension(620, 25));
            subheader.setMaximumSize(new Dimension(645, 25));
            subheader.setAlignmentX(0.0F);
            panel.add(subheader);
            panel.addMouseListener(new ProviderRowMouseListener(this));
            return panel;
        }
        return null;
    }
    
    /**
     * Scans in order and stops at the first entry whose matchesUrl accepts the URL. With matches
     * at 1 and 3 it returns 1, and it returns null when nothing matches or the list is null.
     */
    private Integer findProviderIndex(URL url) {
        Integer ret = null;
        if (providers != null) {
            for (int i = 0; ret == null && i < providers.size(); i++)
                if (providers.get(i).matchesUrl(url))
                    ret = new Integer(i);
            
        }
        return ret;
    }

    /**
     * These static bridges give code outside the class access to the private handlers.
     */
    static void handleDismiss(ProviderListDialog dialog, ActionEvent evt) {
        dialog.dismissDialog(evt);
    }

    static void handleClose(ProviderListDialog dialog, ActionEvent evt) {
        dialog.closeDialog(evt);
    }

    static void handleDelete(ProviderListDialog dialog, ActionEvent evt) {
        dialog.deleteSelectedProviders(evt);
    }

    static void handleSigningSettings(ProviderListDialog dialog, ActionEvent evt) {
        dialog.showSigningSettings(evt);
    }

    static Color getTextBackground() {
        return textBackground;
    }

    static Integer lookupProviderIndex(ProviderListDialog dialog, URL url) {
        return dialog.findProviderIndex(url);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter the selection
     * that delete uses.
     */
    static List<Integer> getSelectedIndexes(ProviderListDialog dialog) {
        return dialog.selectedIndexes;
    }

    static Color getLightGrayColor() {
        return lightGrayColor;
    }
}
