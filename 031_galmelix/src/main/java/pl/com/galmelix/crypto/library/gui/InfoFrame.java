/*
 * Swing window with a header row of two labels, a footer row of two labels and an empty panel with
 * a titled border, all laid out with the org.jdesktop GroupLayout. The label texts, the key for
 * the border title and the border font name all come from the texts array. The static block at the
 * end fills that array by unmasking chunked char data when the class loads. Because that block
 * runs before any constructor, initComponents can index texts. main only queues a LauncherTask on
 * the AWT event queue.
 */
package pl.com.galmelix.crypto.library.gui;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class InfoFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = -7237970627969755705L;
	
	// Variables declaration - do not modify
	private javax.swing.JPanel footerPanel;
	private javax.swing.JLabel titleLabel;		
	private javax.swing.JLabel footerLabel;
	private javax.swing.JLabel valueLabel;
	private javax.swing.JLabel footerValueLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JPanel borderPanel;
	// End of variables declaration

	private static final String[] texts;
	
	
	/** Creates new form InfoFrame */
	public InfoFrame() {
	    // Every widget is created, laid out and packed here, so the frame is complete when the
	    // constructor returns.
	    initComponents();
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {
	    contentPanel = new javax.swing.JPanel();
	    headerPanel = new javax.swing.JPanel();
	    titleLabel = new javax.swing.JLabel();
	    valueLabel = new javax.swing.JLabel();
	    footerPanel = new javax.swing.JPanel();
	    footerValueLabel = new javax.swing.JLabel();
	    footerLabel = new javax.swing.JLabel();
	    borderPanel = new javax.swing.JPanel();

	    // Closing this frame ends the whole JVM, not just this window.
	    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

	    titleLabel.setText(texts[4]);
	    valueLabel.setText(texts[3]);

	    // The title label starts at 174 pixels and can stretch, while the value label stays at its
	    // preferred width of 27. Vertically, both share one baseline row.
	    org.jdesktop.layout.GroupLayout headerPanelLayout = new org.jdesktop.layout.GroupLayout(headerPanel);
	    headerPanel.setLayout(headerPanelLayout);
	    headerPanelLayout.setHorizontalGroup(
	        headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(org.jdesktop.layout.GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup()
	            .add(titleLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(valueLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
	    );
	    headerPanelLayout.setVerticalGroup(
	        headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            .add(valueLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
	            .add(titleLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
	    );

	    footerValueLabel.setText(texts[1]);
	    footerLabel.setText(texts[5]);

	    org.jdesktop.layout.GroupLayout footerPanelLayout = new org.jdesktop.layout.GroupLayout(footerPanel);
	    footerPanel.setLayout(footerPanelLayout);
	    // The footer label is fixed at 164 pixels and the value label at 27. The gap between them
	    // starts at 16 and can grow, so extra width pushes the value to the right.
	    footerPanelLayout.setHorizontalGroup(
	        footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(org.jdesktop.layout.GroupLayout.TRAILING, footerPanelLayout.createSequentialGroup()
	            .add(footerLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 16, Short.MAX_VALUE)
	            .add(footerValueLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
	    );
	    footerPanelLayout.setVerticalGroup(
	        footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)               
	            .add(footerValueLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            .add(footerLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
	    );

	    org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
	    contentPanel.setLayout(contentPanelLayout);
	    // The header and footer both span the content panel's full width. Vertically they stack,
	    // followed by a trailing gap that starts at 172 and can grow.
	    contentPanelLayout.setHorizontalGroup(
	        contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(headerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	        .add(footerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    );
	    contentPanelLayout.setVerticalGroup(
	        contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(contentPanelLayout.createSequentialGroup().add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(footerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(172, Short.MAX_VALUE))
	    );

	    // The title text is looked up through MessageManager using texts[0] as the key. The font
	    // is named by texts[2], in plain style (0) at size 11, and drawn in black.
	    borderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, MessageManager.getMessage(texts[0]), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(texts[2], 0, 11), new java.awt.Color(0, 0, 0)));

	    org.jdesktop.layout.GroupLayout borderPanelLayout = new org.jdesktop.layout.GroupLayout(borderPanel);
	    borderPanel.setLayout(borderPanelLayout);
	    // The border panel holds no components, so its size comes only from these 191 by 158 gap
	    // groups.
	    borderPanelLayout.setHorizontalGroup(
	        borderPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(0, 191, Short.MAX_VALUE)
	    );
	    borderPanelLayout.setVerticalGroup(
	        borderPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(0, 158, Short.MAX_VALUE)
	    );

	    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
	    getContentPane().setLayout(layout);
	    // The content and border panels sit in one column and are given the same width, because
	    // the group is not resizable. A growing gap follows them: 178 horizontally and 91
	    // vertically.
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(layout.createSequentialGroup().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false).add(org.jdesktop.layout.GroupLayout.LEADING, contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)        .add(org.jdesktop.layout.GroupLayout.LEADING, borderPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(178, Short.MAX_VALUE))
	    );
	    layout.setVerticalGroup(
	        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	        .add(layout.createSequentialGroup().add(contentPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(borderPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(91, Short.MAX_VALUE))
	    );

	    // pack sizes the frame from the preferred sizes of the layouts above, so it must come
	    // after every layout is set.
	    pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
	    // Startup work goes to a LauncherTask, which invokeLater runs later on the AWT event
	    // dispatch thread.
	    java.awt.EventQueue.invokeLater(new LauncherTask() );
	}

	static{
		// idx keeps counting across both parts. Together the parts may yield at most 6 chunks; a
		// seventh store would go past the end of the array.
		String[] s = new String[6];
		int idx = 0;
		String[] encoded = {
				"",
				""
		};
		int[] keys = {125, 121};
		int[] firstChunkLen = {12, 5};
		// each encoded string holds XOR-masked chunks; every chunk after the first is preceded by its length
		for (int part = 0; part < encoded.length; part++) {
			// i starts at -1 because each pass increments it first. On the first pass this gives
			// 0; on later passes it steps over the length char that comes before the chunk.
			int i = -1;
			int chunkLen = firstChunkLen[part];
			while (true) {
				i++;
				// substring throws if fewer than chunkLen chars remain, so every length must fit
				// within the rest of the string.
				char[] enc = encoded[part].substring(i, i+chunkLen).toCharArray();
				for (int j = 0; j < enc.length; j++) {
					// The mask is keys[part] XORed with a value that repeats every 7 positions.
					// For part 0, j=0 gives 125^19 = 110 and j=1 gives 125^34 = 95. The cycle
					// restarts for each chunk, since j starts again at 0.
					enc[j] = (char) (enc[j] ^ (keys[part] ^ (j%7 == 0 ? 19 : j%7 == 1 ? 34 : j%7 == 2 ? 12 : j%7 == 3 ? 15 : j%7 == 4 ? 95 : j%7 == 5 ? 28 : 36)));
				}
				s[idx++] =  new String(enc).intern();
				// After a chunk, i points at the next length char, and reaching the end finishes
				// the part. For example, with a first length of 12, chars 0-11 make one entry,
				// char 12 gives the next length and reading resumes at 13.
				if ((i+=chunkLen) < encoded[part].length())
					chunkLen = encoded[part].charAt(i);
				else
					break;
			}
		}
		// texts is final, so this single assignment in the block is the only one allowed.
		texts = s;
		
	}
}
