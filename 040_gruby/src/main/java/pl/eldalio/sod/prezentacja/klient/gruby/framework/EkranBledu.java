/*
 * Shows a modal error dialog with the exception's class name and message, placed with absolute
 * coordinates in a fixed 450×130 window centred on the screen. The Szczegóły button makes the
 * window 150 pixels taller and fills a read-only text area with the full stack trace, and Zamknij
 * disposes the dialog. Because the dialog is made modal before setVisible(true), the constructor
 * blocks until the dialog is closed. The two constructors differ only in the owner type, Frame or
 * Dialog.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class EkranBledu extends JDialog {
	/**
	 * SZEROKOSC and WYSOKOSC equal the size passed to setSize, though the constructors use the
	 * literals 450 and 130 directly.
	 */
	public static final int SZEROKOSC = 450;
	public static final int WYSOKOSC = 130;
	PdButton jbZamknij = new PdButton("Zamknij");
	PdButton jbSzczegoly = new PdButton("Szczegóły");
	PdButton jbRaportuj = new PdButton("Raportuj");
	JLabel jlKomunikat = new JLabel();
	PDScrollPane scroll = new PDScrollPane();
	JTextArea txt = new JTextArea();

	public EkranBledu(Frame owner, Exception e) {
		super(owner);
		// With a null exception the dialog is created but never set up or shown, and the
		// constructor returns at once.
		if (e == null) return;
		getContentPane().setBackground(DaneGlobalne.kolorKlienta);
		setTitle("Błąd programu");
		// With a null layout, each component's position and size come only from its setBounds
		// call.
		getContentPane().setLayout(null);
		this.jbZamknij.setBounds(350, 10, 90, 24);
		this.jbSzczegoly.setBounds(350, 40, 90, 24);
		this.jbRaportuj.setBounds(350, 70, 90, 24);
		this.jlKomunikat.setBounds(10, 10, 330, 80);
		this.jlKomunikat.setVerticalAlignment(SwingConstants.TOP);
		// The label text is HTML so it wraps inside its 330×80 box; a null message shows as the
		// text "null".
		this.jlKomunikat.setText("<HTML><b>Wyjątek:</b> " + e.getClass().getName() + "<br><b>Komunikat:</b> " + e.getMessage() + "</HTML>");
		getContentPane().add(this.jbZamknij);
		getContentPane().add(this.jbSzczegoly);
		getContentPane().add(this.jlKomunikat);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(450, 130);
		// Centres the window: on a 1920×1080 screen it is placed at (735, 475).
		setLocation((ekran.width - 450) / 2, (ekran.height - 130) / 2);
		setResizable(false);
		// Closing via the window frame does nothing; only the close button disposes the
		// dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.jbZamknij.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent zdarzenie) {
						EkranBledu.this.dispose();
					}
				});
		this.jbSzczegoly.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent zdarzenie) {
						// Disabling the button makes the expansion run once; a second click would
						// add the pane again and grow the window by another 150 pixels.
						EkranBledu.this.jbSzczegoly.setEnabled(false);
						// The pane starts at y=98, below the label which ends at y=90, and its
						// 150-pixel height matches the growth applied to the window further down.
						EkranBledu.this.scroll.setBounds(0, 98, 446, 150);
						EkranBledu.this.scroll.setBorder(BorderFactory.createLoweredBevelBorder());
						EkranBledu.this.getContentPane().add(EkranBledu.this.scroll);
						EkranBledu.this.scroll.getViewport().add(EkranBledu.this.txt);
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						// Prints the stack trace into an in-memory writer so it can be shown as
						// text.
						e.printStackTrace(pw);
						EkranBledu.this.txt.setText(sw.getBuffer().toString());
						EkranBledu.this.txt.setBackground(DaneGlobalne.kolorKlienta);
						EkranBledu.this.txt.setEditable(false);
						Rectangle r = EkranBledu.this.getBounds();
						// Grows the window from 130 to 280 pixels high and keeps its position and
						// width.
						EkranBledu.this.setBounds(r.x, r.y, r.width, r.height + 150);
						EkranBledu.this.setVisible(true);
					}
				});
		// Modality must be set before setVisible so that showing the dialog blocks the caller
		// until dispose.
		setModal(true);
		setVisible(true);
	}

	/**
	 * Same layout and behaviour as the Frame constructor, for dialogs owned by another dialog.
	 */
	public EkranBledu(Dialog owner, Exception e) {
		super(owner);
		if (e == null) return;
		getContentPane().setBackground(DaneGlobalne.kolorKlienta);
		setTitle("Błąd programu");
		getContentPane().setLayout(null);
		this.jbZamknij.setBounds(350, 10, 90, 24);
		this.jbSzczegoly.setBounds(350, 40, 90, 24);
		this.jbRaportuj.setBounds(350, 70, 90, 24);
		this.jlKomunikat.setBounds(10, 10, 330, 80);
		this.jlKomunikat.setVerticalAlignment(SwingConstants.TOP);
		this.jlKomunikat.setText("<HTML><b>Wyjątek:</b> " + e.getClass().getName() + "<br><b>Komunikat:</b> " + e.getMessage() + "</HTML>");
		getContentPane().add(this.jbZamknij);
		getContentPane().add(this.jbSzczegoly);
		getContentPane().add(this.jlKomunikat);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(450, 130);
		setLocation((ekran.width - 450) / 2, (ekran.height - 130) / 2);
		setResizable(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.jbZamknij.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent zdarzenie) {
						EkranBledu.this.dispose();
					}
				});
		this.jbSzczegoly.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent zdarzenie) {
						EkranBledu.this.jbSzczegoly.setEnabled(false);
						EkranBledu.this.scroll.setBounds(0, 98, 446, 150);
						EkranBledu.this.scroll.setBorder(BorderFactory.createLoweredBevelBorder());
						EkranBledu.this.getContentPane().add(EkranBledu.this.scroll);
						EkranBledu.this.scroll.getViewport().add(EkranBledu.this.txt);
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						EkranBledu.this.txt.setText(sw.getBuffer().toString());
						EkranBledu.this.txt.setBackground(DaneGlobalne.kolorKlienta);
						EkranBledu.this.txt.setEditable(false);
						Rectangle r = EkranBledu.this.getBounds();
						EkranBledu.this.setBounds(r.x, r.y, r.width, r.height + 150);
						EkranBledu.this.setVisible(true);
					}
				});
		setModal(true);
		setVisible(true);
	}
}
