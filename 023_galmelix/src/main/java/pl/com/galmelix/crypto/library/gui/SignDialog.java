/*
 * Builds and drives a modal, resizable Swing dialog for signing, verifying and key operations. The
 * window has a logo column on the left. On the right are a three-way mode selector above a
 * swappable content area, a status area with a locked tab strip and two option checkboxes, and an
 * action strip that shows signer and recipient certificate summaries or a key-load button. User
 * actions go from listener objects through the static fire* hooks to private on* handlers, which
 * forward to the controller. The controller answers through the overridden view methods. The
 * begin* methods set currentTask and the file name, and later calls such as onTreeSelection,
 * showProgressTab and the update*Text methods read them back.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.icons.IconLoader;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.operation.OperationTask;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * The dialog is the view half of a controller pair: on* handlers call out to the controller, and
 * the overridden public methods are how the controller pushes state back in. Most of the shared
 * state (controller, tree, currentTask, the certificates, the counters) is used here but not
 * declared in this class.
 */
public class SignDialog extends BaseDialog {
    /**
     * Holds the full, unshortened file text from the latest begin* call. updateFileLabel always
     * shortens a fresh copy of it, so repeated resizes never shorten an already shortened string,
     * and a wider window brings the longer text back.
     */
    private String currentFileName = "";
    private JButton cancelButton;
    private JTabbedPane tabbedPane;
    private JPanel mainTab;
    private JPanel resultTab;
    private JButton confirmButton;
    private JButton secondaryButton;
    private JButton browseButton;
    private JButton startButton;
    private JRadioButton modeTwoRadio;
    private JRadioButton modeOneRadio;
    private JRadioButton modeZeroRadio;
    private JScrollPane resultScroll;
    private JLabel resultLabel;
    private JLabel signerLabel;
    private JButton nextButton;
    private JLabel statusLabel;
    private JLabel progressLabel;
    private JProgressBar progressBar;
    private JLabel fileLabel;
    private JPanel progressTab;
    private JPanel rootPanel;
    private JPanel modeContentPanel;
    private JLabel logoLabel;
    private JPanel logoPanel;
    private JPanel tabsPanel;
    private JPanel detailsTab;
    private JLabel detailsLabel;
    private JPanel messagePanel;
    private JLabel messageLabel;
    private JCheckBox firstOptionBox;
    private JCheckBox secondOptionBox;
    private JPanel optionsPanel;
    private JButton clearSignerButton;
    private JButton clearRecipientButton;
    private JPanel statusPanel;
    private JPanel statusTextPanel;
    private JPanel previewPanel;
    private JLabel spacerLabel;
    private JPanel actionPanel;
    private JPanel signerPanel;
    private JLabel signerNameLabel;
    private JLabel recipientLabel;
    private JPanel recipientPanel;
    private JPanel keyLoadPanel;
    private JButton keyLoadButton;
    private JLabel recipientNameLabel;
    private JPanel modePanel;
    /**
     * Groups the three mode radios so that selecting one clears the other two. getMode and setMode
     * depend on exactly one of them being selected.
     */
    private ButtonGroup modeGroup;
    private JScrollPane signerScroll;

    private JScrollPane recipientScroll;
    /**
     * Smallest allowed dialog size. The constructor uses it as a fallback, and componentResized
     * enforces it after every user resize.
     */
    private static final int minWidth = 800;
    private static final int minHeight = 550;
    /**
     * Upper cap used only when the dialog sizes itself from the screen, and only when the screen
     * exceeds both caps at once.
     */
    private static final int maxWidth = 1400;
    private static final int maxHeight = 1000;
    /**
     * Text table shared by all instances. It is filled once when the class loads and then read by
     * index for resource paths, default labels, message keys and input/action map keys.
     */
    private static final String[] TEXTS;

    // Decodes the dialog's text table from its two encoded parts.
    static {
        // Fixed capacity of 51 slots. count advances once per decoded chunk, so the two parts
        // together must yield no more than 51 chunks, or the store fails with an index exception.
        String[] texts = new String[51];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk of each part has a fixed length. Every later chunk takes its length
        // from the single character stored just before it in the encoded text.
        int chunkLength = 7;
        // Starts at -1 because the loop increments position before each substring. The first chunk
        // therefore begins at index 0, and every later chunk begins one past its length character.
        int position = -1;
        // Seed for the first part. It is combined by XOR with one of seven per-position masks, so
        // the key for a character depends on both the part and its position within the chunk.
        int seed = 112;
        boolean lastPart = false;
        while (true) {
            position++;
            // Cuts the next chunk starting at position. For example, with the first length of 7
            // the slice is characters 0 to 6, and the length of the next chunk is then read from
            // character 7.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Picks the mask by position modulo 7, so the masks repeat every seven characters.
                // A character at index 8 uses the case 1 mask, the same as index 1.
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // Each character is XORed with the pair seed^mask. Because XOR is its own inverse,
                // applying the same pair to a decoded character would give back the encoded one.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes every decoded entry the canonical String instance, so equal texts in
            // the table share one object with equal literals elsewhere in the program.
            texts[count++] = new String(chars).intern();
            position += chunkLength;
            // When there is still encoded data past this chunk, the character at position is the
            // length of the next chunk. The continue then moves position past it with the
            // increment at the top of the loop.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Ends the loop only once the second part is exhausted. Reaching the end of the first
            // part instead falls through to switch to the second part.
            if (lastPart) {
                break;
            }
            // Resets the state for the second part: its own encoded text, a first chunk length of
            // 17, position back to -1 and seed 106. Decoded chunks keep going into the same table
            // after the first part's entries.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 17;
            position = -1;
            seed = 106;
            lastPart = true;
        }
        // The array is published to the final static field only after both parts are decoded, so
        // TEXTS is never seen partly filled.
        TEXTS = texts;
    }

    /**
     * Builds the widgets, puts in localized texts, binds the F1 key, then sizes and centres the
     * window. A size argument is used only when it meets both minimums; otherwise the size is
     * derived from the screen.
     */
    public SignDialog(Dimension size) {
        super();

        // Must run before refreshTexts, because refreshTexts casts the panel borders that
        // initComponents creates as titled borders and sets text on buttons that only exist after
        // this call.
        initComponents();

        // Replaces the default labels set during construction with texts looked up through
        // MessageManager.
        refreshTexts();

        // The hand cursor marks the two certificate icon labels as clickable. Their mouse
        // listeners forward clicks to the controller.
        signerNameLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        recipientNameLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // F1 with no modifiers fires while focus is anywhere inside the dialog, because
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT covers every descendant of the root pane.
        KeyStroke helpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        JRootPane root = getRootPane();
        // The keystroke maps to the key TEXTS[21], and CancelAction is registered under TEXTS[22].
        // Swing runs the action only when those two keys are equal.
        root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(helpKeyStroke,
                TEXTS[21]);
        root.getActionMap().put(TEXTS[22],
                new CancelAction(this));

        setModal(true);
        setResizable(true);
        // Accepts the caller's size only when both the width and the height reach the minimums. A
        // null size, or one that is too small in either direction, falls back to sizing from the
        // screen.
        if (size != null && size.getWidth() >= minWidth &&
                size.getHeight() >= minHeight) {
            setSize(size);
        } else {
            // The screen height is reduced by 50 pixels, so the fallback never takes the full
            // screen height. For example, a 1920x1080 screen gives w=1920 and h=1030.
            int w = (int) getToolkit().getScreenSize().getWidth();
            int h = (int) getToolkit().getScreenSize().getHeight() -
                    50;
            // A screen smaller than the minimum in either direction forces 800x550, even if that
            // is larger than the screen.
            if (w < minWidth || h < minHeight) {
                setSize(minWidth,
                        minHeight);
            } else if (w > maxWidth && h > maxHeight) {
                // Caps at 1400x1000 only when both dimensions exceed the caps. For example,
                // 1920x1030 becomes 1400x1000, but a 1920x950 screen has h not above 1000 and
                // keeps 1920x950.
                setSize(maxWidth,
                        maxHeight);
            } else {
                setSize(w,
                        h);
            }
        }
        // The Next button starts disabled, and only enableNextButton(true) from the controller
        // turns it on.
        enableNextButton(false);
        Dimension dlgSize = getSize();
        // Centres the window on the screen using half-differences. For example, a 1920-wide screen
        // and a 1400-wide dialog give x = 960 - 700 = 260.
        setLocation((int) ((getToolkit().getScreenSize().
                                   getWidth() / 2.) - (dlgSize.getSize().
                getWidth() / 2.)),
                (int) ((getToolkit().getScreenSize().
                             getHeight() / 2.) - (dlgSize.getSize().
                getHeight() / 2.)));
    }

