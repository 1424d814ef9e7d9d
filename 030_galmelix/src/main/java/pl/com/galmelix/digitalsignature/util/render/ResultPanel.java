package pl.com.galmelix.digitalsignature.util.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractCryptoDialog;
import pl.com.galmelix.crypto.library.gui.ErrorListener;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.transport.DataBlock;

public class ResultPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = 1364847484687278215L;
	private AbstractDataPanel content = null;
	private AtomicBoolean busy = new AtomicBoolean (false);
	private Object data = null;
	private boolean compact = false;
	private boolean autoResize = false;
	private JLabel messageLabel = null;
	private ErrorListener listener = null;
	private AbstractCryptoDialog callback = null;
	private String title = null;


	public ResultPanel (boolean compact, boolean autoResize, AbstractCryptoDialog callback)
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		this.compact = compact;
		this.autoResize = autoResize;
		this.callback = callback;

		initLayout ();

		this.setLayout (new GridLayout (1, 1));

		if (buffers == null)
		{
			if (autoResize) this.addComponentListener (this);

			messageLabel = new JLabel ();

			messageLabel.setHorizontalAlignment (JLabel.CENTER);
			messageLabel.setFont (messageLabel.getFont ().deriveFont (Font.BOLD));
			messageLabel.setForeground (Color.BLUE);
		}

		if (buffers != null) EscapableDialog.setExitCode (EscapableDialog.defaultResult () + 1);
	}


	private void initLayout ()
	{
		GroupLayout layout = new GroupLayout (this);
		this.setLayout (layout);

		layout.setHorizontalGroup (
			layout.createParallelGroup (GroupLayout.LEADING)
				.add (0, 517, Short.MAX_VALUE)
		);

		layout.setVerticalGroup (
			layout.createParallelGroup (GroupLayout.LEADING)
				.add (0, 365, Short.MAX_VALUE)
		);
	}


	public void setTitle (String title)
	{
		this.title = title;
	}


	public synchronized void loadContent (DataBlock data, int mode)
	{
		this.data = data;
		if (! busy.get ()) new PreviewLoader (this, this, mode, title).start ();
	}


	public synchronized void loadContent (byte[] data, int mode)
	{
		this.data = data;
		if (! busy.get ()) new PreviewLoader (this, this, mode, null).start ();
	}


	public synchronized void clear ()
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		if ((buffers != null) || (content != null))
		{
			content.refresh ();
			content = null;

			removeAll ();
			updateUI ();
		}
	}


	@Override
	public void componentResized (ComponentEvent e)
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		if ((buffers != null) || (autoResize && (content != null)))
			content.close ();
	}


	@Override
	public void componentMoved (ComponentEvent e)
	{
	}


	@Override
	public void componentShown (ComponentEvent e)
	{
	}


	@Override
	public void componentHidden (ComponentEvent e)
	{
	}


	public synchronized void showError (String message)
	{
		clear ();
		showMessage (message);
	}


	public synchronized void showStatus (String message)
	{
		clear ();
		setMessageText (message);
	}


	private void setMessageText (String message)
	{
		messageLabel.setText (texts[1] + message + texts[0]);

		this.removeAll ();
		this.add (messageLabel);
		this.updateUI ();
	}


	private void showMessage (String message)
	{
		setMessageText (message);

		if ((AbstractDataPanel.getBuffers () != null) || (listener != null))
			listener.errorOccurred (message);
	}


	public void setListener (ErrorListener listener)
	{
		this.listener = listener;
	}


	private static final String[] texts;

	// decodes the XOR-encoded string table
	static
	{
		String[] array = new String[2];
		int counter = 0;

		String text = "";
		int length = text.length ();
		char block_size = '\u0007';
		int offset = -1;

		for (;;)
		{
			offset++;

			char[] char_buffer = text.substring (offset, offset + block_size).toCharArray ();
			int pos = 0;

			do
			{
				int key;

				switch (pos % 7)
				{
					case 0:
						key = 56;
						break;
					case 1:
						key = 80;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 65;
						break;
					case 4:
						key = 99;
						break;
					case 5:
						key = 34;
						break;
					default:
						key = 34;
						break;
				}

				char_buffer[pos] = (char) (char_buffer[pos] ^ (51 ^ key));
				pos++;
			}
			while (pos < char_buffer.length);

			array[counter++] = new String (char_buffer).intern ();

			if ((offset += block_size) < length)
				block_size = text.charAt (offset);
			else
				break;
		}

		texts = array;
	}
}
