/*
 * Builds a vertical column of numbered ModeButton steps and records in shared static fields the
 * button position that holds each step. The first constructor chooses its steps from the
 * OperationType and three option flags. The second builds a fixed four-step list and only stores
 * baseIndex. Each label joins the step number, a string from messageKeys and a MessageManager
 * message, and the static initializer fills messageKeys when the class loads. Because the index
 * fields are static, each new panel rewrites only the indexes of the steps it adds, so earlier
 * values can remain alongside new ones.
 */
package pl.com.galmelix.crypto.library.gui.panels;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;

public class OperationPanel extends JPanel {

	/**
	 * Set by the int constructor; the operation constructor always sets it to defaultIndex.
	 */
	private int baseIndex;

    private static final long serialVersionUID = 8134990071829194748L;
    
    /**
     * Shared step positions that the constructors write as they add buttons. optionalIndex starts
     * at -1 and changes only when a VERIFY panel with decryptOption adds the optional step.
     */
    public static int defaultIndex = 0;
    public static int secondIndex = 1;
    public static int thirdIndex = 2;
    public static int firstItemIndex = 0;
    public static int signIndex = 0;
    public static int keyIndex = 0;
    public static int certIndex = 0;
    public static int exportIndex = 0;
    public static int verifyIndex = 0;
    public static int paramIndex = 0;
    public static int encryptIndex = 0;
    public static int decryptIndex = 0;
    public static int optionalIndex = -1;

	private OperationType operation;
    
    /**
     * Returns the internal array itself, so callers change the panel's buttons directly; array
     * positions match the index fields.
     */
    public ModeButton[] getButtons() {
		return this.buttons;
	}

	private ModeButton[] buttons;
    
    /**
     * verifyOption is filled from the signOption argument of the operation constructor.
     */
    private boolean encryptOption;
    private boolean verifyOption;
    private boolean decryptOption;
    
    public boolean getEncryptOption() {
		return this.encryptOption;
	}

	public void setEncryptOption(final boolean encryptOption) {
		this.encryptOption = encryptOption;
	}

	public boolean getVerifyOption() {
		return this.verifyOption;
	}

	public void setVerifyOption(final boolean verifyOption) {
		this.verifyOption = verifyOption;
	}

	public boolean getDecryptOption() {
		return this.decryptOption;
	}

	public void setDecryptOption(final boolean decryptOption) {
		this.decryptOption = decryptOption;
	}

	public int getBaseIndex() {
		return this.baseIndex;
	}

