/*
 * Builds and runs a modal Swing dialog that shows an owner and a signer certificate, a certificate
 * tree, a three-way mode choice, two option check boxes, an operation panel listing steps, and a
 * locked tabbed pane that walks through sign, progress, result and status views. User input goes
 * from listener objects through the static dispatch methods to private handlers, which forward to
 * the inherited cryptoActions object; that object calls back through the overridden setters and
 * show methods here to change buttons, texts, tabs and the tree. Every text, font name and
 * resource key comes from the localizedStrings table, filled once by the static initializer before
 * any instance exists. One of the show...Operation methods must run before the methods that read
 * operationPanel items, and prepareView fills the certificate panels.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.images.ImageLoader;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.digitalsignature.util.render.ResultPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog3 extends AbstractCryptoDialog {

    private static final long serialVersionUID = -3978440681632819329L;

	/** Creates new form */
    public SignatureDialog3() {
        initComponents5();

        // Only these two icon labels get mouse listeners in initComponents5, so the hand cursor
        // marks exactly the clickable parts.
        ownerCertIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        signerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Modifier 0 means plain F1 with no Shift, Ctrl or Alt.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(
                KeyEvent.VK_F1, 0);
        // Condition 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key works while
        // focus is anywhere inside the dialog. The input map stores entry 9 and the action map is
        // keyed by entry 20; the stroke reaches EscapeKeyAction only if those two entries are
        // equal objects under equals.
        InputMap inputMap = this.getRootPane().getInputMap(1);
        inputMap.put(keyStroke, localizedStrings[9]);
        this.getRootPane().getActionMap().put(localizedStrings[20],
                new EscapeKeyAction(this));

        // Being modal, a later setVisible(true) blocks the caller until the dialog is hidden, as
        // main relies on.
        this.setModal(true);
        this.setResizable(true);

        /** Ustawienie wielkosci okna */
        this.setSize(900, 745);
        // The sign button therefore starts disabled; it changes only through setSignButtonEnabled.
        setSignButtonEnabled(false);

        // The size read here is the 900 x 745 just set, not the packed size from initComponents5,
        // because setSize replaced it. Example on a 1920 x 1080 screen: x = 960 - 450 = 510, y =
        // 540 - 372.5 = 167.5, cast to 167.
        Dimension dimension = this.getSize();
        this
                .setLocation(
                        (int) (this.getToolkit().getScreenSize().getWidth() / 2 - dimension
                                .getSize().getWidth() / 2),
                        (int) (this.getToolkit().getScreenSize().getHeight()
                                / 2 - dimension.getSize().getHeight() / 2));

    }
    
    @Override
    void onComponentEvent(ComponentEvent e) {
        // keep the dialog at least 790 x 570
        if (getWidth() < 790) {
            // Example: at 700 x 500 this first sets 790 x 500, and the height check below then
            // sees 500 and sets 790 x 570.
            this.setSize(790, getHeight());
        }

        // getWidth here already returns the corrected width, so the second setSize keeps the width
        // fix instead of undoing it.
        if (getHeight() < 570) {
            this.setSize(getWidth(), 570);
        }
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents5() {
        // Every component is created before any is configured, because later layout groups refer
        // to components that are built further down.
        modeGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        topPanel = new JPanel();
        treePanel = new JPanel();
        treeScroll = new JScrollPane();
        signerInfoPanel = new JPanel();
        detailsPanel = new JPanel();
        panelTitleLabel = new JLabel();
        rightPanel = new JPanel();
        optionsGroupPanel = new JPanel();
        secondRadio = new JRadioButton();
        firstRadio = new JRadioButton();
        thirdRadio = new JRadioButton();
        treeHolderPanel = new JPanel();
        buttonPanel = new JPanel();
        openButton = new JButton();
        addButton = new JButton();
        signerCertPanel = new JPanel();
        signerLabel = new JLabel();
        signerIconLabel = new JLabel();
        ownerCertPanel = new JPanel();
        ownerCertLabel = new JLabel();
        ownerCertIconLabel = new JLabel();
        tabsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        signTabPanel = new JPanel();
        backButton = new JButton();
        secondaryButton = new JButton();
        signInfoPanel = new JPanel();
        infoLabel = new JLabel();
        progressTabPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        resultTabPanel = new JPanel();
        resultScroll = new JScrollPane();
        resultLabel = new JLabel();
        actionButton = new JButton();
        signButton = new JButton();
        statusPanel = new JPanel();
        emptyLabel = new JLabel();
        optionsPanel = new JPanel();
        firstCheckBox = new JCheckBox();
        secondCheckBox = new JCheckBox();

        // The window close button does nothing by itself, so the dialog is closed only by code
        // that hides or disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new java.awt.Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Class.getResource returns null for an unknown path, and an ImageIcon built from a null
        // URL fails, which would abort construction.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(localizedStrings[22]))); // NOI18N

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // 662 is the logo column's preferred height; Short.MAX_VALUE lets it stretch with the
        // dialog.
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoLabel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)
        );

        // The font name comes from entry 24 with style 0 (plain) and size 11; the other titled
        // borders use entry 3 instead.
        treePanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[23], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[24], 0, 11),Color.black));

        // certTree is an inherited field, not created in this method, so it must already be
        // non-null when the constructor calls initComponents5.
        certTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        treeScroll.setViewportView(certTree);

        GroupLayout treePanelLayout = new GroupLayout(treePanel);
        treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(
            treePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(treeScroll, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
        );
        treePanelLayout.setVerticalGroup(
            treePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(treeScroll, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
        );

        signerInfoPanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[21], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[3], 0, 11), new Color(0, 0, 0)));
        // Giving equal minimum, preferred and maximum sizes pins the panel at 245 x 190, so the
        // tree above it takes all spare height in topPanel.
        signerInfoPanel.setMaximumSize(new java.awt.Dimension(245, 190));
        signerInfoPanel.setMinimumSize(new java.awt.Dimension(245, 190));
        signerInfoPanel.setPreferredSize(new java.awt.Dimension(245, 190));

        // This first layout only reserves a 229 x 154 gap; each show...Operation call later
        // replaces it with a GridLayout holding an OperationPanel.
        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 229, Short.MAX_VALUE)
        );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 154, Short.MAX_VALUE)
        );

        GroupLayout signerInfoPanelLayout = new GroupLayout(signerInfoPanel);
        signerInfoPanel.setLayout(signerInfoPanelLayout);
        signerInfoPanelLayout.setHorizontalGroup(
            signerInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(panelTitleLabel, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
        );
        signerInfoPanelLayout.setVerticalGroup(
            signerInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(signerInfoPanelLayout.createSequentialGroup()
                .add(panelTitleLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(detailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(signerInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(treePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        // The tree panel stretches vertically while the signer panel stays at preferred size at
        // the bottom.
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, topPanelLayout.createSequentialGroup()
                .add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(signerInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        optionsGroupPanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[10], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[3], 0, 11), new Color(0, 0, 0)));
        optionsGroupPanel.setPreferredSize(new java.awt.Dimension(435, 173));

        // All three radios share modeGroup, so selecting one clears the others. secondRadio starts
        // selected, which getSelectedMode reports as mode 1, the same mode reset restores.
        modeGroup.add(secondRadio);
        secondRadio.setSelected(true);
        secondRadio.setText(localizedStrings[25]);
        secondRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondRadio.setMargin(new Insets(0, 0, 0, 0));
        secondRadio.addActionListener(new ModeZeroListener(this));

        modeGroup.add(firstRadio);
        firstRadio.setText(localizedStrings[8]);
        firstRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstRadio.setMargin(new Insets(0, 0, 0, 0));
        firstRadio.addActionListener(new ModeTwoListener(this));

        modeGroup.add(thirdRadio);
        thirdRadio.setText(localizedStrings[1]);
        thirdRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thirdRadio.setMargin(new Insets(0, 0, 0, 0));
        thirdRadio.addActionListener(new ModeOneListener(this));

        // A 1 x 1 grid makes whatever setHolderContent adds fill the whole holder area.
        treeHolderPanel.setLayout(new GridLayout(1, 1));
        treeHolderPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        openButton.setText(localizedStrings[19]);
        // Equal minimum, preferred and maximum sizes keep the button at 121 x 23 whatever its text
        // length.
        openButton.setMaximumSize(new Dimension(121, 23));
        openButton.setMinimumSize(new Dimension(121, 23));
        openButton.setPreferredSize(new java.awt.Dimension(121, 23));
        openButton.addActionListener(new ActionButtonListener(this));
        buttonPanel.add(openButton);

        addButton.setText(localizedStrings[12]);
        addButton.addActionListener(new AddButtonListener(this));
        buttonPanel.add(addButton);

        GroupLayout optionsGroupPanelLayout = new GroupLayout(optionsGroupPanel);
        optionsGroupPanel.setLayout(optionsGroupPanelLayout);
        // The radios sit in one row with fixed 14 and 35 pixel gaps; the trailing container gap of
        // at least 287 absorbs the remaining width.
        optionsGroupPanelLayout.setHorizontalGroup(
            optionsGroupPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsGroupPanelLayout.createSequentialGroup()
                .add(secondRadio)
                .add(14, 14, 14)
                .add(firstRadio)
                .add(35, 35, 35)
                .add(thirdRadio)
                .addContainerGap(287, Short.MAX_VALUE))
            .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
            .add(treeHolderPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
        );
        // The holder between the radio row and the button row takes all extra height, from a
        // preferred 137 upward.
        optionsGroupPanelLayout.setVerticalGroup(
            optionsGroupPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsGroupPanelLayout.createSequentialGroup()
                .add(optionsGroupPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(secondRadio)
                    .add(firstRadio)
                    .add(thirdRadio))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(treeHolderPanel, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        signerCertPanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[28], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[3], 0, 11), new Color(0, 0, 0)));

        signerLabel.setText(localizedStrings[11]);

        signerIconLabel.setText(localizedStrings[5]);
        signerIconLabel.addMouseListener(new LabelClickListener(this));

        GroupLayout signerCertPanelLayout = new GroupLayout(signerCertPanel);
        signerCertPanel.setLayout(signerCertPanelLayout);
        signerCertPanelLayout.setHorizontalGroup(
            signerCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signerCertPanelLayout.createSequentialGroup()
                .add(signerLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(signerIconLabel))
        );
        // The icon label is fixed at 31 pixels high and pushed to the bottom by a gap of at least
        // 44, while the text label fills the full height beside it.
        signerCertPanelLayout.setVerticalGroup(
            signerCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(signerLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, signerCertPanelLayout.createSequentialGroup()
                .addContainerGap(44, Short.MAX_VALUE)
                .add(signerIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
        );

        ownerCertPanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[30], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[3], 0, 11), new Color(51, 51, 51)));

        ownerCertLabel.setText(localizedStrings[5]);

        ownerCertIconLabel.setText(localizedStrings[16]);
        ownerCertIconLabel.addMouseListener(new SecondLabelClickListener(this));

        GroupLayout ownerCertPanelLayout = new GroupLayout(ownerCertPanel);
        ownerCertPanel.setLayout(ownerCertPanelLayout);
        ownerCertPanelLayout.setHorizontalGroup(
            ownerCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, ownerCertPanelLayout.createSequentialGroup()
                .add(ownerCertLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(ownerCertIconLabel))
        );
        // Same arrangement as the signer panel but with a 34 pixel icon and a 41 pixel minimum gap
        // above it.
        ownerCertPanelLayout.setVerticalGroup(
            ownerCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, ownerCertPanelLayout.createSequentialGroup()
                .addContainerGap(41, Short.MAX_VALUE)
                .add(ownerCertIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
            .add(ownerCertLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, optionsGroupPanel, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE)
            .add(signerCertPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(ownerCertPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The right column stacks owner, signer and options panels top to bottom; only the options
        // panel grows when the dialog gets taller.
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(rightPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(ownerCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(signerCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsGroupPanel, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))
        );

        tabsPanel.setBorder(BorderFactory.createTitledBorder(null, localizedStrings[14], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(localizedStrings[3], 0, 11), new Color(0, 0, 0)));

        // Tabs sit on the left and the pane is disabled, so the user cannot switch tabs by
        // clicking; only showSignTab, showProgressTab and showResultTab change the selection.
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        tabbedPane.setEnabled(false);

        backButton.setText(localizedStrings[26]);
        backButton.setMaximumSize(new Dimension(90, 23));
        backButton.setMinimumSize(new Dimension(90, 23));
        backButton.setPreferredSize(new java.awt.Dimension(90, 23));
        backButton.addActionListener(new SignButtonListener(this));

        secondaryButton.setText(localizedStrings[32]);
        secondaryButton.setMaximumSize(new Dimension(90, 23));
        secondaryButton.setMinimumSize(new Dimension(90, 23));
        // Starts disabled; reset also disables it, and only setSecondaryButtonEnabled turns it on.
        secondaryButton.setEnabled(false);
        secondaryButton.setPreferredSize(new java.awt.Dimension(90, 23));
        secondaryButton.addActionListener(new SecondaryButtonListener(this));

        signInfoPanel.setBackground(new java.awt.Color(255, 255, 255));
        signInfoPanel.setBorder(BorderFactory.createTitledBorder(""));

        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText(localizedStrings[13]);

        GroupLayout signInfoPanelLayout = new GroupLayout(signInfoPanel);
        signInfoPanel.setLayout(signInfoPanelLayout);
        signInfoPanelLayout.setHorizontalGroup(
            signInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoLabel, GroupLayout.DEFAULT_SIZE, 751, Short.MAX_VALUE)
        );
        signInfoPanelLayout.setVerticalGroup(
            signInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoLabel, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
        );

        GroupLayout signTabPanelLayout = new GroupLayout(signTabPanel);
        signTabPanel.setLayout(signTabPanelLayout);
        signTabPanelLayout.setHorizontalGroup(
            signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                .add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(signInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(signTabPanelLayout.createSequentialGroup()
                        .add(secondaryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        signTabPanelLayout.setVerticalGroup(
            signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(signInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(signTabPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(secondaryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The order of the four addTab calls fixes the indices used elsewhere: sign 0, progress 1,
        // result 2, status 3. Titles are empty, so the tabs carry no text.
        tabbedPane.addTab("", signTabPanel); // NOI18N

        progressLabel.setForeground(new java.awt.Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate mode animates without a value, and no code here sets a progress value.
        progressBar.setIndeterminate(true);

        GroupLayout progressTabPanelLayout = new GroupLayout(progressTabPanel);
        progressTabPanel.setLayout(progressTabPanelLayout);
        progressTabPanelLayout.setHorizontalGroup(
            progressTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, progressTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, progressLabel, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressTabPanelLayout.setVerticalGroup(
            progressTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, progressTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        tabbedPane.addTab("", progressTabPanel); // NOI18N

        resultLabel.setBackground(new java.awt.Color(255, 255, 255));
        resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
        resultLabel.setText(localizedStrings[17]);
        // A JLabel is not opaque by default and then does not paint its background, so this is
        // needed for the white background set above to show.
        resultLabel.setOpaque(true);
        resultScroll.setViewportView(resultLabel);

        actionButton.setText(localizedStrings[6]);
        actionButton.setMaximumSize(new Dimension(81, 23));
        actionButton.setMinimumSize(new Dimension(81, 23));
        actionButton.setPreferredSize(new java.awt.Dimension(81, 23));
        actionButton.addActionListener(new FirstButtonListener(this));

        // Its enabled state starts false through the constructor's setSignButtonEnabled(false)
        // call.
        signButton.setText(localizedStrings[34]);
        signButton.addActionListener(new SecondActionListener(this));

        GroupLayout resultTabPanelLayout = new GroupLayout(resultTabPanel);
        resultTabPanel.setLayout(resultTabPanelLayout);
        // signButton and actionButton sit right-aligned under the result area with a fixed 22
        // pixel gap; actionButton is forced to 75 wide here although its own size was set to 81.
        resultTabPanelLayout.setHorizontalGroup(
            resultTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(resultTabPanelLayout.createSequentialGroup()
                .add(resultTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, resultScroll, GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE)
                    .add(resultTabPanelLayout.createSequentialGroup()
                        .add(signButton)
                        .add(22, 22, 22)
                        .add(actionButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        resultTabPanelLayout.setVerticalGroup(
            resultTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, resultTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(resultScroll, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(resultTabPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(signButton)
                    .add(actionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        tabbedPane.addTab("", resultTabPanel); // NOI18N

        emptyLabel.setBackground(new java.awt.Color(255, 255, 255));
        emptyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        emptyLabel.setText(localizedStrings[5]);

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(emptyLabel, GroupLayout.DEFAULT_SIZE, 777, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(emptyLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
        );

        tabbedPane.addTab("", statusPanel); // NOI18N

        firstCheckBox.setText(localizedStrings[18]);
        firstCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstCheckBox.setMargin(new Insets(0, 0, 0, 0));

        secondCheckBox.setText(localizedStrings[2]);
        secondCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // The two check boxes sit at opposite ends, pushed apart by a gap of at least 348.
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                .add(firstCheckBox)
                .addPreferredGap(LayoutStyle.RELATED, 348, Short.MAX_VALUE)
                .add(secondCheckBox)
                .addContainerGap())
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(secondCheckBox)
                    .add(firstCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);
        tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(
            tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 798, Short.MAX_VALUE)
            .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        tabsPanelLayout.setVerticalGroup(
            tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, tabsPanelLayout.createSequentialGroup()
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The logo column spans the full height on the left; to its right, topPanel and rightPanel
        // share a row, and tabsPanel runs underneath at its preferred height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tabsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack computes a size from the preferred sizes above, but the constructor overrides it
        // with setSize right after this method returns.
        pack();
    }


    private void runLaterAction(ActionEvent evt) {
    	// The TreeSelectionRunnable is queued on the event dispatch thread and runs after the
    	// current event finishes, not inside this call.
    	SwingUtilities.invokeLater(new TreeSelectionRunnable(this, this));
    }


    private void openInSystemBrowser(ActionEvent evt) {
        try {
        	// The path is the value of the system property named by entry 4 with
        	// readSignatureData's result appended directly, with no separator added.
        	String path = new StringBuilder().append(System.getProperties().getProperty(localizedStrings[4])).append(readSignatureData()).toString();

            File file = new File(path);
            // The file must be written before the command runs, so the started process finds it.
            writeToFile(file);

            // The command is entry 33 followed by the path; appending the empty string adds
            // nothing.
            String command = new StringBuilder(localizedStrings[33])
            	.append(path).append("").toString();
            // Runtime.exec starts the process and returns at once; the dialog does not wait for it
            // or read its output.
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            // Any failure while building the path, writing or starting the process ends here: the
            // user sees the exception message in a dialog and the stack trace goes to standard
            // error.
            DialogFactory.createMessageDialog(this, MessageManager.getMessage(localizedStrings[15]), e.getMessage()).setVisible(true);
            e.printStackTrace();
        }
    }


    private void handleModeZero(ActionEvent evt) {
        // The three mode handlers differ only in the number passed, 0, 2 or 1, together with the
        // inherited typeListeners and operationContext; the event itself is not used.
        cryptoActions.onModeChange(typeListeners, operationContext, 0);
    }


    private void handleModeTwo(ActionEvent evt) {
        cryptoActions.onModeChange(typeListeners, operationContext, 2);
    }


    private void handleModeOne(ActionEvent evt) {
        cryptoActions.onModeChange(typeListeners, operationContext, 1);
    }

    private void handleSignButton(ActionEvent evt) {
        // Each of these button and label handlers ignores its event and forwards to the matching
        // method of cryptoActions, which holds the behaviour.
        cryptoActions.onSignButton();
    }


    private void onSignerLabelClick(MouseEvent evt) {
        cryptoActions.onSignerCertificateClick();
    }


    private void onOwnerLabelClick(MouseEvent evt) {
        cryptoActions.onOwnerCertificateClick();
    }

    private void handleActionButton(ActionEvent evt) {
    	cryptoActions.onActionButton();
    }


    private void handleSecondaryButton(ActionEvent evt) {
    	cryptoActions.onSecondaryButton();
    }


    private void handleBackButton(ActionEvent evt) {
    	cryptoActions.onBackButton();
    }


    public static void main(String args[]) {
    	// The constructor already makes the dialog resizable and centres it, so the next lines
    	// repeat that work.
    	SignatureDialog3 dialog = new SignatureDialog3();
    	dialog.setResizable(true);
        Dimension dimension = dialog.getSize();
        dialog
                .setLocation((int) (dialog.getToolkit().getScreenSize()
                        .getWidth()
                        / 2 - dimension.getSize().getWidth() / 2),
                        (int) (dialog.getToolkit().getScreenSize().getHeight()
                                / 2 - dimension.getSize().getHeight() / 2));

        // A ResultPanel is handed to the dialog through the inherited setPanel before it is shown.
        ResultPanel resultPanel = new ResultPanel(false, true,
        		dialog);
        dialog.setPanel(resultPanel);
        // Because the dialog is modal, this call blocks main until the dialog is hidden.
        dialog.setVisible(true);
    }

    @Override
    public void setSignButtonEnabled(boolean enabled) {
        signButton.setEnabled(enabled);
    }

    @Override
    public void setActionButtonText(String text) {
        actionButton.setText(text);
    }

    @Override
    public void setBackButtonEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    /**
     * Calls are accepted and ignored; no component of this dialog changes.
     */
    @Override
    public void setExtraButtonEnabled(boolean enabled) {}

    @Override
    public void setSecondaryButtonEnabled(boolean enabled) {
        secondaryButton.setEnabled(enabled);
    }

    @Override
    public void setSecondaryButtonText(String text) {
        secondaryButton.setText(text);
    }

    @Override
    public boolean isFirstCheckBoxSelected() {
        return firstCheckBox.isSelected();
    }

    @Override
    public boolean isSecondCheckBoxSelected() {
        return secondCheckBox.isSelected();
    }

    /**
     * alignment is a SwingConstants value; reset passes 0, which is SwingConstants.CENTER.
     */
    @Override
    public void setInfoText(String text, int alignment) {
        infoLabel.setHorizontalAlignment(alignment);
        infoLabel.setText(text);
    }

    @Override
    public void setPanelTitle(String title) {
        panelTitleLabel.setText(title);
    }

    @Override
    public void setResultText(String text) {
        resultLabel.setText(text);
    }

    /**
     * firstRadio maps to 2, secondRadio to 1, and anything else, thirdRadio, to 0. setSelectedMode
     * uses the same mapping, so for 0, 1 and 2 a set followed by a get returns the same number.
     */
    @Override
    public int getSelectedMode() {
        if (firstRadio.isSelected()) {
            return 2;
        }
        if (secondRadio.isSelected()) {
            return 1;
        }
        return 0;
    }

    /**
     * Any value other than 1 or 2, such as -1 or 7, selects thirdRadio and reads back as 0.
     */
    @Override
    public void setSelectedMode(int mode) {
        if (mode == 2) {
            firstRadio.setSelected(true);
            return;
        }
        if (mode == 1) {
            secondRadio.setSelected(true);
            return;
        }
        thirdRadio.setSelected(true);
    }

    @Override
    public void setSecondRadioEnabled(boolean enabled) {
        secondRadio.setEnabled(enabled);
    }

    @Override
    public void showSignOperation(boolean first, boolean second, String title, String details) {
        // Only first reaches the new panel; second and details are not used, and the two other
        // flags are always false for signing.
        operationPanel = new OperationPanel(OperationType.SIGN, first, false, false);
        // Swapping the layout to a 1 x 1 grid makes the new OperationPanel fill detailsPanel; once
        // done, the reserved GroupLayout from initComponents5 is gone for good.
        detailsPanel.removeAll();
        detailsPanel.repaint();
        detailsPanel.setLayout(new GridLayout(1, 1));
        detailsPanel.add(operationPanel);
        setPanelTitle(title);
        operationPanel.repaint();
        detailsPanel.repaint();
    }

    @Override
    public void showVerifyOperation(boolean first, boolean second, String title, boolean third, boolean fourth, String details) {
        // Unlike the sign variant, this one forwards third and fourth to the panel; second and
        // details are still unused.
        operationPanel = new OperationPanel(OperationType.VERIFY, first, third, fourth);
        detailsPanel.removeAll();
        detailsPanel.setLayout(new GridLayout(1, 1));
        detailsPanel.add(operationPanel);
        setPanelTitle(title);
        detailsPanel.repaint();
    }

    @Override
    public void showPlainOperation(boolean first, String title, String details) {
        // The EMPTY constructor builds a panel with none of the flags set; all three flag and text
        // parameters except title are ignored.
        operationPanel = new OperationPanel(OperationPanel.EMPTY);
        detailsPanel.removeAll();
        detailsPanel.repaint();
        detailsPanel.setLayout(new GridLayout(1, 1));
        detailsPanel.add(operationPanel);
        setPanelTitle(title);
        operationPanel.repaint();
        detailsPanel.repaint();
    }

    public void setProgressText(String text) {
        progressLabel.setText(text);
    }

    @Override
    public void reset() {
        // reset disables the secondary and back buttons, re-enables secondRadio, selects mode 1,
        // blanks the info text and panel title, and empties detailsPanel. The operationPanel field
        // itself is left as it was.
        setSecondaryButtonEnabled(false);
        setBackButtonEnabled(false);
        setSecondRadioEnabled(true);
        setSelectedMode(1);
        setInfoText("", 0);
        detailsPanel.removeAll();
        setPanelTitle("");
    }

    @Override
    public void refreshTree() {
        // Entry 0 is printed to standard output on every refresh.
        System.out.println(localizedStrings[0]);
        // updateUI reinstalls the tree's look-and-feel delegate, which makes it rebuild its cached
        // row sizes and repaint from the current model.
        certTree.updateUI();
    }

    @Override
    public void showTreePath(TreePath path, Object label) {
        // A non-null label also empties the holder area, and the same label is darkened after
        // scrolling.
        if (label != null) {
            treeHolderPanel.removeAll();
            treeHolderPanel.updateUI();
        }
        certTree.scrollPathToVisible(path);
        // scrollPathToVisible may scroll sideways to show a deep node; resetting the horizontal
        // bar to 0 keeps the tree's left edge in view.
        treeScroll.getHorizontalScrollBar().setValue(0);
        treeScroll.repaint();
        if (label != null) {
            // The label must be a JLabel or the cast throws. The darkening is cumulative, so
            // repeated calls with the same label move it toward black.
            darkenBackground((JLabel) label);
        }
        certTree.repaint();
    }

    @Override
    public void setHolderContent(JPanel panel) {
        treeHolderPanel.removeAll();
        // With null the holder stays empty and no updateUI is done.
        if (panel == null) {
            return;
        }
        treeHolderPanel.add(panel);
        treeHolderPanel.updateUI();
    }

    @Override
    public void clearStatusIcon() {
        // Needs operationPanel set by one of the show...Operation methods and at least one item in
        // it, otherwise this fails.
        operationPanel.getItems()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void highlightFirstItem() {
        // Same precondition as clearStatusIcon; it acts on the first item's text label only.
        setBoldFont(operationPanel.getItems()[0].getTextLabel());
    }

    @Override
    public void unhighlightFirstItem() {
        setPlainFont(operationPanel.getItems()[0].getTextLabel());
    }

    public void setPlainFont(JLabel label) {
        // deriveFont with an int picks the style overload, so 0 is Font.PLAIN here, not a font
        // size.
        label.setFont(label.getFont().deriveFont(0));
        label.setText(label.getText());
        label.revalidate();
    }

    private void setBoldFont(JLabel label) {
        // Style 1 is Font.BOLD; the size and family are kept.
        label.setFont(label.getFont().deriveFont(1));
        label.setText(label.getText());
        label.revalidate();
    }

    // darkens the label background by 55 per channel, not below zero
    private void darkenBackground(JLabel label) {
        // Example: white (255, 255, 255) becomes (200, 200, 200), and (30, 100, 60) becomes (0,
        // 45, 5).
        int red = label.getBackground().getRed() - 55;
        if (red < 0) {
            red = 0;
        }
        int green = label.getBackground().getGreen() - 55;
        if (green < 0) {
            green = 0;
        }
        int blue = label.getBackground().getBlue() - 55;
        if (blue < 0) {
            blue = 0;
        }
        // The three-argument Color constructor is fully opaque, so any alpha in the old background
        // is dropped.
        label.setBackground(new Color(red, green, blue));
    }

    @Override
    public void prepareView() {
        // A fresh tab UI delegate is installed on every call, replacing the default one set during
        // construction.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        // Each certificate panel is shown only when its certificate is non-null; otherwise it is
        // hidden and its labels keep whatever text they had.
        if (ownerCertificate != null) {
            ownerCertLabel.setText(CertificateHtml.toHtml(ownerCertificate));
            Icon icon = CertificateHtml.getIcon(ownerCertificate.getCertificateType());
            // If no icon exists for the certificate type, the label keeps its text and no icon is
            // set.
            if (icon != null) {
                ownerCertIconLabel.setText("");
                ownerCertIconLabel.setIcon(icon);
            }
            ownerCertPanel.setVisible(true);
        } else {
            ownerCertPanel.setVisible(false);
        }
        if (signerCertificate != null) {
            signerLabel.setText(CertificateHtml.toHtml(signerCertificate));
            Icon icon = CertificateHtml.getIcon(signerCertificate.getCertificateType());
            if (icon != null) {
                signerIconLabel.setText("");
                signerIconLabel.setIcon(icon);
            }
            signerCertPanel.setVisible(true);
        } else {
            signerCertPanel.setVisible(false);
        }
        // The result text is entry 27, the message that MessageManager returns for the key in
        // entry 29, and entry 31, joined in that order.
        setResultText(new StringBuilder().append(localizedStrings[27])
                .append(MessageManager.getMessage(localizedStrings[29])).append(localizedStrings[31]).toString());
    }

    @Override
    public void showResultTab() {
        // Index 2 is the result tab, the third one added in initComponents5.
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void showSignTab() {
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    public void showProgressTab() {
        // Index 1 is the progress tab. The first item's icon is set before switching, so this also
        // needs operationPanel to exist.
        operationPanel.getItems()[0].getIconLabel().setIcon(new ImageIcon(ImageLoader.getImage(localizedStrings[7])));
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void updateTreeNodes(TreeNode[] nodes) {
        // Node updates are queued on the event dispatch thread, so callers on other threads do not
        // touch the tree directly.
        SwingUtilities.invokeLater(new TreeNodesRunnable(this, nodes));
    }

    @Override
    public void selectRow(int row) {
        // toRowIndex returning -1 is treated as no row, and nothing is queued.
        int index = toRowIndex(row);
        if (index == -1) {
            return;
        }
        SwingUtilities.invokeLater(new RowSelectRunnable(this, index));
    }

    @Override
    public void expandRow(int row) {
        int index = toRowIndex(row);
        if (index == -1) {
            return;
        }
        // Same rule as selectRow: -1 skips, any other index is expanded later on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new RowExpandRunnable(this, index));
    }

    @Override
    public void setExtraOptionEnabled(boolean enabled) {}

    /**
     * resultLabel is left as is; its text changes only through setResultText and prepareView.
     */
    @Override
    public void clearResult() {}

    @Override
    public void showWarnings(String title, List<String> items, String footer) {}

    @Override
    public void showErrors(String title, List<String> items, String footer) {}

    @Override
    public void setBusy(boolean busy) {}

    // Entry points used by the listener classes
    static void dispatchModeOne(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleModeOne(event);
    }

    /**
     * These static methods are package-private, so listener classes in this package can reach the
     * private handlers without the handlers being exposed.
     */
    static void dispatchModeTwo(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleModeTwo(event);
    }

    static void dispatchModeZero(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleModeZero(event);
    }

    static void dispatchRunLater(SignatureDialog3 dialog, ActionEvent event) {
        dialog.runLaterAction(event);
    }

    /**
     * The handler catches its own exceptions, so this call never throws from a listener.
     */
    static void dispatchOpenInBrowser(SignatureDialog3 dialog, ActionEvent event) {
        dialog.openInSystemBrowser(event);
    }

    static void dispatchSignerLabelClick(SignatureDialog3 dialog, MouseEvent event) {
        dialog.onSignerLabelClick(event);
    }

    static void dispatchOwnerLabelClick(SignatureDialog3 dialog, MouseEvent event) {
        dialog.onOwnerLabelClick(event);
    }

    static void dispatchBackButton(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleBackButton(event);
    }

    static void dispatchSecondaryButton(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleSecondaryButton(event);
    }

    static void dispatchActionButton(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleActionButton(event);
    }

    static void dispatchSignButton(SignatureDialog3 dialog, ActionEvent event) {
        dialog.handleSignButton(event);
    }

    // Variables declaration
    private ButtonGroup modeGroup;
    /**
     * Holds four tabs with fixed indices 0 sign, 1 progress, 2 result and 3 status, which the
     * show...Tab methods rely on.
     */
    private JTabbedPane tabbedPane;
    private JButton backButton;
    private JButton secondaryButton;
    private JButton actionButton;
    private JButton signButton;
    private JButton openButton;
    private JButton addButton;
    private JCheckBox firstCheckBox;
    private JCheckBox secondCheckBox;
    private JLabel emptyLabel;
    private JLabel ownerCertIconLabel;
    private JLabel ownerCertLabel;
    private JLabel panelTitleLabel;
    private JLabel progressLabel;
    private JLabel resultLabel;
    private JLabel infoLabel;
    private JLabel signerIconLabel;
    private JLabel logoLabel;
    private JLabel signerLabel;
    /**
     * Its layout and child are replaced by every show...Operation call and it is emptied by reset.
     */
    private JPanel detailsPanel;
    private JPanel buttonPanel;
    private JPanel logoPanel;
    private JPanel progressTabPanel;
    private JPanel resultTabPanel;
    private JPanel optionsGroupPanel;
    private JPanel rightPanel;
    private JPanel signerCertPanel;
    private JPanel optionsPanel;
    private JPanel ownerCertPanel;
    private JPanel statusPanel;
    private JPanel tabsPanel;
    private JPanel topPanel;
    private JPanel treePanel;
    private JPanel signerInfoPanel;
    /**
     * Content is swapped by setHolderContent and cleared by showTreePath when a label is given.
     */
    private JPanel treeHolderPanel;
    private JPanel signInfoPanel;
    private JPanel signTabPanel;
    private JProgressBar progressBar;
    /**
     * Selecting this radio means mode 2 in getSelectedMode and setSelectedMode; secondRadio means
     * 1 and thirdRadio means 0.
     */
    private JRadioButton firstRadio;
    private JRadioButton secondRadio;
    private JRadioButton thirdRadio;
    private JScrollPane resultScroll;
    private JScrollPane treeScroll;
    // End of variables declaration

    // String cache
    private static final String[] localizedStrings;
    static {
        // The table has room for 35 entries and is filled strictly in order; count is the next
        // free slot.
        String[] strings = new String[35];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Each chunk is preceded by one character giving its length; this first length is 16.
        char chunkLength = '\u0010';
        int position = -1;
        outer:
        while (true) {
            // The first segment is read with key 125 and phase -1; after it runs out, a second
            // segment is read with key 34 and phase 0.
            int key = 125;
            position++;
            // position is advanced past the length character first, so the chunk starts right
            // after it.
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by character index, so characters 0 and
                    // 7 of a chunk use the same mask.
                    switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 56;
                        break;
                    }
                    // Each character is XORed with key ^ mask; since XOR undoes itself, applying
                    // the same key and mask twice gives back the input. The do-while runs at least
                    // once, so a chunk of length zero would fail on chars[0].
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning makes equal table entries share one String instance.
                String decoded = new String(chars).intern();
                if (phase == 0) {
                    strings[count++] = decoded;
                    // After the chunk, position lands on the next length character, or at the end
                    // when the segment is used up.
                    position += chunkLength;
                    if (position >= dataLength) {
                        // The final field is assigned only on this exit path, once the second
                        // segment is exhausted.
                        localizedStrings = strings;
                        break outer;
                    }
                    chunkLength = data.charAt(position);
                } else {
                    strings[count++] = decoded;
                    position += chunkLength;
                    // While the first segment still has data, the loop restarts with key 125 for
                    // the next chunk.
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                        continue outer;
                    }
                    // The first segment is finished: the second segment takes over with an initial
                    // chunk length of 35 ('#').
                    data = "";
                    dataLength = "".length();
                    chunkLength = '#';
                    position = -1;
                }
                // From here on every chunk, including later ones read through the phase 0 branch,
                // uses key 34.
                key = 34;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }
}
