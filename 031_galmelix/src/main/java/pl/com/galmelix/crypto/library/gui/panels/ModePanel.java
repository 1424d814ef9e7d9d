/*
 * Builds a vertical column of numbered ModeButton entries for a crypto operation and records each
 * kind of button's position in public static index fields. The three-argument constructor chooses
 * buttons from the OperationType and the keyFlag, showProgress and hidden flags; the int
 * constructor builds a fixed set of four. Each label joins the 1-based position, a key from
 * messageKeys and a MessageManager text. Because the index fields are static, every construction
 * overwrites them for all callers, and an index that a construction does not assign keeps its
 * earlier value.
 */
package pl.com.galmelix.crypto.library.gui.panels;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.GroupLayout.ParallelGroup;
import org.jdesktop.layout.GroupLayout.SequentialGroup;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;

public class ModePanel extends JPanel {
	  public ModeButton[] getButtons() {
		  return buttons;
	  }	 
	 private static final long serialVersionUID = 8134990071829194748L;

	  /**
	   * Filled in display order; getButtons returns this same array, so callers share it with the
	   * panel.
	   */
	  private ModeButton[] buttons;
	  /**
	   * Starts at firstIndex, which the static initializer sets to 0, unless the int constructor
	   * supplies a value; no method changes it afterwards.
	   */
	  private int mode;
	  private OperationType operation;
	  /**
	   * These flags are read while the buttons are built; their setters change only the fields and
	   * do not rebuild the buttons.
	   */
	  private boolean enabled, showProgress, hidden;
	  /**
	   * Set to null during class initialization; while it is null, each constructor adds every
	   * button to the layout and the three-argument constructor allocates its array.
	   */
	  private static String sharedValue;
	  
	  
	  private static final String[] messageKeys;
		static {
			// Sixteen slots, filled in order from the first block and then from the second; the
			// loop ends once the second block is consumed.
			String[] decoded = new String[16];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			setSharedValue(null);
			int partLength = 13;
			int offset = -1;
			int key = 12;
			boolean secondPart = false;
			while (true) {
				offset++;
				char[] data = encoded.substring(offset, offset + partLength).toCharArray();
				int pos = 0;
				do {
					int mask;
					switch (pos % 7) {
					    case 0: mask = 55; break;
					    case 1: mask = 56; break;
					    case 2: mask = 29; break;
					    case 3: mask = 108; break;
					    case 4: mask = 8; break;
					    case 5: mask = 37; break;
					    default: mask = 69; break;
					}
					// Each character is XORed with the current block key combined with a mask that
					// cycles through seven values by position.
					data[pos] = (char) (data[pos] ^ (key ^ mask));
					pos++;
				} while (pos < data.length);
				decoded[count++] = new String(data).intern();
				// each following part length is stored in the character after the part
				if ((offset += partLength) < encodedLength) {
					partLength = encoded.charAt(offset);
					continue;
				}
				if (secondPart) {
					break;
				}
				// the remaining keys come from a second block with its own key
				encoded = "";
				encodedLength = "".length();
				partLength = 22;
				offset = -1;
				key = 77;
				secondPart = true;
			}
			messageKeys = decoded;
			// The index fields get their starting values here; noneIndex starts at -1, so it holds
			// no position until a panel adds that button.
			firstIndex = 0;
	    	secondIndex = 1;
	    	thirdIndex = 2;
	        setupIndex = 0;
			signIndex = 0;
			checkIndex = 0;
	        keyIndex = 0;
	        hashIndex = 0;
			verifyIndex = 0;
			extraIndex = 0;
			encryptIndex = 0;
			decryptIndex = 0;
			noneIndex = -1;
		}
		


