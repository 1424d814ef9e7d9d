/*
 * Runs the thick-client applet as a desktop program inside a fixed, full-screen Swing frame. main
 * optionally takes the base directory from a single argument, then tries an exclusive lock on a
 * file under that directory; if the lock fails it reports that the program is already running and
 * exits. The lock and its stream sit in static fields shared by main, the lock check and the
 * frame's close listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileLock;

import javax.swing.JFrame;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.resources.Bledy;

/**
 * Klasa uruchamiająca aplet grubego klienta jako samodzielną aplikację.
 * <p>
 * Pierwszy argument (jeżeli podany) jest katalogiem bazowym aplikacji.
 * <p>
 * Blokada pliku ".app_lock" zapobiega uruchomieniu wielu instancji aplikacji.
 */
public class MainClass extends JFrame {
	private static final long serialVersionUID = -5546188023288656234L;
	public final static String CODE_BASE = "C:/sodir/";
	public AppletGrubegoKlienta  apl = null;
	public static JFrame app;
	static FileOutputStream lock_stream;
	static FileLock lock;
	/**
	 * Read once when the class loads from the screen's usable window bounds; the frame's size,
	 * preferred, minimum and maximum sizes are all set to these values and resizing is turned off.
	 */
	public static int MAX_WIDH = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
	public static int MAX_HEIGHT = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;

	public MainClass(String frameName) {
		super(frameName);

		this.setSize(MAX_WIDH, MAX_HEIGHT);
		this.setPreferredSize(new Dimension(MAX_WIDH, MAX_HEIGHT));
		this.setMaximumSize(new Dimension(MAX_WIDH, MAX_HEIGHT));
		this.setMinimumSize(new Dimension(MAX_WIDH, MAX_HEIGHT));
		
		this.setBackground(DaneGlobalne.kolorTlaGk);
		this.getContentPane().setBackground(DaneGlobalne.kolorTlaGk);

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		 // Runs after the frame is disposed and gives up the instance lock; it relies on lock and
		 // lock_stream having been set by isFirstGKInstance.
		 addWindowListener(new WindowAdapter() {
             @Override
             public void windowClosed(WindowEvent e) {
                 try {
					lock.release();
					lock_stream.close();
				} catch(IOException e1) {
					e1.printStackTrace();
				}
             }
         });
		apl = new AppletGrubegoKlienta() {
			private static final long serialVersionUID = -927833318632602041L;
			// The applet reports the window bounds less 8 pixels wide and 28 high, whatever its
			// real component size; e.g. bounds of 1920x1040 give 1912x1012.
			@Override
			public int getHeight() {
				return MAX_HEIGHT - 28;
			}

			@Override
			public int getWidth() {
				return MAX_WIDH-8;
			}
			// The code base is a local file URL built from CODE_BASE; if the URL cannot be formed,
			// the error is logged and null is returned.
			@Override
			public URL getCodeBase() {
				try {
					return new URL("file:///" + CODE_BASE);
				} catch(Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad(
							"nie mog\u00c4\u2122 ustali\u00c4\u2021 \u0139\u203acie\u0139\u013dki po\u0139\u201ao\u0139\u013denia appletu", 0,
							e);
					return null;
				}
			}
		};
		apl.init();
		apl.start();
		getContentPane().add(apl, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				MainClass.this.dispose();
				System.exit(0);
			}
		});
		this.setResizable(false);
		app = this;
	}

	// żeby nie można było uruchomić więcej niż 1 instancji aplikacji
	private static boolean isFirstGKInstance() {
		// check if we can lock the lock file
		try {
			File lock_file = new File(DaneGlobalne.BASE_DIR + ".sodir"+ ".app_lock");
			lock_stream = new FileOutputStream(lock_file);
			// tryLock returns null when another process holds the lock, which gives false; an
			// IOException while opening the file also counts as not being the first instance.
			lock = lock_stream.getChannel().tryLock();
			return lock != null;
		} catch(IOException e) {
			// probably file is locked by another program
			return false;
		}

	}

	public static void main(String[] args) {
		try {
			// Only exactly one argument changes the base directory. A value not ending in a
			// backslash gets the platform separator appended, e.g. D:/dane becomes D:/dane\ on
			// Windows.
			if(args != null && args.length == 1) {
				// katalog bazowy
				DaneGlobalne.BASE_DIR = args[0];
				if(!DaneGlobalne.BASE_DIR.endsWith("\\")) {
					DaneGlobalne.BASE_DIR += System.getProperty("file.separator");
				}
			}

			if(!isFirstGKInstance()) {
				DaneGlobalne.dajKomDlg()
						.pokaz(Bledy.instance.aplikacjaSodirUruchomiona(), KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad(
						Bledy.instance.aplikacjaSodirUruchomiona(), 0, null);
				System.exit(0);
				return;
			}

			MainClass main = new MainClass("SODiR Offline");
			// EXIT_ON_CLOSE replaces the DISPOSE_ON_CLOSE set in the constructor.
			main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			main.pack();
			main.setVisible(true);
		} catch(Exception e) {
			e.printStackTrace();
			// gdy juz bedzie wywolany wyjatek - zwolnienie mechanizmu zablokowania
			try {
				lock.release();
				lock_stream.close();
			} catch(IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
