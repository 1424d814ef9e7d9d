package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Okno pytajace o uzytkownika i haslo serwera proxy (po odpowiedzi HTTP 407). Otwiera sie od
 * razu i nie blokuje watku wolajacego, ktory sprawdza isEnd() az uzytkownik wybierze OK albo
 * Anuluj.
 */
public class ProxyUserAndPasswordDialog extends JDialog {

	private final JTextField uzytkownik = new JTextField(20);
	private final JPasswordField haslo = new JPasswordField(20);
	private volatile boolean koniec = false;
	private volatile boolean anuluj = false;

	public ProxyUserAndPasswordDialog(String proxy) {
		// Non-modal, so setVisible in the constructor returns at once and the calling thread polls
		// isEnd().
		super(DaneGlobalne.ramkaAppleta, "Autentykacja proxy", false);
		JPanel pola = new JPanel(new GridLayout(2, 2, 5, 5));
		pola.add(new JLabel("Użytkownik:"));
		pola.add(uzytkownik);
		pola.add(new JLabel("Hasło:"));
		pola.add(haslo);
		PdButton ok = new PdButton("OK");
		PdButton btAnuluj = new PdButton("Anuluj");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zakoncz(false);
			}
		});
		btAnuluj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zakoncz(true);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				zakoncz(true);
			}
		});
		JPanel przyciski = new JPanel(new FlowLayout());
		przyciski.add(ok);
		przyciski.add(btAnuluj);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel("Serwer proxy " + proxy + " wymaga podania użytkownika i hasła"), BorderLayout.NORTH);
		getContentPane().add(pola, BorderLayout.CENTER);
		getContentPane().add(przyciski, BorderLayout.SOUTH);
		// Closing by the window frame goes through the listener above and counts as Anuluj.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void zakoncz(boolean czyAnuluj) {
		// anuluj is written before koniec; both are volatile, so a thread that sees koniec true
		// also sees the matching anuluj.
		anuluj = czyAnuluj;
		koniec = true;
		dispose();
	}

	public boolean isEnd() {
		return koniec;
	}

	public boolean isAnuluj() {
		return anuluj;
	}

	public String getUser() {
		return uzytkownik.getText();
	}

	public String getPassword() {
		// Builds a new String from the password characters on each call.
		return new String(haslo.getPassword());
	}
}