	  public ModePanel(OperationType operation,
		                boolean keyFlag,
		                boolean showProgress,
		                boolean hidden) {
		  String s = ModePanel.getSharedValue();
	      this.enabled = keyFlag;
	      this.showProgress = showProgress;
	      this.operation = operation;
	      this.hidden = hidden;
	      
	      this.mode = ModePanel.firstIndex;
			int w = 0;
			int buttonsCount = 3;

			// The array size must match the buttons added below: three base slots, plus, for
			// non-SIGN operations, one each for showProgress and hidden and two for keyFlag.
			// Example: VERIFY with keyFlag and showProgress gives 3 + 1 + 2 = 6, filled as setup
			// 0, verify 1, key 2, hash 3, check 4, extra 5.
			if(operation != OperationType.SIGN) {
			  if(this.getShowProgress()) buttonsCount++;
			  
			  if(this.getHidden()) {
				  buttonsCount++;
			  }
			  if(this.getKeyFlag()) {
				  buttonsCount+=2;
			  }
			  
			} else {
                // For SIGN only keyFlag adds a slot, used by the key button; setup, sign and check
                // fill the three base slots.
                if(this.getKeyFlag()) {
                  buttonsCount++;
                }
            }
			
			
	     
			if(s == null) this.buttons = new ModeButton[buttonsCount];
			
	      // w is the next free slot and w + 1 the number shown; only this first label uses
	      // messageKeys[10] as the joiner, and all later labels use messageKeys[13].
	      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[10]
	        + MessageManager.getMessage(messageKeys[7])));
	      ModePanel.setupIndex = w;
	      w++;
	      
	      // At most one of the following operation checks can match; when one does, its button
	      // takes slot 1.
	      if(operation == OperationType.SIGN) {
			this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
		          + MessageManager.getMessage(messageKeys[15])));
				ModePanel.signIndex = w;
				w++;
	      }
	   
		  if(operation == OperationType.VERIFY) {
			      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
			        + MessageManager.getMessage(messageKeys[9])));
			      ModePanel.verifyIndex = w;
			      w++;
		    }
		    if(operation == OperationType.ENCRYPT) {
			      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
			        + MessageManager.getMessage(messageKeys[1])));
			      ModePanel.encryptIndex = w;
			      w++;
		    } 
		    if(operation == OperationType.DECRYPT){
			      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
			        + MessageManager.getMessage(messageKeys[3])));
			      ModePanel.decryptIndex = w;
			      w++;
		    }
		    

		  	  
			    if(this.getKeyFlag()) {
				      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
				        + MessageManager.getMessage(messageKeys[4])));
				      ModePanel.keyIndex = w;
				      w++;
			    }
			    
			    
                // Non-VERIFY operations end with the check button and an optional extra button;
                // VERIFY instead ends with an optional none button, the hash button, a check
                // button only when keyFlag is set, and an optional extra button.
                if(operation != OperationType.VERIFY) {
					this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
					  + MessageManager.getMessage(messageKeys[6])));
					ModePanel.checkIndex = w;
					w++;
                    if(this.getShowProgress()) {

                      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
                        + MessageManager.getMessage(messageKeys[12])));
                      ModePanel.extraIndex = w;
                      w++;
                    }

                } else {
                    if(this.getHidden()) {
                      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
                        + MessageManager.getMessage(messageKeys[14])));
                      ModePanel.noneIndex = w;
                      w++;
                    }

                    this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
                      + MessageManager.getMessage(messageKeys[8])));
                    ModePanel.hashIndex = w;
                    w++;

                    if(this.getKeyFlag()) {
                      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
                        + MessageManager.getMessage(messageKeys[0])));
                      // In VERIFY, checkIndex points at this keyFlag button, which uses the
                      // messageKeys[0] text rather than messageKeys[6]; without keyFlag,
                      // checkIndex keeps its previous value.
                      ModePanel.checkIndex = w;
                      w++;
                    }

                    if(this.getShowProgress()) {

                      this.buttons[w] = new ModeButton(((w + 1) + messageKeys[13]
                        + MessageManager.getMessage(messageKeys[12])));
                      ModePanel.extraIndex = w;
                      w++;
                    }
                }

	    // Creation automatisée de groupe de boutons
	    GroupLayout groupLayout = new GroupLayout(this);
	    // Horizontally, every button goes into one leading-aligned parallel group and may stretch
	    // to Short.MAX_VALUE, so all buttons share the panel width; the loop stops after the first
	    // button when the shared value is set.
	    this.setLayout(groupLayout);
	    ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.LEADING);
	    for(int i = 0; i < buttons.length; i++) {
	      horizontalGroup.add(buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
	        Short.MAX_VALUE);
	      if(s != null) break;
	    }
	    groupLayout.setHorizontalGroup(horizontalGroup);
	    ParallelGroup verticalGroup = groupLayout.createParallelGroup(GroupLayout.LEADING);
	    // Vertically, the buttons are stacked at preferred height, followed by a container gap
	    // that prefers 172 and can grow, which keeps the column at the top.
	    SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
	    for(int i = 0; i < buttons.length; i++) {
	      sequentialGroup.add(buttons[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
	        GroupLayout.PREFERRED_SIZE);
	      if(s != null) break;
	    }
	    sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
	    verticalGroup.add(sequentialGroup);
	    groupLayout.setVerticalGroup(verticalGroup);
	    
	    String[] strings = messageKeys;
	    if(strings == null) ModePanel.setSharedValue("");
	  } 

	  /**
	   * Builds a fixed four-button panel numbered 1 to 4 (setup, sign, key, check), stores m as
	   * the mode and sets those four static indexes to 0 through 3; the other index fields keep
	   * their earlier values.
	   */
	  public ModePanel(int m) {
		  String s = ModePanel.getSharedValue();
	      mode = m;

	      buttons = new ModeButton[4];

	      buttons[0] = new ModeButton((1 + messageKeys[13]
	                + MessageManager.getMessage(messageKeys[2])));
	  	  ModePanel.setupIndex = 0;

	      buttons[1] = new ModeButton((2 + messageKeys[13]
	        + MessageManager.getMessage(messageKeys[5])));
	      ModePanel.signIndex = 1;
	      
	      buttons[2] = new ModeButton((3 + messageKeys[13]
	        + MessageManager.getMessage(messageKeys[11])));
	      ModePanel.keyIndex = 2;
	      
	      buttons[3] = new ModeButton((4 + messageKeys[13]
	        + MessageManager.getMessage(messageKeys[0])));
	      ModePanel.checkIndex = 3;

	      // Creation automatisée de groupe de boutons
	      GroupLayout groupLayout = new GroupLayout(this);
	      this.setLayout(groupLayout);
	      ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.LEADING);
	      for(int i = 0; i < buttons.length; i++) {
	        horizontalGroup.add(buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
	                Short.MAX_VALUE);
	        if(s != null) {
	        	 break;
	        }
	        if(s == null) continue;
	      } 
	      groupLayout.setHorizontalGroup(horizontalGroup);
	      ParallelGroup verticalGroup = groupLayout.createParallelGroup(GroupLayout.LEADING);
	      SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
	      for(int i = 0; i < buttons.length; i++) {
	        sequentialGroup.add(buttons[i],
	                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
	                GroupLayout.PREFERRED_SIZE);
	        // Returning here when the shared value is set also skips the trailing gap and the
	        // vertical group assignment.
	        if(s != null) return;
	        if(s == null) continue;
	      } 
	      sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
	      verticalGroup.add(sequentialGroup);
	      groupLayout.setVerticalGroup(verticalGroup);
		  

	  } 

	  public boolean getShowProgress() {
		  return showProgress;
	  }

	  public void setShowProgress(boolean showProgress) {
	    this.showProgress = showProgress;
	  } 

	  public boolean getKeyFlag() {
	    return enabled;
	  } 

	  public void setKeyFlag(boolean enabled) {
	    this.enabled = enabled;
	  } 

	  public boolean getHidden() {
	    return hidden;
	  } 

	  public void setHidden(boolean hidden) {
	    this.hidden = hidden;
	  }

	  public int getMode() {
		  return mode;
	  }

	public static void setSharedValue(String sharedValue1) {
		ModePanel.sharedValue = sharedValue1;
	} 

	public static String getSharedValue() {
		return sharedValue;
	} 





	public static int firstIndex;
	public static int secondIndex;
	public static int thirdIndex ;
	
	public static int setupIndex;
	public static int signIndex;

	public static int verifyIndex;
	public static int encryptIndex;
	public static int decryptIndex;
	
	public static int checkIndex;
	
	public static int hashIndex;
	public static int noneIndex;
	
	public static int keyIndex;
	public static int extraIndex;

	
}