    /**
     * Sets the localized titles and button texts. Each border title is padded with one space on
     * each side so the text does not touch the border line. The secondary button, the message
     * label and the status labels are not set here; they get their text through the controller's
     * setter calls.
     */
    private void refreshTexts() {
        ( (TitledBorder) modePanel.getBorder()).setTitle(" " +
                MessageManager.getMessage(
                TEXTS[47]) + " ");
        ( (TitledBorder) tabsPanel.getBorder()).setTitle(" " +
                MessageManager.getMessage(
                TEXTS[25]) + " ");
        ( (TitledBorder) signerPanel.getBorder()).setTitle(" " +
                MessageManager.getMessage(
                TEXTS[33]) + " ");
        ( (TitledBorder) recipientPanel.getBorder()).setTitle(" " +
                MessageManager.getMessage(
                TEXTS[27]) + " ");
        ( (TitledBorder) keyLoadPanel.getBorder()).setTitle(" " +
                MessageManager.getMessage(
                TEXTS[1]) + " ");

        // The radio labels are looked up by message key, so their order and meaning follow the
        // TEXTS indices rather than the mode numbers 0, 1 and 2.
        modeOneRadio.setText(MessageManager.getMessage(TEXTS[43]));
        modeTwoRadio.setText(MessageManager.getMessage(TEXTS[29]));
        modeZeroRadio.setText(MessageManager.getMessage(TEXTS[49]));
        startButton.setText(MessageManager.getMessage(TEXTS[34]));
        browseButton.setText(MessageManager.getMessage(TEXTS[37]));
        confirmButton.setText(MessageManager.getMessage(TEXTS[13]));
        cancelButton.setText(MessageManager.getMessage(TEXTS[40]));
        nextButton.setText(MessageManager.getMessage(TEXTS[18]));
        firstOptionBox.setText(MessageManager.getMessage(TEXTS[14]));
        secondOptionBox.setText(MessageManager.getMessage(TEXTS[9]));
        clearSignerButton.setText(MessageManager.getMessage(TEXTS[48]));
        clearRecipientButton.setText(MessageManager.getMessage(TEXTS[12]));
        keyLoadButton.setText(MessageManager.getMessage(TEXTS[31]));
    }

    /**
     * Creates every component first and then configures each one in a nested block. Layouts can
     * therefore refer to any sibling component. pack() at the end sets a preferred size, which the
     * constructor then overrides.
     */
    private void initComponents() {
        // All fields are assigned here before use, and the constructor and the view methods rely
        // on none of them being null afterwards.
        modeGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        rootPanel = new JPanel();
        modePanel = new JPanel();
        modeOneRadio = new JRadioButton();
        modeTwoRadio = new JRadioButton();
        modeZeroRadio = new JRadioButton();
        modeContentPanel = new JPanel();
        startButton = new JButton();
        browseButton = new JButton();
        tabsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        mainTab = new JPanel();
        confirmButton = new JButton();
        secondaryButton = new JButton();
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        progressTab = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        resultTab = new JPanel();
        resultScroll = new JScrollPane();
        resultLabel = new JLabel();
        cancelButton = new JButton();
        nextButton = new JButton();
        detailsTab = new JPanel();
        detailsLabel = new JLabel();
        optionsPanel = new JPanel();
        firstOptionBox = new JCheckBox();
        secondOptionBox = new JCheckBox();
        statusPanel = new JPanel();
        statusTextPanel = new JPanel();
        statusLabel = new JLabel();
        fileLabel = new JLabel();
        previewPanel = new JPanel();
        spacerLabel = new JLabel();
        actionPanel = new JPanel();
        signerPanel = new JPanel();
        signerNameLabel = new JLabel();
        clearSignerButton = new JButton();
        signerScroll = new JScrollPane();
        signerLabel = new JLabel();
        recipientPanel = new JPanel();
        recipientNameLabel = new JLabel();
        clearRecipientButton = new JButton();
        recipientScroll = new JScrollPane();
        recipientLabel = new JLabel();
        keyLoadPanel = new JPanel();
        keyLoadButton = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The content pane gets a GroupLayout with the logo panel on the left and rootPanel
        // filling the rest. It is assembled at the end of this method.
        Container contentPane = getContentPane();

        //======== logoPanel ========
        {
            // White backgrounds on both the panel and the label let the logo image sit on a
            // uniform field.
            logoPanel.setBackground(new Color(255, 255, 255));

            //---- logoLabel ----
            logoLabel.setBackground(new Color(255, 255, 255));
            logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // The image path comes from the text table and is resolved through this class's
            // resource loader. A path that does not resolve gives a null URL to ImageIcon.
            logoLabel.setIcon(new ImageIcon(getClass().getResource(TEXTS[2])));

            // The logo label stretches across the panel's width, while its height stays fixed at a
            // preferred 852 pixels with free space below.
            GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
            logoPanel.setLayout(logoPanelLayout);
            logoPanelLayout.setHorizontalGroup(
                    logoPanelLayout.createParallelGroup()
                    .add(logoLabel,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)
                    );
            logoPanelLayout.setVerticalGroup(
                    logoPanelLayout.createParallelGroup()
                    .add(logoPanelLayout.createSequentialGroup()
                            .add(logoLabel,
                                    GroupLayout.PREFERRED_SIZE, 852,
                                    GroupLayout.PREFERRED_SIZE)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                             Short.MAX_VALUE))
                    );
        }