    public OperationPanel(
        final OperationType operation, final boolean signOption, final boolean encryptOption, final boolean decryptOption
    ) {
        super();
        
        this.operation = operation;
        this.baseIndex = defaultIndex;

        int i = 0;
        this.verifyOption = signOption;
        this.encryptOption = encryptOption;
        this.decryptOption = decryptOption;
        // Array size is 3 plus extras. For example, VERIFY with signOption true and the other
        // flags false gives 3 + 2 = 5, which matches the first, verify, cert, export and key
        // buttons.
        int size = 3;
        if (operation != OperationType.SIGN) {
            if (this.getEncryptOption()) size++;
            if (this.getDecryptOption()) size++;
            if (this.getVerifyOption()) size += 2;
        } else if (this.getVerifyOption()) {
            size++;
        }
        this.buttons = new ModeButton[size];
        // Button numbers are 1-based through (i + 1). The first button puts messageKeys[9] between
        // its number and its message, while every later button uses messageKeys[1].
        this.buttons[i] = new ModeButton((i + 1) + messageKeys[9] + MessageManager.getMessage(messageKeys[6]));
        firstItemIndex = i;
        i++;
        // Exactly one operation button goes at position 1 and its index field records it; an
        // OperationType other than these four adds nothing here.
        if (this.operation == OperationType.SIGN) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[5]));
            signIndex = i;
            i++;
        } else if (this.operation == OperationType.VERIFY) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[0]));
            verifyIndex = i;
            i++;
        } else if (this.operation == OperationType.ENCRYPT) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[4]));
            encryptIndex = i;
            i++;
        } else if (this.operation == OperationType.DECRYPT) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[3]));
            decryptIndex = i;
            i++;
        }
        // With signOption set, a cert step follows, and certIndex points to it.
        if (this.getVerifyOption()) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[2]));
            certIndex = i;
            i++;
        }
        // Non-VERIFY panels end with a key step. VERIFY adds the optional step only with
        // decryptOption, then export, then a key step only with signOption, which is why
        // signOption adds 2 to size for VERIFY.
        if (this.operation != OperationType.VERIFY) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[7]));
            keyIndex = i;
            i++;
        } else {
            if (this.getDecryptOption()) {
            	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[15]));
            	optionalIndex = i;
            	i++;
            }
            this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[14]));
            exportIndex = i;
            i++;
            if (this.getVerifyOption()) {
            	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[13]));
            	keyIndex = i;
            	i++;
            }
        }
        // Reads the constructor argument, which holds the same value as the encryptOption field at
        // this point.
        if (encryptOption) {
        	this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[8]));
        	paramIndex = i;
        	i++;
        }

        // Horizontally, all buttons share one parallel group and can stretch up to Short.MAX_VALUE
        // wide. Vertically, they are stacked at preferred height and followed by a growable gap of
        // at least 172, which keeps them packed at the top.
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        GroupLayout.ParallelGroup group = layout.createParallelGroup(GroupLayout.LEADING);
        for (ModeButton button : this.buttons) {
        	group.add(button, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		}
        layout.setHorizontalGroup(group);
        group = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
        for (ModeButton button : this.buttons) {
        	sequentialGroup.add(button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
        layout.setVerticalGroup(group.add(sequentialGroup.addContainerGap(172, Short.MAX_VALUE)));

    }

    /**
     * Builds a fixed four-step panel: positions 0 to 3 become firstItemIndex, signIndex, certIndex
     * and keyIndex, labelled from messageKeys 11, 10, 12 and 13. No OperationType is stored.
     */
    public OperationPanel(final int baseIndex) {
        super();
        
        this.baseIndex = baseIndex;

        int i = 0;
        this.buttons = new ModeButton[4];
        this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[11]));
        firstItemIndex = i;
        i++;
        this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[10]));
        signIndex = i;
        i++;
        this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[12]));
        certIndex = i;
        i++;
        this.buttons[i] = new ModeButton((i + 1) + messageKeys[1] + MessageManager.getMessage(messageKeys[13]));
        keyIndex = i;
        i++;

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        GroupLayout.ParallelGroup group = layout.createParallelGroup(GroupLayout.LEADING);
        for (ModeButton button : this.buttons) {
        	group.add(button, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		}
        layout.setHorizontalGroup(group);
        group = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
        for (ModeButton button : this.buttons) {
        	sequentialGroup.add(button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
        layout.setVerticalGroup(group.add(sequentialGroup.addContainerGap(172, Short.MAX_VALUE)));

        // The shared label is reset to empty unless BaseDialog reports that dialogs are skipped.
        if (!BaseDialog.isSkipDialogs()) {
            OperationPanel.setLabel("");
        }
        
    }

	/**
	 * Static text shared by every panel, not tied to any one instance; the static initializer and
	 * the int constructor reset it.
	 */
	private static String label;

	public static void setLabel(final String label) {
		OperationPanel.label = label;
	}

	public static String getLabel() {
		return OperationPanel.label;
	}
    
    private static final String[] messageKeys;
    
    static {
    	// message keys are stored XOR-masked as length-prefixed parts of two packed blocks
    	final String[] keys = new String[16];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	// Only the first part's length is given here; each later part's length is read from the
    	// char just after the previous part.
    	int partLength = 9;
    	OperationPanel.setLabel("");
    	int pos = -1;
    	int n = 64;
    	boolean lastBlock = false;
    	while (true) {
    		// pos starts at -1 and is incremented first, so each part begins one char after its
    		// length char. For example, the first part spans 0 to 8, pos then becomes 9, its
    		// length char is read at 9, and the next part starts at 10.
    		pos++;
    		final char[] tmp = packed.substring(pos, pos + partLength).toCharArray();
    		int k = 0;
    		do {
    			// Each char is XOR-ed with n combined with a constant chosen by its position mod
    			// 7; n is 64 in the first block and 118 in the second.
    			switch (k % 7) {
    				case 0:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x56));
    					break;
    				case 1:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x56));
    					break;
    				case 2:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x67));
    					break;
    				case 3:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x0c));
    					break;
    				case 4:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x19));
    					break;
    				case 5:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x1a));
    					break;
    				default:
    					tmp[k] = (char)(tmp[k] ^ (n ^ 0x0c));
    					break;
    			}
    			k++;
    		} while (k < tmp.length);
    		// keys has 16 slots, so the two blocks together must contain at most 16 parts.
    		keys[count++] = new String(tmp).intern();
    		pos += partLength;
    		if (pos < packedLength) {
    			partLength = packed.charAt(pos);
    			continue;
    		}
    		// When the first block is used up, the second block is loaded with a first-part length
    		// of 14 and n = 118; when the second block is used up, the loop ends.
    		if (lastBlock) {
    			break;
    		}
    		packed = "";
    		packedLength = packed.length();
    		partLength = 14;
    		pos = -1;
    		n = 118;
    		lastBlock = true;
    	}
    	messageKeys = keys;
    	// After messageKeys is assigned, every shared index is set back to its declared starting
    	// value.
    	OperationPanel.defaultIndex = 0;
    	OperationPanel.secondIndex = 1;
    	OperationPanel.thirdIndex = 2;
    	OperationPanel.firstItemIndex = 0;
    	OperationPanel.signIndex = 0;
    	OperationPanel.keyIndex = 0;
    	OperationPanel.certIndex = 0;
    	OperationPanel.exportIndex = 0;
    	OperationPanel.verifyIndex = 0;
    	OperationPanel.paramIndex = 0;
    	OperationPanel.encryptIndex = 0;
    	OperationPanel.decryptIndex = 0;
    	OperationPanel.optionalIndex = -1;
    }
}
