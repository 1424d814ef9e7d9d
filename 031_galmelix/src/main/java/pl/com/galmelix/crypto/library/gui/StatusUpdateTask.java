/*
 * Runnable that shows one tree node of the parent dialog in bold, puts that node alone in the
 * details panel and builds a progress message for it. The message starts with strings[13] and ends
 * with strings[16]. Between them goes text chosen by which ModePanel index this task holds and by
 * whether the dialog has a signature or an output path. Those strings are unpacked from masked
 * chunks in the static block at class load.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class StatusUpdateTask implements Runnable {
	
	final SignatureDialog2 parent;
	final int index;
	
	StatusUpdateTask(SignatureDialog2 parent, int index){
		this.parent = parent;
		this.index = index;
	}
	
	@Override
	public void run() {
		javax.swing.JLabel label = parent.treeHelper.getNodes()[index].getLabel();
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		// Read before the panels are refreshed; a non-null result only changes the final message,
		// below.
		int[] flags = ControlFlags.current();
		label.revalidate();
		
		// The panel is cleared before adding, so it shows only this node.
		parent.detailsPanel.removeAll();
		parent.detailsPanel.add(parent.treeHelper.getNodes()[index]);
		parent.detailsPanel.repaint();
		
		parent.treeHelper.repaint();
		// with flags set only the output path is shown
		if(flags != null){
			parent.setProgressText(parent.outputPath);
			return;
		}
		String text = strings[13];
		// A signature takes precedence: outputPath is checked only when signature is null. An
		// index that matches none of the branches adds nothing between the prefix and the suffix.
		if(parent.signature != null){
			if(index == ModePanel.verifyIndex){
				text+= MessageManager.getMessage(strings[10])+strings[9]+parent.signature.getCertificateSubject();
			}
			else if(index == ModePanel.hashIndex){
				
				// With a signature buffer, only a message is added. Otherwise the file path is
				// added, with its first character cut off when the startsWith test holds.
				text += parent.signature.getSignatureBuffer()!=null?MessageManager.getMessage(strings[17]):MessageManager.getMessage(strings[4])+strings[0]+(parent.signature.getSignatureFile().getPath().startsWith("")?parent.signature.getSignatureFile().getPath().substring(1, parent.signature.getSignatureFile().getPath().length()):parent.signature.getSignatureFile().getPath());
			}
			else if(index == ModePanel.keyIndex){
				
				text += parent.signature.getSignatureBuffer()!=null?MessageManager.getMessage(strings[8]):MessageManager.getMessage(strings[1])+strings[12]+(parent.signature.getSignatureFile().getPath().startsWith("")?parent.signature.getSignatureFile().getPath().substring(1, parent.signature.getSignatureFile().getPath().length()):parent.signature.getSignatureFile().getPath());
			}
			else if(index == ModePanel.noneIndex){
				TimeStampWrapper tw = parent.signature.getSignatureTimeStamp();
				// Without a time stamp, nothing is added for this index.
				if(tw != null)
					text += strings[6]+DateUtils.toDateTimeString(tw.getTimeStampTime());
			}
			else if(index == ModePanel.checkIndex){
				text += MessageManager.getMessage(strings[11])+strings[14]+parent.signature.getSignatureFile();
			}
		}
		else if(parent.outputPath != null){
			if(index == ModePanel.signIndex){
				// An empty output path adds a message alone; a non-empty one adds a message, the
				// separator strings[12] and the path.
				text += parent.outputPath.length() == 0?MessageManager.getMessage(strings[7]):MessageManager.getMessage(strings[3])+strings[12]+parent.outputPath;
			}
			else if(index == ModePanel.keyIndex){
				text += parent.outputPath.length() == 0?MessageManager.getMessage(strings[15]):MessageManager.getMessage(strings[2])+strings[12]+parent.outputPath;
			}				
			else if(index == ModePanel.checkIndex){
				text += MessageManager.getMessage(strings[5])+strings[12]+parent.pathHint;
			}
		}
		text += strings[16];
		parent.setProgressText(text);
	}
	private static final String[] strings;
	static{
		// Same chunked unmasking as InfoFrame's static block, but with 18 slots: both parts
		// together may yield at most 18 entries.
		String[] s = new String[18];
		int idx = 0;
		String[] encoded = {
				"",
				""
		};
		int[] keys = {37, 86};
		int[] firstChunkLen = {4, 16};
		// each encoded string holds XOR-masked chunks; every chunk after the first is preceded by its length
		for (int part = 0; part < encoded.length; part++) {
			int i = -1;
			int chunkLen = firstChunkLen[part];
			while (true) {
				i++;
				char[] enc = encoded[part].substring(i, i+chunkLen).toCharArray();
				for (int j = 0; j < enc.length; j++) {
					// For j=0 the mask is 37^26 = 63 in part 0 and 86^26 = 76 in part 1. It
					// repeats every 7 chars and restarts with each chunk.
					enc[j] = (char) (enc[j] ^ (keys[part] ^ (j%7 == 0 ? 26 : j%7 == 1 ? 71 : j%7 == 2 ? 102 : j%7 == 3 ? 47 : j%7 == 4 ? 15 : j%7 == 5 ? 91 : 123)));
				}
				s[idx++] =  new String(enc).intern();
				if ((i+=chunkLen) < encoded[part].length())
					chunkLen = encoded[part].charAt(i);
				else
					break;
			}
		}
		// strings is final, so it is assigned exactly once, after all parts are unpacked.
		strings = s;
		
	}

}
