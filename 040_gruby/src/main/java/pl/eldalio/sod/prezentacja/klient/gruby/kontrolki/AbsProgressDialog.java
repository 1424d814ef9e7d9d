/*
 * Shows a fixed-size, centered, modal progress window while subclass work runs on a separate
 * thread. uruchomWatek starts a worker thread and then calls setVisible(true), which blocks the
 * caller because the dialog is modal. The worker waits briefly, calls inicjalizacjaProgressa and
 * then wykonajPrace, handles the two checked exceptions, and disposes the dialog, which lets the
 * caller continue. The Przerwij button only sets the shared przerwij flag; nothing in this class
 * reads it, so stopping is left to the subclass's wykonajPrace.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Dialog blokujacy dzialanie programu.Posiada pasek oraz przycisk przerwij.
 */
public abstract class AbsProgressDialog extends JDialog
{
    /**
     * Szerokosc okna dialogowego.
     */	
	public static final int SZEROKOSC = 400;
	
    /**
     * Wysokosc okna dialogowego.
     */  
	public static final int WYSOKOSC = 180;

	/**
	 * Protected so subclasses can update the bar, the label and the stop flag from wykonajPrace on
	 * the worker thread.
	 */
	protected JProgressBar progress = new JProgressBar();
	protected JLabel jlOpis = new JLabel();
	protected boolean przerwij = false;
	/**
	 * Holds this dialog so the anonymous Thread, where this means the thread, can pass the dialog
	 * as parent of the message window.
	 */
	protected JDialog ja = null;
	private PdButton btPrzerwij = new PdButton("Przerwij");

	public AbsProgressDialog(Frame owner)
	{
		super(owner);
		ja = this;
		this.setBackground(DaneGlobalne.kolorKlienta);
		// dajTytul is abstract and runs here inside the super constructor, before subclass fields
		// are initialized, so an override must not depend on them.
		this.setTitle(dajTytul());
		// A null layout means every child is placed by the absolute setBounds calls below.
		this.getContentPane().setLayout(null);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		this.setSize(SZEROKOSC,WYSOKOSC);
		// Centers the window, e.g. on a 1920x1080 screen it is placed at (760, 450).
		this.setLocation((ekran.width -SZEROKOSC) / 2,(ekran.height -WYSOKOSC) / 2);
		this.setResizable(false);
		// The window's close button does nothing, so only dispose in the worker thread closes the
		// dialog.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jlOpis.setBounds(10,40,370,20);
		progress.setBounds(10,70,370,20);
		progress.setForeground(DaneGlobalne.kolorProgressa);
		btPrzerwij.setBounds(150, 110, 100, 25);
		progress.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		this.getContentPane().add(progress);
		this.getContentPane().add(btPrzerwij);
		this.getContentPane().add(jlOpis);
		btPrzerwij.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only raises the flag; the running work is not interrupted here.
					przerwij = true;
				}
			}
        );
	}
    /**
     * Uruchamia procedure blokujaca okno dialogowe.
     *
     * @see java.lang.Thread
     */	
	protected final void uruchomWatek()
	{
		// Must be modal before setVisible so the call below blocks until the worker disposes the
		// dialog.
		this.setModal(true);
		// praca wykonywana w osobnym watku, okno modalne blokuje program
		new Thread()
		{
			public void run()
			{
				try
				{
				    // The half-second pause lets the modal dialog open before the progress bar is
				    // set up.
				    Thread.sleep(500);
					inicjalizacjaProgressa();
					wykonajPrace();
				}
				catch(ENiewaznyIndeks en)
				{
					// An invalid index cancels through the global handler and forces a reindex,
					// with no message to the user.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
				}
				catch(InterruptedException ix)
				{
					// Subclass cleanup runs before the message is shown and the error is logged.
					wyczyscPoPrzerwaniu();
					DaneGlobalne.dajKomDlg().pokaz(ix.getMessage(), KomunikatDlg.INFORMACJA, ja);
					DaneGlobalne.dajLogBld().dodajBlad(ix.getMessage(), 0,ix);
				}
				finally
				{
					// dispose runs after every ending, including any other runtime exception, which
					// releases the caller blocked in setVisible.
					dispose();
				}
			}
		}.start();
		this.setVisible(true);
	}

    /**
     * Zwraca tytul okna dialogowego.
     *
     * @return String Tytul okna dialogowego
     */	
	protected abstract String dajTytul();
	
    /**
     * Inicjalizuje pasek postepu.
     */	
	protected abstract void inicjalizacjaProgressa();
	
    /**
     * Wykonuje proces zwiazany z paskiem.
     *
     * @throws ENiewaznyIndeks
     * @throws InterruptedException
     */	
	protected abstract void wykonajPrace() throws ENiewaznyIndeks,InterruptedException;
	
	/**
	 * Called on the worker thread after wykonajPrace throws InterruptedException.
	 */
	protected abstract void wyczyscPoPrzerwaniu();
	
	public void widocznoscBtPrzerwij(boolean widoczny)
	{
		btPrzerwij.setVisible(widoczny);
	}
}
