/*
 * Builds a fixed-layout window with a header row of two labels, a footer row of two labels and an
 * empty panel with a titled border, all arranged with the swing-layout GroupLayout. Every visible
 * string comes from the static texts table, and the titled border's text is looked up through
 * MessageManager using one of those entries as a key. The static initializer runs when the class
 * is initialised, before any constructor, so texts is filled before initComponents reads it even
 * though it is declared further down. main only schedules an InfoFrameStarter on the AWT event
 * queue.
 */
package pl.com.galmelix.crypto.library.gui;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class InfoFrame extends javax.swing.JFrame
{
	private static final long serialVersionUID = -7237970627969755705L;
	private javax.swing.JPanel footerPanel;
	private javax.swing.JLabel leftLabel;
	private javax.swing.JLabel leftFooterLabel;
	private javax.swing.JLabel rightLabel;
	private javax.swing.JLabel rightFooterLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JPanel titledPanel;
	
	public InfoFrame()
	{
		initComponents();
	}
	
	private void initComponents()
	{
		mainPanel = new javax.swing.JPanel();
		headerPanel = new javax.swing.JPanel();
		leftLabel = new javax.swing.JLabel();
		rightLabel = new javax.swing.JLabel();
		footerPanel = new javax.swing.JPanel();
		rightFooterLabel = new javax.swing.JLabel();
		leftFooterLabel = new javax.swing.JLabel();
		titledPanel = new javax.swing.JPanel();

		// Closing this frame ends the whole JVM, not just the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		// Header and footer labels take their text straight from the table, while the border title
		// at texts[5] is first passed through MessageManager.getMessage.
		leftLabel.setText(texts[2]);

		rightLabel.setText(texts[3]);

		org.jdesktop.layout.GroupLayout headerPanelLayout = new org.jdesktop.layout.GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		// The left header label may grow from its preferred 174 pixels up to Short.MAX_VALUE,
		// while the right label is pinned at 27 pixels, so extra width always goes to the left
		// label.
		headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup().add(leftLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(rightLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
		// BASELINE alignment lines the two header labels up on their text baseline; both default
		// to a height of 22.
		headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(rightLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE).add(leftLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)));

		rightFooterLabel.setText(texts[4]);

		leftFooterLabel.setText(texts[0]);

		org.jdesktop.layout.GroupLayout footerPanelLayout = new org.jdesktop.layout.GroupLayout(footerPanel);
		footerPanel.setLayout(footerPanelLayout);
		// In the footer the left label is fixed at 164 pixels and the right at 27, and the only
		// stretchable part is the gap between them (at least 16), which pushes the right label to
		// the trailing edge.
		footerPanelLayout.setHorizontalGroup(footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, footerPanelLayout.createSequentialGroup().add(leftFooterLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 16, Short.MAX_VALUE).add(rightFooterLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
		footerPanelLayout.setVerticalGroup(footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(footerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(rightFooterLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(leftFooterLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));

		org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(headerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(footerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Header and footer are stacked at their preferred heights, and the flexible container gap
		// of 172 below them absorbs any extra height.
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(mainPanelLayout.createSequentialGroup().add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(footerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(172, Short.MAX_VALUE)));

		// The border font is built from texts[1] as its family name, style 0 (plain) and size 11,
		// drawn in black.
		titledPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, MessageManager.getMessage(texts[5]), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(texts[1], 0, 11), new java.awt.Color(0, 0, 0)));

		org.jdesktop.layout.GroupLayout titledPanelLayout = new org.jdesktop.layout.GroupLayout(titledPanel);
		titledPanel.setLayout(titledPanelLayout);
		// The titled panel holds no components; its size comes only from these gaps, preferred 191
		// wide and 158 high, each able to stretch.
		titledPanelLayout.setHorizontalGroup(titledPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 191, Short.MAX_VALUE));
		titledPanelLayout.setVerticalGroup(titledPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 158, Short.MAX_VALUE));

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Passing false makes the parallel group non-resizable, so mainPanel and titledPanel share
		// one width and the trailing container gap of 178 takes any widening.
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false).add(org.jdesktop.layout.GroupLayout.LEADING, mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, titledPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(178, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(mainPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(titledPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(91, Short.MAX_VALUE)));

		// pack must come after every layout is installed, because it sizes the frame from the
		// preferred sizes those layouts compute.
		pack();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[])
	{
		java.awt.EventQueue.invokeLater(new InfoFrameStarter());
	}

	private static final String texts[];
	// decodes the encoded text table
	static
	{
		String decoded[] = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The table is read as chunks: the first chunk has this length, and the character just
		// after each chunk gives the length of the next one.
		char chunkLength = 5;
		int position = -1;
		int key = 36;
		boolean lastPart = false;
		while (true)
		{
			// Incrementing first skips the length character, so each chunk starts right after it;
			// with length 5 from position -1, the chunk is characters 0 to 4, the next length sits
			// at 5 and the next chunk starts at 6.
			position++;
			char[] cs = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				// Same scheme as the other tables, with a base key: 36 for the first segment (so
				// charIndex 0 gets 36 ^ 0x67 = 67) and 89 for the second; cases 2 and 3 share one
				// constant.
				int mask = key;
				switch (charIndex % 7)
				{
				case 0:
					mask ^= 0x67;
					break;
				case 1:
					mask ^= 0x47;
					break;
				case 2:
				case 3:
					mask ^= 0x1d;
					break;
				case 4:
					mask ^= 0x26;
					break;
				case 5:
					mask ^= 0x42;
					break;
				default:
					mask ^= 0x76;
				}
				cs[charIndex] = (char) (cs[charIndex] ^ mask);
				charIndex++;
			}
			while (charIndex < cs.length);
			// Results fill the array in read order across both segments, so the two segments
			// together must yield at most six chunks.
			decoded[count++] = (new String(cs)).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// After the first segment runs out, its state is reset for a second segment with its
			// own key; the loop stops only when that second segment is also used up.
			if (lastPart)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 5;
			position = -1;
			key = 89;
			lastPart = true;
		}
		texts = decoded;
	}
}
