/*
 * Swing frame that stacks a header row and an info row inside a main panel, above an empty panel
 * with a titled border, all arranged with the org.jdesktop.layout GroupLayout. Every label text,
 * the border's font name and the key for its title come from a static six-entry table. That table
 * is filled at class load by splitting two packed strings and XOR-decoding each entry. The title
 * key is then resolved through MessageManager. main only queues an AppStarter on the AWT event
 * thread.
 */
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

public class MainWindow extends JFrame
{
	private static final long serialVersionUID = -7237970627969755705L;
	private JPanel infoPanel;
	private JLabel headerTitleLabel;
	private JLabel valueLabel;
	private JLabel statusLabel;
	private JLabel noteLabel;
	private JPanel mainPanel;
	private JPanel headerPanel;
	private JPanel borderPanel;
	
	public MainWindow()
	{
		initComponents();
	}
	
	/**
	 * Builds the tree from the bottom up. The labels get their texts, each inner panel gets its
	 * own GroupLayout, then mainPanel stacks the header and info panels, and the content pane
	 * stacks mainPanel and borderPanel. pack() must stay last so the frame is sized from the
	 * finished layouts.
	 */
	private void initComponents()
	{
		mainPanel = new JPanel();
		headerPanel = new JPanel();
		this.headerTitleLabel = new JLabel();
		statusLabel = new JLabel();
		infoPanel = new JPanel();
		noteLabel = new JLabel();
		valueLabel = new JLabel();
		borderPanel = new JPanel();
		
		// Closing this frame ends the whole JVM, not just the window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Table use: texts[0] header title, texts[5] status, texts[4] note, texts[2] value,
		// texts[1] border font family, texts[3] border title key.
		this.headerTitleLabel.setText(texts[0]);
		
		statusLabel.setText(texts[5]);
		
		GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		// The title takes 174 px by default and may stretch without limit, while the status label
		// stays fixed at 27 px against the trailing edge.
		headerPanelLayout.setHorizontalGroup(
			headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup()
				.add(this.headerTitleLabel, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(statusLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
		);
		// Both header labels sit on a shared baseline with a preferred height of 22 that may grow.
		headerPanelLayout.setVerticalGroup(
			headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(headerPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				.add(statusLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
				.add(this.headerTitleLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
		);
		
		noteLabel.setText(texts[4]);
		
		valueLabel.setText(texts[2]);
		
		GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		// The value label is fixed at 164 px and the note at 27 px. The gap between them prefers
		// 16 px but may grow without bound, which pushes the note to the right edge when the panel
		// widens.
		infoPanelLayout.setHorizontalGroup(
			infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup()
				.add(valueLabel, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
				.add(noteLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
		);
		infoPanelLayout.setVerticalGroup(
			infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				.add(noteLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
				.add(valueLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
		);
		
		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(
			mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The container gap prefers 172 px of empty space below the info panel, so mainPanel is
		// much taller than its two rows.
		mainPanelLayout.setVerticalGroup(
			mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(mainPanelLayout.createSequentialGroup()
				.add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(172, Short.MAX_VALUE))
		);
		
		// Black title border using the font family from texts[1] at plain 11 pt, with its title
		// looked up by the key in texts[3].
		borderPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(texts[3]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(texts[1], Font.PLAIN, 11), new Color(0, 0, 0)));
		
		GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
		borderPanel.setLayout(borderPanelLayout);
		// The panel holds no children; the gap sets its preferred size to 191 by 158 px, and both
		// axes may stretch.
		borderPanelLayout.setHorizontalGroup(
			borderPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 191, Short.MAX_VALUE)
		);
		borderPanelLayout.setVerticalGroup(
			borderPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 158, Short.MAX_VALUE)
		);
		
		GroupLayout contentLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(contentLayout);
		// The non-resizable parallel group makes mainPanel and borderPanel share one width, the
		// larger of their preferred widths. A trailing gap of 178 px (growable) follows them.
		contentLayout.setHorizontalGroup(
			contentLayout.createParallelGroup(GroupLayout.LEADING)
			.add(contentLayout.createSequentialGroup()
				.add(contentLayout.createParallelGroup(GroupLayout.TRAILING, false)
					.add(GroupLayout.LEADING, mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap(178, Short.MAX_VALUE))
		);
		// mainPanel sits over borderPanel, followed by a bottom gap of 91 px that can grow.
		contentLayout.setVerticalGroup(
			contentLayout.createParallelGroup(GroupLayout.LEADING)
			.add(contentLayout.createSequentialGroup()
				.add(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(borderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(91, Short.MAX_VALUE))
		);
		pack();
	}
	
	/**
	 * Exactly six entries, indices 0 to 5, filled once by the static block below.
	 */
	private static final String[] texts;
	
	static
	{
		String[] decoded = new String[6];
		// The first unpack fills from index 0 with key 32 and returns the next free index; the
		// second continues there with key 103. Together they must produce exactly six entries or
		// the array write overflows.
		int count = unpack("", 5, 32, decoded, 0);
		unpack("", 5, 103, decoded, count);
		texts = decoded;
	}
	
	// Splits a packed table (first entry of the given length, each later entry
	// prefixed by its length char) and decodes every entry into target.
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) return count;
			// The numeric value of this char is the next entry's length. With firstLength 5, chars
			// 0 to 4 are entry one, char 5 holds n, and the next entry is chars 6 to 5+n.
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			// Each char is XORed with key ^ mask(i). XOR undoes itself, so the same key and mask
			// turn decoded text back into packed text.
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
	
	private static int mask(int i)
	{
		// The mask repeats every seven positions, so for example position 9 uses the same value as
		// position 2.
		switch (i % 7)
		{
			case 0:
				return 6;
			case 1:
				return 22;
			case 2:
				return 48;
			case 3:
				return 23;
			case 4:
				return 42;
			case 5:
				return 31;
			default:
				return 71;
		}
	}
	
	public static void main(String[] ss)
	{
		// Queues startup on the event dispatch thread instead of running it on the main thread.
		EventQueue.invokeLater(new AppStarter());
	}
}