        //======== rootPanel ========
        {

            //======== modePanel ========
            {
                // The titled border set here is what refreshTexts later casts and retitles, so it
                // must remain a TitledBorder.
                modePanel.setBorder(BorderFactory.createTitledBorder(TEXTS[28]));
                // The preferred size gives the mode panel a starting size. In the root layout this
                // panel takes the extra vertical space.
                modePanel.setPreferredSize(new Dimension(435, 173));

                //---- modeOneRadio ----
                modeGroup.add(modeOneRadio);
                // Mode one is the initial selection, which matches resetView's setMode(1), so a
                // fresh dialog and a reset dialog agree.
                modeOneRadio.setSelected(true);
                modeOneRadio.setText(TEXTS[15]);
                modeOneRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                modeOneRadio.setMargin(new Insets(0, 0, 0, 0));
                // Each radio has its own listener, and each leads to controller.changeMode with a
                // fixed mode number.
                modeOneRadio.addActionListener(new ModeOneRadioListener(this));

                //---- modeTwoRadio ----
                modeGroup.add(modeTwoRadio);
                modeTwoRadio.setText(TEXTS[0]);
                modeTwoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                modeTwoRadio.setMargin(new Insets(0, 0, 0, 0));
                modeTwoRadio.addActionListener(new ModeTwoRadioListener(this));

                //---- modeZeroRadio ----
                modeGroup.add(modeZeroRadio);
                modeZeroRadio.setText(TEXTS[16]);
                modeZeroRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                modeZeroRadio.setMargin(new Insets(0, 0, 0, 0));
                modeZeroRadio.addActionListener(new ModeZeroRadioListener(this));

                //======== modeContentPanel ========
                {
                    // A single-cell grid makes whatever panel setContentPanel adds fill the whole
                    // content area.
                    modeContentPanel.setLayout(new GridLayout(1, 1));
                }

                //---- startButton ----
                startButton.setText(TEXTS[6]);
                // Setting min, max and preferred to the same 121x23 stops GroupLayout from
                // stretching or shrinking the button.
                startButton.setMaximumSize(new Dimension(121, 23));
                startButton.setMinimumSize(new Dimension(121, 23));
                startButton.setPreferredSize(new Dimension(121, 23));
                // The start and browse buttons each get a listener object that takes the dialog as
                // its argument.
                startButton.addActionListener(new StartButtonListener(this));

                //---- browseButton ----
                browseButton.setText(TEXTS[19]);
                browseButton.addActionListener(new BrowseButtonListener(this));

                GroupLayout modePanelLayout = new GroupLayout(modePanel);
                modePanel.setLayout(modePanelLayout);
                // Horizontally the three radios sit left with fixed 22 and 16 pixel gaps. A
                // flexible gap pushes the start and browse buttons to the right edge, and the
                // content panel spans the full width below.
                modePanelLayout.setHorizontalGroup(
                        modePanelLayout.createParallelGroup()
                        .add(modePanelLayout.createSequentialGroup()
                                .add(modePanelLayout.createParallelGroup()
                                .add(modePanelLayout.createSequentialGroup()
                                        .add(modeOneRadio)
                                        .add(22, 22, 22)
                                        .add(modeTwoRadio)
                                        .add(16, 16, 16)
                                        .add(modeZeroRadio)
                                        .addPreferredGap(
                                        LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                        .add(startButton,
                                             GroupLayout.PREFERRED_SIZE,
                                             GroupLayout.DEFAULT_SIZE,
                                             GroupLayout.PREFERRED_SIZE)
                                        .add(16, 16, 16)
                                        .add(browseButton))
                                .add(modeContentPanel,
                                     GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                     Short.MAX_VALUE))
                                .addContainerGap())
                        );
                // Vertically the radios and buttons share one baseline row. The content panel
                // below starts at 178 pixels and takes any extra height.
                modePanelLayout.setVerticalGroup(
                        modePanelLayout.createParallelGroup()
                        .add(modePanelLayout.createSequentialGroup()
                                .add(modePanelLayout.createParallelGroup(
                                        GroupLayout.BASELINE)
                                     .add(modeOneRadio)
                                     .add(modeTwoRadio)
                                     .add(modeZeroRadio)
                                     .add(browseButton)
                                     .add(startButton,
                                          GroupLayout.PREFERRED_SIZE,
                                          GroupLayout.DEFAULT_SIZE,
                                          GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(modeContentPanel,
                                     GroupLayout.DEFAULT_SIZE, 178,
                                     Short.MAX_VALUE)
                                .addContainerGap())
                        );
            }

            //======== tabsPanel ========
            {
                // The tabs panel stacks, from top to bottom, the status strip, the tab pane and
                // the options row.
                tabsPanel.setBorder(BorderFactory.createTitledBorder(TEXTS[45]));

                //======== tabbedPane ========
                {
                    // Tabs sit on the left. Because the pane is disabled, the user cannot switch
                    // tabs by clicking; the show*Tab methods change the selected tab.
                    tabbedPane.setTabPlacement(SwingConstants.LEFT);
                    tabbedPane.setEnabled(false);

                    //======== mainTab ========
                    {

                        //---- confirmButton ----
                        confirmButton.setText(TEXTS[24]);
                        // The main tab's buttons use the same fixed 90x23 size as the result tab's
                        // buttons, so the button column stays aligned between tabs.
                        confirmButton.setMaximumSize(new Dimension(90, 23));
                        confirmButton.setMinimumSize(new Dimension(90, 23));
                        confirmButton.setPreferredSize(new Dimension(90, 23));
                        confirmButton.addActionListener(new ConfirmButtonListener(this));

                        //---- secondaryButton ----
                        secondaryButton.setText(TEXTS[17]);
                        // Starts disabled. refreshControls and resetView keep it off, and it comes
                        // on only through enableSecondaryButton(true).
                        secondaryButton.setEnabled(false);
                        secondaryButton.setMaximumSize(new Dimension(90, 23));
                        secondaryButton.setMinimumSize(new Dimension(90, 23));
                        secondaryButton.setPreferredSize(new Dimension(90, 23));
                        secondaryButton.addActionListener(new SecondaryButtonListener(this));

                        //======== messagePanel ========
                        {
                            // The message area has a white background and an empty titled border,
                            // which draws a frame with no title.
                            messagePanel.setBackground(new Color(255, 255, 255));
                            messagePanel.setBorder(BorderFactory.createTitledBorder(
                            ""));

                            //---- messageLabel ----
                            messageLabel.setHorizontalAlignment(SwingConstants.
                                    CENTER);
                            // Default text. The controller replaces it through setMessage, which
                            // also sets the horizontal alignment.
                            messageLabel.setText(TEXTS[41]);

                            GroupLayout messagePanelLayout = new GroupLayout(
                                    messagePanel);
                            messagePanel.setLayout(messagePanelLayout);
                            messagePanelLayout.setHorizontalGroup(
                                    messagePanelLayout.createParallelGroup()
                                    .add(messageLabel,
                                            GroupLayout.DEFAULT_SIZE, 690,
                                            Short.MAX_VALUE)
                                    );
                            messagePanelLayout.setVerticalGroup(
                                    messagePanelLayout.createParallelGroup()
                                    .add(messageLabel,
                                            GroupLayout.DEFAULT_SIZE, 79,
                                            Short.MAX_VALUE)
                                    );
                        }

                        GroupLayout mainTabLayout = new GroupLayout(mainTab);
                        mainTab.setLayout(mainTabLayout);
                        // Horizontally the message panel grows to fill the space, a fixed 40 pixel
                        // gap follows, then a right-aligned column with the secondary button and
                        // the confirm button.
                        mainTabLayout.setHorizontalGroup(
                                mainTabLayout.createParallelGroup()
                                .add(GroupLayout.TRAILING,
                                     mainTabLayout.createSequentialGroup()
                                     .add(messagePanel,
                                          GroupLayout.DEFAULT_SIZE,
                                          GroupLayout.DEFAULT_SIZE,
                                          Short.MAX_VALUE)
                                     .add(40, 40, 40)
                                     .add(
                                                mainTabLayout.createParallelGroup(
                                                        GroupLayout.TRAILING)
                                             .add(secondaryButton,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.DEFAULT_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                             .add(confirmButton,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.DEFAULT_SIZE,
                                                  GroupLayout.PREFERRED_SIZE))
                                     .addContainerGap())
                                );
                        // Vertically the secondary button sits at the top and the confirm button
                        // at the bottom, separated by a gap of at least 46 pixels that grows with
                        // the tab's height.
                        mainTabLayout.setVerticalGroup(
                                mainTabLayout.createParallelGroup()
                                .add(GroupLayout.TRAILING,
                                     mainTabLayout.createSequentialGroup()
                                     .addContainerGap()
                                     .add(
                                                mainTabLayout.createParallelGroup(
                                                        GroupLayout.TRAILING)
                                             .add(GroupLayout.LEADING,
                                                  messagePanel,
                                                  GroupLayout.DEFAULT_SIZE,
                                                  GroupLayout.DEFAULT_SIZE,
                                                  Short.MAX_VALUE)
                                             .add(mainTabLayout.
                                                  createSequentialGroup()
                                                  .add(secondaryButton,
                                                       GroupLayout.PREFERRED_SIZE,
                                                       GroupLayout.DEFAULT_SIZE,
                                                       GroupLayout.PREFERRED_SIZE)
                                                  .addPreferredGap(LayoutStyle.
                                                  RELATED,
                                                                   46,
                                                                   Short.MAX_VALUE)
                                                  .add(confirmButton,
                                                       GroupLayout.PREFERRED_SIZE,
                                                       GroupLayout.DEFAULT_SIZE,
                                                       GroupLayout.PREFERRED_SIZE)))
                                     .addContainerGap())
                                );
                    }
                    // Tabs are added in the order main, progress, result, details, which gives
                    // them indices 0 to 3. The show*Tab methods select tabs by these numbers. All
                    // tab titles are empty.
                    tabbedPane.addTab("", mainTab);

                    //======== progressTab ========
                    {

                        //---- progressLabel ----
                        progressLabel.setForeground(new Color(0, 0, 102));
                        progressLabel.setHorizontalAlignment(SwingConstants.
                                CENTER);
                        // Top alignment keeps multi-line progress text starting just under the bar
                        // instead of centred in the remaining space.
                        progressLabel.setVerticalAlignment(SwingConstants.TOP);

                        //---- progressBar ----
                        progressBar.setIndeterminate(true);

                        GroupLayout progressTabLayout = new GroupLayout(
                                progressTab);
                        progressTab.setLayout(progressTabLayout);
                        // The label and the bar share one column between container gaps, each with
                        // a preferred width of 814 pixels that can grow.
                        progressTabLayout.setHorizontalGroup(
                                progressTabLayout.createParallelGroup()
                                .add(progressTabLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                progressTabLayout.
                                                createParallelGroup()
                                                .add(progressLabel,
                                                     GroupLayout.DEFAULT_SIZE,
                                                     814,
                                                     Short.MAX_VALUE)
                                                .add(progressBar,
                                                     GroupLayout.DEFAULT_SIZE,
                                                     814, Short.MAX_VALUE))
                                        .addContainerGap())
                                );
                        // Vertically there are 30 pixels above the bar and 23 between the bar and
                        // the label, and a fixed 88 pixel margin closes the bottom.
                        progressTabLayout.setVerticalGroup(
                                progressTabLayout.createParallelGroup()
                                .add(GroupLayout.TRAILING,
                                     progressTabLayout.createSequentialGroup()
                                     .add(30, 30, 30)
                                     .add(progressBar,
                                          GroupLayout.PREFERRED_SIZE,
                                          GroupLayout.DEFAULT_SIZE,
                                          GroupLayout.PREFERRED_SIZE)
                                     .add(23, 23, 23)
                                     .add(progressLabel,
                                          GroupLayout.DEFAULT_SIZE,
                                          GroupLayout.DEFAULT_SIZE,
                                          Short.MAX_VALUE)
                                     .add(88, 88, 88))
                                );
                    }
                    // Progress tab, index 1, selected by showProgressTab.
                    tabbedPane.addTab("", progressTab);

                    //======== resultTab ========
                    {

                        //======== resultScroll ========
                        {
                            resultScroll.setBorder(BorderFactory.createTitledBorder(
                            ""));

                            //---- resultLabel ----
                            resultLabel.setBackground(new Color(255, 255, 255));
                            resultLabel.setHorizontalAlignment(SwingConstants.
                                    LEFT);
                            // Default text for the result area. setStatus overwrites it, and
                            // refreshControls sets it to an empty string.
                            resultLabel.setText(TEXTS[4]);
                            // Without setOpaque(true) a JLabel does not paint its background, so
                            // the white colour set above would not show.
                            resultLabel.setOpaque(true);
                            resultScroll.setViewportView(resultLabel);
                        }

                        //---- cancelButton ----
                        cancelButton.setText(TEXTS[46]);
                        // The text set here is later replaced through refreshTexts and
                        // setCancelText. updatePrimaryText writes the current task's button title
                        // into this button.
                        cancelButton.setMaximumSize(new Dimension(90, 23));
                        cancelButton.setMinimumSize(new Dimension(90, 23));
                        cancelButton.setPreferredSize(new Dimension(90, 23));
                        cancelButton.addActionListener(new CancelButtonListener(this));

                        //---- nextButton ----
                        nextButton.setText(TEXTS[38]);
                        nextButton.setMaximumSize(new Dimension(90, 23));
                        nextButton.setMinimumSize(new Dimension(90, 23));
                        nextButton.setPreferredSize(new Dimension(90, 23));
                        // The Next button's listener is built the same way as the other buttons'
                        // listeners. The button's enabled state is controlled only through
                        // enableNextButton.
                        nextButton.addActionListener(new NextButtonListener(this));

                        GroupLayout resultTabLayout = new GroupLayout(
                                resultTab);
                        resultTab.setLayout(resultTabLayout);
                        // The result scroll pane fills the left side, a fixed 51 pixel gap
                        // follows, and a right-aligned column holds Next above Cancel with a gap
                        // of at least 46 pixels between them.
                        resultTabLayout.setHorizontalGroup(
                                resultTabLayout.createParallelGroup()
                                .add(GroupLayout.TRAILING,
                                     resultTabLayout.createSequentialGroup()
                                     .add(resultScroll,
                                          GroupLayout.DEFAULT_SIZE,
                                          683, Short.MAX_VALUE)
                                     .add(51, 51, 51)
                                     .add(resultTabLayout.createParallelGroup(
                                        GroupLayout.TRAILING)
                                          .add(cancelButton,
                                               GroupLayout.PREFERRED_SIZE,
                                               GroupLayout.DEFAULT_SIZE,
                                               GroupLayout.PREFERRED_SIZE)
                                          .add(nextButton,
                                               GroupLayout.PREFERRED_SIZE,
                                               GroupLayout.DEFAULT_SIZE,
                                               GroupLayout.PREFERRED_SIZE))
                                     .addContainerGap())
                                );
                        resultTabLayout.setVerticalGroup(
                                resultTabLayout.createParallelGroup()
                                .add(resultTabLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                resultTabLayout.
                                                createParallelGroup()
                                                .add(GroupLayout.TRAILING,
                                                     resultScroll,
                                                     GroupLayout.DEFAULT_SIZE,
                                                     92, Short.MAX_VALUE)
                                                .add(
                                                        resultTabLayout
                                                        .
                                                        createSequentialGroup()
                                                        .add(nextButton,
                                                             GroupLayout.
                                                             PREFERRED_SIZE,
                                                             GroupLayout.
                                                             DEFAULT_SIZE,
                                                             GroupLayout.
                                                             PREFERRED_SIZE)
                                                        .addPreferredGap(
                                                        LayoutStyle.RELATED,
                                                        46,
                                                        Short.MAX_VALUE)
                                                        .add(cancelButton,
                                                             GroupLayout.
                                                             PREFERRED_SIZE,
                                                             GroupLayout.
                                                             DEFAULT_SIZE,
                                                             GroupLayout.
                                                             PREFERRED_SIZE)))
                                        .addContainerGap())
                                );
                    }
                    // Result tab, index 2. This is the index that showDetailsTab selects.
                    tabbedPane.addTab("", resultTab);

                    //======== detailsTab ========
                    {

                        //---- detailsLabel ----
                        detailsLabel.setBackground(new Color(255, 255, 255));
                        detailsLabel.setHorizontalAlignment(SwingConstants.
                                LEFT);
                        // The details tab holds a single label that fills the tab at a preferred
                        // 834x114 pixels.
                        detailsLabel.setText(TEXTS[39]);

                        GroupLayout detailsTabLayout = new GroupLayout(
                                detailsTab);
                        detailsTab.setLayout(detailsTabLayout);
                        detailsTabLayout.setHorizontalGroup(
                                detailsTabLayout.createParallelGroup()
                                .add(detailsLabel,
                                     GroupLayout.DEFAULT_SIZE, 834,
                                     Short.MAX_VALUE)
                                );
                        detailsTabLayout.setVerticalGroup(
                                detailsTabLayout.createParallelGroup()
                                .add(detailsLabel,
                                     GroupLayout.DEFAULT_SIZE, 114,
                                     Short.MAX_VALUE)
                                );
                    }
                    // Details tab, index 3. No method in this class selects this index.
                    tabbedPane.addTab("", detailsTab);
                }

                //======== optionsPanel ========
                {

                    //---- firstOptionBox ----
                    firstOptionBox.setSelected(true);
                    // Both checkboxes start selected, and the controller reads them through
                    // isFirstOptionSelected and isSecondOptionSelected.
                    firstOptionBox.setText(TEXTS[7]);
                    firstOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    firstOptionBox.setMargin(new Insets(0, 0, 0, 0));

                    //---- secondOptionBox ----
                    secondOptionBox.setSelected(true);
                    secondOptionBox.setText(TEXTS[23]);
                    secondOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    secondOptionBox.setMargin(new Insets(0, 0, 0, 0));

                    GroupLayout optionsPanelLayout = new GroupLayout(
                            optionsPanel);
                    optionsPanel.setLayout(optionsPanelLayout);
                    optionsPanelLayout.setHorizontalGroup(
                            optionsPanelLayout.createParallelGroup()
                            .add(GroupLayout.TRAILING,
                                 optionsPanelLayout.createSequentialGroup()
                                 .add(firstOptionBox)
                                 .addPreferredGap(LayoutStyle.RELATED,
                                                  GroupLayout.DEFAULT_SIZE,
                                                  Short.MAX_VALUE)
                                 .add(secondOptionBox)
                                 .addContainerGap())
                            );
                    optionsPanelLayout.setVerticalGroup(
                            optionsPanelLayout.createParallelGroup()
                            .add(optionsPanelLayout.createSequentialGroup()
                                    .add(
                                            optionsPanelLayout.
                                            createParallelGroup(GroupLayout.
                                            BASELINE)
                                            .add(secondOptionBox)
                                            .add(firstOptionBox))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                     Short.MAX_VALUE))
                            );
                }

                //======== statusPanel ========
                {
                    // One row with as many columns as there are children. The two children added
                    // below split the strip in half: status text on the left, preview on the
                    // right.
                    statusPanel.setLayout(new GridLayout(1, 0));

                    //======== statusTextPanel ========
                    {

                        //---- statusLabel ----
                        statusLabel.setText(" ");

                        //---- fileLabel ----
                        fileLabel.setText(" ");

                        GroupLayout statusTextPanelLayout = new GroupLayout(
                                statusTextPanel);
                        statusTextPanel.setLayout(statusTextPanelLayout);
                        statusTextPanelLayout.setHorizontalGroup(
                                statusTextPanelLayout.createParallelGroup()
                                .add(statusTextPanelLayout.
                                     createSequentialGroup()
                                     .addContainerGap()
                                     .add(statusTextPanelLayout.
                                          createParallelGroup()
                                          .add(fileLabel,
                                               GroupLayout.PREFERRED_SIZE,
                                               459, GroupLayout.PREFERRED_SIZE)
                                          .add(statusLabel))
                                     .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE))
                                );
                        statusTextPanelLayout.setVerticalGroup(
                                statusTextPanelLayout.createParallelGroup()
                                .add(statusTextPanelLayout.
                                     createSequentialGroup()
                                     .add(statusLabel)
                                     .addPreferredGap(LayoutStyle.RELATED)
                                     .add(fileLabel)
                                     .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE))
                                );
                    }
                    // Left half of the strip: the status line on top and the file line under it,
                    // with the file label at a preferred 459 pixels.
                    statusPanel.add(statusTextPanel);

                    //---- spacerLabel ----
                    spacerLabel.setText(" ");

                    GroupLayout previewPanelLayout = new GroupLayout(
                            previewPanel);
                    previewPanel.setLayout(previewPanelLayout);
                    // Placeholder layout for the preview half. onTreeSelection clears this panel
                    // and replaces its layout with a one-cell grid holding the task's first mode
                    // button.
                    previewPanelLayout.setHorizontalGroup(
                            previewPanelLayout.createParallelGroup()
                            .add(previewPanelLayout.createSequentialGroup()
                                    .add(77, 77, 77)
                                    .add(spacerLabel)
                                    .addContainerGap(347, Short.MAX_VALUE))
                            );
                    previewPanelLayout.setVerticalGroup(
                            previewPanelLayout.createParallelGroup()
                            .add(previewPanelLayout.createSequentialGroup()
                                    .add(spacerLabel)
                                    .addContainerGap(28, Short.MAX_VALUE))
                            );
                    // The right half of the status strip. getPreviewPanel gives other classes in
                    // the package access to it.
                    statusPanel.add(previewPanel);
                }

                // Horizontally the options row is indented by a container gap, while the status
                // strip and the tab pane span the full width.
                GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);
                tabsPanel.setLayout(tabsPanelLayout);
                tabsPanelLayout.setHorizontalGroup(
                        tabsPanelLayout.createParallelGroup()
                        .add(tabsPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(optionsPanel,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE))
                        .add(statusPanel, 0, 0, Short.MAX_VALUE)
                        .add(tabbedPane)
                        );
                // Fixed heights of 42 for the status strip and 119 for the tab pane keep this
                // section a constant height, so the root layout gives extra space to the mode
                // panel instead.
                tabsPanelLayout.setVerticalGroup(
                        tabsPanelLayout.createParallelGroup()
                        .add(tabsPanelLayout.createSequentialGroup()
                                .add(statusPanel,
                                             GroupLayout.PREFERRED_SIZE, 42,
                                             GroupLayout.PREFERRED_SIZE)
                             .addPreferredGap(LayoutStyle.RELATED)
                             .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119,
                                  GroupLayout.PREFERRED_SIZE)
                             .addPreferredGap(LayoutStyle.RELATED)
                             .add(optionsPanel, GroupLayout.PREFERRED_SIZE,
                                  GroupLayout.DEFAULT_SIZE,
                                  GroupLayout.PREFERRED_SIZE)
                             .addContainerGap())
                        );
            }

            //======== actionPanel ========
            {
                // With a non-zero row count, GridLayout ignores the column count and makes as many
                // equal columns as there are children. The three panels added here appear side by
                // side until refreshControls removes some of them.
                actionPanel.setLayout(new GridLayout(1, 2));

                //======== signerPanel ========
                {
                    // This border uses the full titledBorder overload to set a dark grey title
                    // colour, and refreshTexts later retitles it.
                    signerPanel.setBorder(BorderFactory.createTitledBorder(null,
                            TEXTS[50], TitledBorder.DEFAULT_JUSTIFICATION,
                            TitledBorder.DEFAULT_POSITION, null,
                            new Color(51, 51, 51)));

                    //---- signerNameLabel ----
                    signerNameLabel.setText(TEXTS[8]);
                    // Clicking the signer icon label goes to controller.signerIconClicked through
                    // the mouse listener.
                    signerNameLabel.addMouseListener(new SignerIconMouseListener(this));

                    //---- clearSignerButton ----
                    clearSignerButton.setText(TEXTS[35]);
                    // The clear buttons can be switched on and off together through
                    // setSignerActionsEnabled.
                    clearSignerButton.addActionListener(new ClearSignerButtonListener(this));

                    //---- signerLabel ----
                    signerLabel.setText(TEXTS[11]);
                    // The certificate summary label sits inside a scroll pane, so long summaries
                    // scroll instead of widening the panel.
                    signerLabel.setAutoscrolls(true);
                    signerScroll.setViewportView(signerLabel);

                    // Layout shared by the signer and recipient panels: a summary scroll pane, a
                    // fixed 20 pixel gap, and a right-aligned column with the clear button above
                    // the icon label.
                    GroupLayout signerPanelLayout = new GroupLayout(signerPanel);
                    signerPanel.setLayout(signerPanelLayout);
                    signerPanelLayout.setHorizontalGroup(
                            signerPanelLayout.createParallelGroup()
                            .add(GroupLayout.TRAILING,
                                 signerPanelLayout.createSequentialGroup()
                                 .add(signerScroll,
                                      GroupLayout.DEFAULT_SIZE,
                                      196, Short.MAX_VALUE)
                                 .add(20, 20, 20)
                                 .add(signerPanelLayout.createParallelGroup(
                                        GroupLayout.TRAILING)
                                      .add(signerNameLabel)
                                      .add(clearSignerButton)))
                            );
                    // The icon label is pinned to 34 pixels high at the bottom, with a gap of at
                    // least 22 pixels below the clear button. The scroll pane starts at 75 pixels.
                    signerPanelLayout.setVerticalGroup(
                            signerPanelLayout.createParallelGroup()
                            .add(GroupLayout.TRAILING,
                                 signerPanelLayout.createSequentialGroup()
                                 .add(clearSignerButton)
                                 .addPreferredGap(LayoutStyle.RELATED,
                                                  22,
                                                  Short.MAX_VALUE)
                                 .add(signerNameLabel,
                                      GroupLayout.PREFERRED_SIZE,
                                      34,
                                      GroupLayout.PREFERRED_SIZE))
                            .add(signerScroll,
                                 GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                            );
                }
                // Signer panel is added first. Because GridLayout places children in the order
                // they are added, it appears to the left of the recipient panel.
                actionPanel.add(signerPanel);

                //======== recipientPanel ========
                {
                    // The recipient panel has the same structure as the signer panel.
                    // updateRecipientInfo and refreshControls add it to and remove it from
                    // actionPanel depending on the recipient certificate.
                    recipientPanel.setBorder(BorderFactory.createTitledBorder(
                            TEXTS[42]));

                    //---- recipientNameLabel ----
                    recipientNameLabel.setText(TEXTS[11]);
                    recipientNameLabel.addMouseListener(new RecipientIconMouseListener(this));

                    //---- clearRecipientButton ----
                    clearRecipientButton.setText(TEXTS[30]);
                    clearRecipientButton.addActionListener(new ClearRecipientButtonListener(this));

                    //---- recipientLabel ----
                    recipientLabel.setText(TEXTS[11]);
                    recipientLabel.setAutoscrolls(true);
                    recipientScroll.setViewportView(recipientLabel);

                    GroupLayout recipientPanelLayout = new GroupLayout(
                            recipientPanel);
                    recipientPanel.setLayout(recipientPanelLayout);
                    recipientPanelLayout.setHorizontalGroup(
                            recipientPanelLayout.createParallelGroup()
                            .add(GroupLayout.TRAILING,
                                 recipientPanelLayout.createSequentialGroup()
                                 .add(recipientScroll,
                                      GroupLayout.DEFAULT_SIZE,
                                      196, Short.MAX_VALUE)
                                 .add(20, 20, 20)
                                 .add(recipientPanelLayout.createParallelGroup(
                                        GroupLayout.TRAILING)
                                      .add(recipientNameLabel)
                                      .add(clearRecipientButton)))
                            );
                    recipientPanelLayout.setVerticalGroup(
                            recipientPanelLayout.createParallelGroup()
                            .add(GroupLayout.TRAILING,
                                 recipientPanelLayout.createSequentialGroup()
                                 .add(clearRecipientButton)
                                 .addPreferredGap(LayoutStyle.RELATED,
                                                  25,
                                                  Short.MAX_VALUE)
                                 .add(recipientNameLabel,
                                      GroupLayout.PREFERRED_SIZE, 31,
                                      GroupLayout.PREFERRED_SIZE))
                            .add(recipientScroll,
                                 GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                            );
                }
                actionPanel.add(recipientPanel);

                //======== keyLoadPanel ========
                {
                    keyLoadPanel.setBorder(BorderFactory.createTitledBorder(
                            TEXTS[26]));
                    // Calling setEnabled on a JPanel does not change the enabled state of the
                    // components inside it.
                    keyLoadPanel.setEnabled(false);

                    //---- keyLoadButton ----
                    keyLoadButton.setText(TEXTS[3]);
                    // The load button leads to controller.loadKey. refreshControls shows this
                    // panel only when there is no signer certificate.
                    keyLoadButton.addActionListener(new KeyLoadButtonListener(this));
                    keyLoadPanel.add(keyLoadButton);
                }
                // keyLoadPanel is the third child. refreshControls removes it at once, and onReset
                // swaps it out again for the signer panel.
                actionPanel.add(keyLoadPanel);
            }

            // The root column stacks the mode panel, the tabs panel and the action panel, and all
            // three share the full width.
            GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
            rootPanel.setLayout(rootPanelLayout);
            rootPanelLayout.setHorizontalGroup(
                    rootPanelLayout.createParallelGroup()
                    .add(GroupLayout.TRAILING,
                         rootPanelLayout.createSequentialGroup()
                         .add(rootPanelLayout.createParallelGroup(
                GroupLayout.TRAILING)
                      .add(GroupLayout.LEADING, modePanel,
                           GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                      .add(GroupLayout.LEADING, actionPanel,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                           Short.MAX_VALUE)
                      .add(tabsPanel,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                           Short.MAX_VALUE))
                         .addContainerGap())
                    );
            // Only the mode panel can grow vertically, from 245 pixels upward. The tabs panel is
            // fixed at 224 and the action panel at 102, so resizing the window changes only the
            // mode area.
            rootPanelLayout.setVerticalGroup(
                    rootPanelLayout.createParallelGroup()
                    .add(GroupLayout.TRAILING,
                         rootPanelLayout.createSequentialGroup()
                         .add(modePanel,
                              GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                         .addPreferredGap(LayoutStyle.RELATED)
                         .add(tabsPanel, GroupLayout.PREFERRED_SIZE, 224,
                              GroupLayout.PREFERRED_SIZE)
                         .addPreferredGap(LayoutStyle.RELATED)
                         .add(actionPanel, GroupLayout.PREFERRED_SIZE, 102,
                              GroupLayout.PREFERRED_SIZE)
                         .addContainerGap())
                    );
        }

        // The logo keeps its preferred width while rootPanel takes all the remaining width.
        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
                contentPaneLayout.createParallelGroup()
                .add(contentPaneLayout.createSequentialGroup()
                        .add(logoPanel,
                                            GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(rootPanel,
                                            GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.DEFAULT_SIZE,
                                            Short.MAX_VALUE))
                );
        // The root column ends with a fixed 11 pixel bottom margin, and the logo panel stretches
        // over the full height.
        contentPaneLayout.setVerticalGroup(
                contentPaneLayout.createParallelGroup()
                .add(logoPanel,
                                          GroupLayout.PREFERRED_SIZE,
                                          605, Short.MAX_VALUE)
                .add(contentPaneLayout.createSequentialGroup()
                        .add(rootPanel,
                                              GroupLayout.DEFAULT_SIZE,
                                              GroupLayout.DEFAULT_SIZE,
                                              Short.MAX_VALUE)
                        .add(11, 11, 11))
                );
        // pack() gives the dialog its preferred size. The constructor then replaces that size with
        // the requested or screen-derived one.
        pack();

    }

    /**
     * Enforces the minimum size after a resize and then fits the file label to the new width. Each
     * dimension is checked on its own; for example, 700x600 becomes 800x600.
     */
    @Override
    void componentResized(ComponentEvent event) {
        // setSize here triggers another resize event. On that second pass the size is already
        // within bounds, so only the label update runs.
        if (getWidth() < minWidth) {
            setSize(minWidth, getHeight());
        }
        if (getHeight() < minHeight) {
            setSize(getWidth(), minHeight);
        }
        // Shortening depends on the width of the label's parent, so the file text is recomputed
        // whenever the dialog's size changes.
        updateFileLabel();
    }

    /**
     * After the controller resets, a present signer certificate swaps the key-load panel back out
     * for the signer panel. Both info panels are then refreshed from the current certificates.
     */
    private void onReset(ActionEvent e) {
        controller.reset();
        // remove on a panel that is not a child has no effect, and add on a panel that is already
        // a child moves it to the end. This swap therefore never produces duplicates.
        if (signerCertificate != null) {
            actionPanel.remove(keyLoadPanel);
            actionPanel.add(signerPanel);
        }
        // The signer update runs before the recipient update, because updateRecipientInfo appends
        // recipientPanel and that keeps it to the right of the signer panel.
        updateSignerInfo();

        updateRecipientInfo();
    }

    /**
     * The controller updates the recipient first, and the recipient panel is then redrawn from the
     * resulting certificate.
     */
    private void onRecipientUpdated(ActionEvent e) {
        controller.updateRecipient();
        updateRecipientInfo();
    }

    /**
     * Same order for the signer: the controller changes the state, then the panel is refreshed
     * from it.
     */
    private void onSignerUpdated(ActionEvent e) {
        controller.updateSigner();
        updateSignerInfo();
    }

    /**
     * The mode numbers passed to changeMode use the same 0, 1 and 2 mapping as getMode and
     * setMode.
     */
    private void onModeZero(ActionEvent e) {
        controller.changeMode(operationInput, operationOutput, 0);
    }

    private void onModeTwo(ActionEvent e) {
        controller.changeMode(operationInput, operationOutput, 2);
    }

    private void onModeOne(ActionEvent e) {
        controller.changeMode(operationInput, operationOutput, 1);
    }

    /**
     * The handlers from here down contain no logic of their own and pass the action straight to
     * the controller.
     */
    private void onKeyLoad(ActionEvent e) {
        controller.loadKey();
    }

    private void onSignerClick(MouseEvent e) {
        controller.signerIconClicked();
    }

    private void onRecipientClick(MouseEvent e) {
        controller.recipientIconClicked();
    }

    private void onSignerClear(ActionEvent e) {
        controller.clearSigner();
    }

    private void onRecipientClear(ActionEvent e) {
        controller.clearRecipient();
    }

    /**
     * Despite the handler's name, this calls the controller's cancelSigner, the same as every
     * other handler that forwards to the controller.
     */
    private void onSignerCancel(ActionEvent e) {
        controller.cancelSigner();
    }

    /**
     * Back and Next do not go through the controller; they call the dialog's own goBack and
     * goNext.
     */
    private void onBackAction(ActionEvent e) {
        goBack();
    }

    private void onNextAction(ActionEvent e) {
        goNext();
    }

    /**
     * This is the only place the Next button's enabled state changes after the constructor
     * disables it.
     */
    @Override
    public void enableNextButton(boolean state) {
        nextButton.setEnabled(state);
    }

    @Override
    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    @Override
    public void enableConfirmButton(boolean state) {
        confirmButton.setEnabled(state);
    }

    /**
     * Does nothing in this dialog.
     */
    @Override
    public void showHeader(boolean state) {
    }

    @Override
    public void enableSecondaryButton(boolean state) {
        secondaryButton.setEnabled(state);
    }

    @Override
    public void setSecondaryText(String text) {
        secondaryButton.setText(text);
    }

    /**
     * Both option getters read the live checkbox state, so the result reflects any change the user
     * made since the dialog opened.
     */
    @Override
    public boolean isFirstOptionSelected() {
        return firstOptionBox.isSelected();
    }

    @Override
    public boolean isSecondOptionSelected() {
        return secondOptionBox.isSelected();
    }

    /**
     * The alignment must be a SwingConstants horizontal value such as CENTER or LEFT, because it
     * goes straight to JLabel.setHorizontalAlignment.
     */
    @Override
    public void setMessage(String text, int alignment) {
        messageLabel.setHorizontalAlignment(alignment);
        messageLabel.setText(text);
    }

    /**
     * Does nothing here, so resetView's setFooter call has no visible effect.
     */
    @Override
    public void setFooter(String text) {
    }

    /**
     * Status text goes to the label inside the result tab's scroll pane, not to statusLabel in the
     * status strip.
     */
    @Override
    public void setStatus(String text) {
        resultLabel.setText(text);
    }

    /**
     * Checks mode two first, then mode one, and otherwise returns 0. For example, with
     * modeZeroRadio selected, both checks fail and the result is 0.
     */
    @Override
    public int getMode() {
        return modeTwoRadio.isSelected() ? 2 : (modeOneRadio.isSelected() ?
                1 : 0);
    }

    /**
     * Any value other than 1 or 2, such as -1 or 7, selects mode zero. getMode would then return 0
     * for it.
     */
    @Override
    public void setMode(int mode) {
        if (mode == 2) {
            modeTwoRadio.setSelected(true);
        } else if (mode == 1) {
            modeOneRadio.setSelected(true);
        } else {
            // setSelected on a grouped radio deselects the others but does not fire its
            // ActionListener, so the controller is not told about the change.
            modeZeroRadio.setSelected(true);
        }
    }

    @Override
    public void setModeOneEnabled(boolean state) {
        modeOneRadio.setEnabled(state);
    }

    /**
     * Enables or disables both clear buttons together. The null checks let this run before
     * initComponents has created the buttons.
     */
    @Override
    public void setSignerActionsEnabled(boolean state) {
        if (clearSignerButton != null) {
            clearSignerButton.setEnabled(state);
        }
        if (clearRecipientButton != null) {
            clearRecipientButton.setEnabled(state);
        }
    }

    /**
     * Starts a signing step. It records a SIGN task, advances the sign counter for the status
     * line, and shows the file text in bold, shortened to fit.
     */
    @Override
    public void beginSigning(boolean inputOnly, boolean preparingOnly,
                             String inputFileName, String inputFilesNameStr) {

        // currentTask is the task that onTreeSelection, showProgressTab and the update*Text
        // methods read their first mode button from.
        currentTask = new OperationTask(OperationType.SIGN, inputOnly, false, false);
        String s = MessageManager.getMessage(
                TEXTS[36]);
        // The counter is incremented before it is shown, so the first signing in a batch shows 1.
        int nFormat = ++signCounter;
        s += (" " + nFormat + "" + signTotal);
        statusLabel.setText(s);
        statusLabel.repaint();

        // The bold font is set before the text and updateFileLabel runs last, because shortening
        // is measured with this font's metrics.
        Font newFont = fileLabel.getFont().deriveFont(Font.BOLD);
        // Stores the full text here. The label text set two lines below is only temporary;
        // updateFileLabel replaces it with a version that fits.
        currentFileName = inputFilesNameStr;
        fileLabel.setFont(newFont);
        fileLabel.setToolTipText(currentFileName);
        fileLabel.setText(currentFileName);
        fileLabel.repaint();
        updateFileLabel();
    }

    /**
     * Same steps as beginSigning for verification, with its own counter and total. The timestamp
     * and detached flags are passed into the VERIFY task.
     */
    @Override
    public void beginVerifying(boolean inputOnly, boolean preparingOnly,
                               String inputFileName, boolean timestamp,
                               boolean isDetached, String inputFilesNameStr) {
        currentTask = new OperationTask(OperationType.VERIFY, inputOnly, timestamp,
                            isDetached);
        String s = MessageManager.getMessage(
                TEXTS[10]);
        int nFormat = ++verifyCounter;
        s += (" " + nFormat + "" + verifyTotal);
        statusLabel.setText(s);
        statusLabel.repaint();

        Font newFont = fileLabel.getFont().deriveFont(Font.BOLD);
        currentFileName = inputFilesNameStr;
        fileLabel.setFont(newFont);
        fileLabel.setToolTipText(currentFileName);
        fileLabel.setText(currentFileName);
        fileLabel.repaint();
        updateFileLabel();
    }

    /**
     * Same steps for a key operation. The task is built with the KEY constructor instead of an
     * operation type and flags.
     */
    @Override
    public void beginKeyOperation(boolean preparingOnly,
                                  String inputFileName,
                                  String inputFilesNameStr) {
        currentTask = new OperationTask(OperationTask.KEY);
        String s = MessageManager.getMessage(
                TEXTS[20]);
        int nFormat = ++keyCounter;
        s += (" " + nFormat + "" + keyTotal);
        statusLabel.setText(s);
        statusLabel.repaint();

        Font newFont = fileLabel.getFont().deriveFont(Font.BOLD);
        currentFileName = inputFilesNameStr;
        fileLabel.setFont(newFont);
        fileLabel.setToolTipText(currentFileName);
        fileLabel.setText(currentFileName);
        fileLabel.repaint();
        updateFileLabel();
    }

    /**
     * Text for the label under the indeterminate bar in the progress tab.
     */
    public void setProgressText(String text) {
        progressLabel.setText(text);
    }

    /**
     * Returns the widgets to their starting state. Both action buttons are disabled, mode one is
     * re-enabled and selected to match the initial selection, and the message is cleared and
     * centred.
     */
    @Override
    public void resetView() {
        enableSecondaryButton(false);
        enableConfirmButton(false);
        setModeOneEnabled(true);
        setMode(1);
        setMessage("", SwingConstants.CENTER);
        setFooter("");
    }

    /**
     * Calls updateUI on the tree, which reinstalls its UI delegate and makes it repaint from its
     * current model.
     */
    @Override
    public void refreshTree() {
        tree.updateUI();
    }

    /**
     * When a node is given, the mode content area is cleared, the node's label is darkened, and
     * the tree is scrolled and repainted. If a task exists, its first mode button is moved into
     * the preview half of the status strip.
     */
    @Override
    public void onTreeSelection(TreePath path, Object node) {
        // The content area is cleared only when there is a node, so a null node leaves the current
        // content panel in place.
        if (node != null) {
            modeContentPanel.removeAll();
            modeContentPanel.updateUI();
        }
        tree.scrollPathToVisible(path);
        if (node != null) {
            // The node must be a JLabel, because the cast fails for any other type. Each selection
            // of the same node darkens it by a further 55 per channel.
            darkenBackground((JLabel) node);
        }
        tree.repaint();

        // With no task begun yet there is no button to preview, so the method stops after updating
        // the tree.
        if (currentTask == null) {
            return;
        }
        ModeButton button = currentTask.getButtons()[0];
        previewPanel.removeAll();
        // A one-cell grid makes the single button fill the preview half. Adding the button removes
        // it from any earlier parent.
        previewPanel.setLayout(new GridLayout(1,
                                              1));
        previewPanel.add(button);
        previewPanel.repaint();
    }

    /**
     * Swaps the panel shown under the mode row. A null panel leaves the area empty, and updateUI
     * is then skipped.
     */
    @Override
    public void setContentPanel(final JPanel panel) {
        modeContentPanel.removeAll();
        if (panel == null) {
            return;
        }
        modeContentPanel.add(panel);
        modeContentPanel.updateUI();
    }

    /**
     * The three methods below act on the current task's first mode button and do nothing when no
     * task has begun.
     */
    @Override
    public void clearPreviewIcon() {
        if (currentTask == null) {
            return;
        }
        currentTask.getButtons()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void updateSecondaryText() {
        if (currentTask == null) {
            return;
        }
        setSecondaryText(currentTask.getButtons()[0].getTitle());
    }

    /**
     * The title of the task's first button is written into the cancel button on the result tab.
     */
    @Override
    public void updatePrimaryText() {
        if (currentTask == null) {
            return;
        }
        setCancelText(currentTask.getButtons()[0].getTitle());
    }

    /**
     * invokeLater queues UpdateTreeTask to run later on the event dispatch thread. This method
     * therefore returns before the tree changes and can be called from another thread.
     */
    @Override
    public void updateTree(final TreeNode[] nodes) {
        SwingUtilities.invokeLater(new UpdateTreeTask(this, nodes));
    }

    /**
     * Rebuilds the action strip from the current certificates and the showCertificatePanels flag.
     * The key-load panel is always removed first; it comes back only when the strip is shown and
     * there is no signer certificate.
     */
    @Override
    public void refreshControls() {
        // Installs a custom tab UI on every call, replacing whatever UI delegate the tab pane had
        // before.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        // Taking keyLoadPanel out first means the later branches start from the signer and
        // recipient panels only.
        keyLoadPanel.setVisible(false);
        actionPanel.remove(keyLoadPanel);
        updateSignerInfo();
        updateRecipientInfo();

        // With certificate panels turned off, the whole strip is hidden, the secondary button is
        // disabled, and the status is cleared before returning early.
        if (!showCertificatePanels) {
            actionPanel.setVisible(false);
            enableSecondaryButton(false);
            setStatus("");
            return;
        }

        // Without a signer certificate, both info panels make way for the key-load panel, and the
        // secondary button stays off until a key is available.
        if (signerCertificate == null) {
            actionPanel.remove(signerPanel);
            actionPanel.remove(recipientPanel);
            actionPanel.add(keyLoadPanel);
            keyLoadPanel.setVisible(true);
            enableSecondaryButton(false);
        }
        setStatus("");
    }

    /**
     * Index 2 is the third tab added in initComponents.
     */
    @Override
    public void showDetailsTab() {
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void showMainTab() {
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Requires a begun task, because currentTask is dereferenced without a null check. The task's
     * first button gets a progress icon loaded from TEXTS[32] before the progress tab is shown.
     */
    @Override
    public void showProgressTab() {
        currentTask.getButtons()[0].getIconLabel().setIcon(new ImageIcon(
                IconLoader.load(TEXTS[32])));
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Maps the list index to a tree node index and does nothing when findNodeIndex returns -1. The
     * selection itself runs later on the event dispatch thread.
     */
    @Override
    public void onItemSelected(final int index) {
        final int nodeIndex = findNodeIndex(index);
        if (nodeIndex != -1) {
            SwingUtilities.invokeLater(new SelectPanelTask(this, nodeIndex));
        }
    }

    /**
     * Works like onItemSelected, but queues a task that clears the selection at the node index.
     */
    @Override
    public void onItemRemoved(final int index) {
        final int nodeIndex = findNodeIndex(index);
        if (nodeIndex != -1) {
            SwingUtilities.invokeLater(new ClearSelectionTask(this, nodeIndex));
        }
    }

    /**
     * Re-derives the label font without bold. revalidate makes the layout recompute the label's
     * size, since a plain font measures narrower.
     */
    private void setPlainFont(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * The bold counterpart of setPlainFont, with the same revalidate step to recompute the label's
     * size for the wider glyphs.
     */
    private void setBoldFont(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Darkens the label's current background by a fixed amount per channel, clamped at zero. White
     * (255,255,255) becomes (200,200,200), and a channel at 30 drops to 0.
     */
    private void darkenBackground(final JLabel label) {
        int r = label.getBackground().getRed();
        int g = label.getBackground().getGreen();
        int b = label.getBackground().getBlue();
        int d = 55;
        r -= d;
        g -= d;
        b -= d;
        // Each channel is clamped separately because new Color rejects negative components with an
        // IllegalArgumentException.
        if (r < 0) {
            r = 0;
        }
        if (g < 0) {
            g = 0;
        }
        if (b < 0) {
            b = 0;
        }
        label.setBackground(new Color(r,
                                      g,
                                      b));
    }

    /**
     * Fills the signer panel from signerCertificate: a summary text in the scroll pane and a type
     * icon on the clickable label. A null certificate hides the panel but leaves it in
     * actionPanel.
     */
    private void updateSignerInfo() {
        if (signerCertificate != null) {
            signerLabel.setText(CertificateDisplay.buildCertTooltip(
                    signerCertificate));
            // When there is no icon for the type, the label keeps whatever text and icon it had
            // before.
            Icon icon = CertificateDisplay.getTypeIcon(signerCertificate.getCertificateType());
            if (icon != null) {
                signerNameLabel.setText("");
                signerNameLabel.setIcon(icon);
            }
            signerPanel.setVisible(true);
        } else {
            signerPanel.setVisible(false);
        }
    }

    /**
     * Like updateSignerInfo, except that the recipient panel is added to or removed from
     * actionPanel, not only shown or hidden.
     */
    private void updateRecipientInfo() {
        if (recipientCertificate != null) {
            // Adding a panel that is already a child moves it to the end, so calling this
            // repeatedly does not add a second copy.
            actionPanel.add(recipientPanel);
            recipientLabel.setText(CertificateDisplay.buildCertTooltip(
                    recipientCertificate));
            Icon icon = CertificateDisplay.getTypeIcon(
                    recipientCertificate.getCertificateType());
            if (icon != null) {
                recipientNameLabel.setText("");
                recipientNameLabel.setIcon(icon);
            }
            recipientPanel.setVisible(true);
        } else {
            // Removing the panel as well as hiding it means the GridLayout drops its column, and
            // the remaining panels share the width.
            recipientPanel.setVisible(false);
            actionPanel.remove(recipientPanel);
        }
    }

    /**
     * Fits the file text to the width of the label's parent. It starts from the full text and
     * replaces tokens one at a time, beginning with the second-to-last and moving toward the
     * start, until the measured width fits.
     */
    private void updateFileLabel() {
        // Rebuilt from currentFileName on every call, so the result depends only on the current
        // width and never on an earlier shortening.
        String labelText = currentFileName + TEXTS[44];
        int maxWid;
        List<String> slashed;
        Font f = fileLabel.getFont();
        FontMetrics fm = fileLabel.getFontMetrics(f);
        // The token list must support set, because the loop below replaces its entries in place.
        slashed = StringUtil.toTokenList(labelText,
                                         "");

        int s = slashed.size();
        maxWid = fm.stringWidth(labelText);
        // Replaces tokens from the end until the text fits the parent's width
        for (int n = 2;
             s > 2 && n <= s && maxWid > fileLabel.getParent().getWidth(); n++) {
            // Replaces token s-n. With 5 tokens, n = 2, 3, 4, 5 replaces indices 3, 2, 1 and 0 in
            // turn. The last token is never replaced, and lists of 2 or fewer tokens are left
            // unchanged.
            slashed.set(s - n,
                        TEXTS[5]);
            // The text is rebuilt from every token after each replacement, so the width check at
            // the loop's head always measures the exact text that would be displayed.
            String newLabelText = "";
            for (int ss = 0; ss < s; ss++) {
                newLabelText += slashed.get(ss);
                if (ss < s - 1) {
                    newLabelText += "";
                }
            }
            // Measured with the label's current font metrics, which is why the begin* methods set
            // bold before calling this method.
            labelText = newLabelText;
            maxWid = fm.stringWidth(labelText);
        }
        // Called from the begin* methods and from componentResized. The parent must already exist,
        // because its width is read on each pass.
        fileLabel.setText(labelText);
    }

    /**
     * Does nothing in this dialog.
     */
    @Override
    public void onCleared() {
    }

    /**
     * Decrypt and encrypt starts have no effect in this dialog. It shows only sign, verify and key
     * operations.
     */
    @Override
    public void beginDecrypting(String pathToOutputFile,
                                List<String> outputFilesNamesList,
                                String outputFilesNamesStr) {

    }

    @Override
    public void beginEncrypting(String pathToOutputFile,
                                List<String> outputFilesNamesList,
                                String outputFilesNamesStr) {

    }

    /**
     * Does nothing in this dialog.
     */
    @Override
    public void setFinishEnabled(boolean state) {
    }

    /**
     * Each static fire* hook calls the matching private handler on the given dialog. This lets
     * other classes in the package trigger the handlers without making them public.
     */
    static void fireModeOne(SignDialog dialog, ActionEvent event) {
        dialog.onModeOne(event);
    }

    static void fireModeTwo(SignDialog dialog, ActionEvent event) {
        dialog.onModeTwo(event);
    }

    static void fireModeZero(SignDialog dialog, ActionEvent event) {
        dialog.onModeZero(event);
    }

    static void fireBackAction(SignDialog dialog, ActionEvent event) {
        dialog.onBackAction(event);
    }

    static void fireNextAction(SignDialog dialog, ActionEvent event) {
        dialog.onNextAction(event);
    }

    static void fireSignerCancel(SignDialog dialog, ActionEvent event) {
        dialog.onSignerCancel(event);
    }

    static void fireRecipientClear(SignDialog dialog, ActionEvent event) {
        dialog.onRecipientClear(event);
    }

    static void fireSignerClear(SignDialog dialog, ActionEvent event) {
        dialog.onSignerClear(event);
    }

    static void fireKeyLoad(SignDialog dialog, ActionEvent event) {
        dialog.onKeyLoad(event);
    }

    static void fireRecipientClick(SignDialog dialog, MouseEvent event) {
        dialog.onRecipientClick(event);
    }

    static void fireSignerUpdated(SignDialog dialog, ActionEvent event) {
        dialog.onSignerUpdated(event);
    }

    static void fireSignerClick(SignDialog dialog, MouseEvent event) {
        dialog.onSignerClick(event);
    }

    static void fireRecipientUpdated(SignDialog dialog, ActionEvent event) {
        dialog.onRecipientUpdated(event);
    }

    static void fireReset(SignDialog dialog, ActionEvent event) {
        dialog.onReset(event);
    }

    /**
     * Gives package classes access to the preview half of the status strip, the panel that
     * onTreeSelection fills with the current task's mode button.
     */
    static JPanel getPreviewPanel(SignDialog dialog) {
        return dialog.previewPanel;
    }
}
