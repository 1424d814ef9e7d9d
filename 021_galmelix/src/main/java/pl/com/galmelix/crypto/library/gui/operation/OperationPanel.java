/*
 * Builds a vertical stack of numbered mode buttons whose set and order depend on the operation
 * type and on whether keys, signature and verification are available. The main constructor counts
 * the buttons it needs, fills them in a fixed order, and records each button's array position in
 * public static index fields. The layout then stretches every button to full width and stacks them
 * at preferred height. A static initializer fills the label-key table and the default index
 * values, and a static pending-message string is shared by all panels.
 */
package pl.com.galmelix.crypto.library.gui.operation;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;

public class OperationPanel extends JPanel {
    
    private static final long serialVersionUID = 8134990071829194748L;
    
    /**
     * Each label is the 1-based position, a separator entry from messages and a localized text
     * looked up through MessageManager.
     */
    private ModeButton[] buttons;
    private OperationType mode;
    private boolean hasKeys;
    private boolean hasVerify;
    private boolean hasSignature;
    private int index;
    
    /**
     * Shared by every panel; the static initializer resets it to null and the main constructor
     * turns null into an empty string.
     */
    private static String pendingMessage;
    
    /**
     * Static fields shared by all panels: each constructor overwrites the ones it assigns, so they
     * hold the positions from the most recently built panel.
     */
    public static int defaultIndex;
    public static int encryptIndex;
    public static int firstIndex;
    public static int signIndex;
    public static int verifySignIndex;
    public static int verifyIndex;
    public static int encryptFileIndex;
    public static int decryptIndex;
    public static int decryptFileIndex;
    public static int keyIndex;
    public static int hashIndex;
    public static int extraIndex;
    public static int gapIndex;
    
    
    public ModeButton[] getButtons() {
        return buttons;
    }

    /**
     * The flags are stored before counting because the count reads them through the getters rather
     * than through the parameters.
     */
    public OperationPanel(OperationType mode, boolean hasKeys, boolean hasSignature, boolean hasVerify) {
        this.hasKeys = hasKeys;
        this.hasSignature = hasSignature;
        this.mode = mode;
        this.hasVerify = hasVerify;
        index = defaultIndex;
        
        // Three base slots, plus extra slots chosen by the flags. For VERIFY with keys and verify
        // but no signature, n = 3 + 1 + 2 = 6, filled as first, verifySign, key, extra, hash and
        // decrypt.
        int n = 3;
        if (mode != OperationType.SIGN) {
            if (getSignatureEnabled()) n++;
            if (getVerifyEnabled()) n++;
            if (getHasKeys()) n += 2;
        } else {
            if (getHasKeys()) n++;
        }        
        buttons = new ModeButton[n];

        // p is the next free slot. After each button is placed, its slot is saved in the matching
        // static index, so the index stays correct whichever optional buttons came before it.
        int p = 0;
        // The first button uses messages[13] as its separator, while every later button uses
        // messages[15].
        buttons[p] = new ModeButton(
            (p + 1) + messages[13] + MessageManager.getMessage(messages[2]));
        firstIndex = p;
        p++;
        
        if (mode == OperationType.SIGN) {
            buttons[p] = new ModeButton(
                (p + 1) + messages[15] + MessageManager.getMessage(messages[0]));
            signIndex = p;
            p++;
        } else if (mode == OperationType.VERIFY) {
            buttons[p] = new ModeButton(
                (p + 1) + messages[15] + MessageManager.getMessage(messages[7]));
            verifySignIndex = p;
            p++;
        } else if (mode == OperationType.ENCRYPT) {
            buttons[p] = new ModeButton(
                (p + 1) + messages[15] + MessageManager.getMessage(messages[14]));
            encryptFileIndex = p;
            p++;
        } else if (mode == OperationType.DECRYPT) {
            buttons[p] = new ModeButton(
                (p + 1) + messages[15] + MessageManager.getMessage(messages[1]));
            decryptFileIndex = p;
            p++;
        }
        
        if (getHasKeys()) {
            buttons[p] = new ModeButton((p + 1) + 
                messages[15] + MessageManager.getMessage(messages[4]));
            keyIndex = p;
            p++;
        }

        // Every mode except VERIFY gets the button at messages[5] here. VERIFY instead gets the
        // optional extra button, the hash button and, with keys, a button that also records its
        // slot in decryptIndex.
        if (mode != OperationType.VERIFY) {
            buttons[p] = new ModeButton((p + 1) + 
                messages[15] + MessageManager.getMessage(messages[5]));
            decryptIndex = p;
            p++;
        } else {
            if (getVerifyEnabled()) {
                buttons[p] = new ModeButton((p + 1) + 
                    messages[15] + MessageManager.getMessage(messages[8]));
                extraIndex = p;
                p++;
            }
            buttons[p] = new ModeButton((p + 1) + 
                messages[15] + MessageManager.getMessage(messages[10]));
            hashIndex = p;
            p++;

            if (getHasKeys()) {
                buttons[p] = new ModeButton((p + 1) + 
                    messages[15] + MessageManager.getMessage(messages[3]));
                decryptIndex = p;
                p++;
            }
        }
        if (hasSignature) {
            buttons[p] = new ModeButton((p + 1) +
                messages[15] + MessageManager.getMessage(messages[12]));
            gapIndex = p;
            p++;
        }
        
        // The horizontal parallel group lets each button grow up to Short.MAX_VALUE, so all of
        // them share the panel's full width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        GroupLayout.ParallelGroup hGroup = 
            layout.createParallelGroup(GroupLayout.LEADING);
            
        for (int i = 0; i < buttons.length; i++) {
            hGroup.add(buttons[i],GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE);
        }

        layout.setHorizontalGroup(hGroup);
        GroupLayout.ParallelGroup vGroup = 
            layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup vSubgroup =
            layout.createSequentialGroup();
            
        for (int i = 0; i < buttons.length; i++) {
            vSubgroup.add(buttons[i],
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);
        }
        
        // The trailing gap starts at 172 and can grow, so it takes any extra height and the
        // buttons stay packed at the top.
        vSubgroup.addContainerGap(
            172,
            Short.MAX_VALUE);
    
        vGroup.add(vSubgroup);
        layout.setVerticalGroup(vGroup);  
    	// This keeps the shared message non-null once any panel of this kind has been built.
    	if (getPendingMessage() == null) setPendingMessage("");
    }
    
