package pl.com.galmelix.digitalsignature.ui.details;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.model.CertificateEntry;
import pl.com.galmelix.digitalsignature.ui.common.AppState;

public class CertificateTablePanel extends JPanel
{
	private CertificateTableModel tableModel;
	private JScrollPane scrollPane;
	private JTable table;

	private static String selectedId = null;

	public static void setSelectedId(String idToSet)
	{
		selectedId = idToSet;
	}

	public static String getSelectedId()
	{
		return selectedId;
	};

	public CertificateTablePanel(BaseDialog parent)
	{
		tableModel = new CertificateTableModel(this);
		initComponents();

		table.setDefaultRenderer(CertificateEntry.class, new CertificateCellRenderer(this));

		String selId = getSelectedId();

		table.setModel(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumnModel cM = table.getColumnModel();

		cM.getColumn(0).setPreferredWidth(200);
		cM.getColumn(0).setHeaderValue(headers[2]);

		cM.getColumn(1).setPreferredWidth(220);
		cM.getColumn(1).setHeaderValue(headers[4]);

		cM.getColumn(2).setPreferredWidth(220);
		cM.getColumn(2).setHeaderValue(headers[6]);

		if (selId != null)
		{
			AppState.setMode(AppState.getMode() + 1);
		}
	}

	private void initComponents()
	{
		scrollPane = new JScrollPane();
		table = new JTable();

		table.setModel(new DefaultTableModel(new Object[][]
			{
					{ null, null, null, null },
					{ null, null, null, null },
					{ null, null, null, null },
					{ null, null, null, null } },
				new String[]
					{
							headers[0], headers[3], headers[5], headers[1] })
		);

		scrollPane.setViewportView(table);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(
				scrollPane,
				GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE).addGap(15, 15, 15))
			);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
			layout.createSequentialGroup().addGap(14, 14, 14).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE).addContainerGap())
			);
	}

	public void updateCertificates(ArrayList<CertificateEntry> certificates)
	{
		tableModel.clear();
		tableModel.addCertificates(certificates);

		table.setModel(tableModel);
		table.repaint();
	}

	private static final String[] headers;

	// Decodes the string table
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		setSelectedId(null);
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0007';
		int offset = -1;
		parts: while (true)
		{
			int seed = 68;
			offset++;
			String part = data.substring(offset, offset + partLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int currentSeed = seed;
				int checkEnd;
				if (charCount <= 1)
				{
					checkEnd = 0;
				}
				else
				{
					checkEnd = 1;
				}
				while (true)
				{
					if (checkEnd != 0)
					{
						if (charCount <= position)
						{
							String value = new String(chars).intern();
							switch (currentStage)
							{
								case 0:
									decoded[count++] = value;
									if ((offset += partLength) < dataLength)
									{
										partLength = data.charAt(offset);
										break;
									}
									headers = decoded;
									break parts;
								default:
									decoded[count++] = value;
									if ((offset += partLength) < dataLength)
									{
										partLength = data.charAt(offset);
										continue parts;
									}
									data = "";
									dataLength = "".length();
									partLength = '\u0007';
									offset = -1;
									break;
							}
							seed = 70;
							offset++;
							part = data.substring(offset, offset + partLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int charSeed = currentSeed;
					int charIndex = position;
					while (true)
					{
						int key;
						switch (position % 7)
						{
							case 0:
								key = 18;
								break;
							case 1:
								key = 84;
								break;
							case 2:
								key = 45;
								break;
							case 3:
								key = 50;
								break;
							case 4:
								key = 62;
								break;
							case 5:
								key = 6;
								break;
							default:
								key = 17;
								break;
						}
						chars[charIndex] = (char) (chars[charIndex] ^ (charSeed ^ key));
						position++;
						if (currentSeed != 0)
						{
							checkEnd = 1;
							break;
						}
						charSeed = currentSeed;
						charIndex = currentSeed;
					}
				}
			}
		}
	}
}