    /**
     * Builds a fixed set of four buttons and keeps the given index. It sets only firstIndex,
     * signIndex, keyIndex and decryptIndex, so the other static indices keep earlier values.
     */
    public OperationPanel(int index) {
        this.index = index;
        this.buttons = new ModeButton[4];
        
        int p = 0;
        buttons[p] = new ModeButton(
            (p + 1) + messages[15] + MessageManager.getMessage(messages[6]));
        firstIndex = p;
        p++;
        
        buttons[p] = new ModeButton(
            (p + 1) + messages[15] + MessageManager.getMessage(messages[9]));
        signIndex = p; 
        p++;
       
        buttons[p] = new ModeButton((p + 1) + messages[15] + 
            MessageManager.getMessage(messages[11]));
        keyIndex = p;
        p++;
        
        
        buttons[p] = new ModeButton((p + 1) + messages[15] + 
            MessageManager.getMessage(messages[3]));
        decryptIndex = p;
        p++;
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        
        GroupLayout.ParallelGroup hGroup = 
            layout.createParallelGroup(GroupLayout.LEADING);
            
        for (int i = 0; i < buttons.length; i++) {
            hGroup.add(buttons[i], GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE);
        }

        layout.setHorizontalGroup(hGroup);

        GroupLayout.ParallelGroup vGroup = 
            layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup vSubgroup =
            layout.createSequentialGroup();
            
        for (int i = 0; i < buttons.length; i++) {
            vSubgroup.add(buttons[i],
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);
        }
        
        vSubgroup.addContainerGap(
            172,
            Short.MAX_VALUE);
    
        vGroup.add(vSubgroup);
        layout.setVerticalGroup(vGroup);
    }
    public boolean getSignatureEnabled() {
        return hasSignature;
    }
    /**
     * These setters change only the flag; the buttons are built once in the constructor and are
     * not rebuilt here.
     */
    public void setSignatureEnabled(boolean signatureEnabled) {
        this.hasSignature = signatureEnabled;
    }
    public boolean getHasKeys() {
        return hasKeys;
    }
    public void setHasKeys(boolean hasKeys) {
        this.hasKeys = hasKeys;
    }
    public boolean getVerifyEnabled() {
        return hasVerify;
    }
    public void setVerifyEnabled(boolean verifyEnabled) {
        this.hasVerify = verifyEnabled;
    }
    /**
     * The main constructor always stores defaultIndex here, while the other constructor stores its
     * argument.
     */
    public int getIndex() {
        return index;
    }
    
    public static void setPendingMessage(String pendingMessage) {
    	OperationPanel.pendingMessage = pendingMessage;
  	}
    
    public static String getPendingMessage() {
    	return pendingMessage;
    }

	private static final String[] messages;
	// Decodes the message keys: length-prefixed chunks, each XOR-ed with a key and a 7-step pattern
	static 
	{
		// There is room for 16 entries, matching the highest index read from messages, which is
		// 15.
		String[] strs = new String[16];
		int strCount = 0;
		String data = "";
		int strLen = data.length();
		// seed is the length of the chunk to read next, and cycleIndex points at the prefix char
		// just before that chunk.
		int seed = 7;
		int cycleIndex = -1;
		setPendingMessage(null);
		int key = 113;
		boolean secondPart = false;
		while (true) {
			cycleIndex++;
			// This takes seed chars starting at cycleIndex; the length prefix that came before the
			// chunk is not included.
			char[] chStr = data.substring(cycleIndex, cycleIndex + seed).toCharArray();
			int i = 0;
			do {
				// The mask depends on i % 7, so the same seven masks repeat along the chunk,
				// combined with the current key.
				int mask = switch (i % 7) {case 0 -> 3;case 1 -> 5;case 2 -> 20;case 3 -> 9;case 4 -> 20;case 5 -> 56;default -> 31;};
				chStr[i] ^= key ^ mask;
				i++;
			} while (i < chStr.length);
			// The entries are interned, so each label key is a single shared String instance.
			strs[strCount++] = new String(chStr).intern();
			// This moves past the chunk; the char found there becomes the length of the next
			// chunk.
			if ((cycleIndex += seed) < strLen) {
				seed = data.charAt(cycleIndex);
			} else if (!secondPart) {
				data = "";
				strLen = data.length();
				seed = 10;
				cycleIndex = -1;
				key = 61;
				secondPart = true;
			} else {
				break;
			}
		}
		messages = strs;
		// The default indices are set after messages is filled, so they are in place before any
		// constructor reads them.
		defaultIndex = 0;
		verifyIndex = 1;
		encryptIndex = 2;			
		firstIndex = 0;
		signIndex = 0;
		decryptIndex = 0;				
		keyIndex = 0;
		hashIndex = 0;
		verifySignIndex = 0;
		gapIndex = 0;
		encryptFileIndex = 0;
		decryptFileIndex = 0;				
		// extraIndex starts at -1, unlike the others, and stays -1 unless a VERIFY panel with
		// verify enabled places the extra button.
		extraIndex = -1;
	}
}
