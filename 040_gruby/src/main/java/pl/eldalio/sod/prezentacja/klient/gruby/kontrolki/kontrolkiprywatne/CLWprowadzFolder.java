/*
 * Shows a modal dialog asking for the name of a folder under the printouts directory, which is
 * shown as a label to the left of the text field. The field's document rejects any insertion that
 * contains a disallowed character. The static dajFolder constructs the dialog, waits while
 * setVisible blocks, and returns the typed text if OK was pressed.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLWprowadzFolder extends JDialog {
    
    public static final int SZEROKOSC = 400;
    public static final int WYSOKOSC = 150;
    
    private boolean ok = false;
    
    private PdButton jbOK = new PdButton("OK");
    private PdButton jbAnuluj = new PdButton("Anuluj");
    private JLabel jlOpis = new JLabel("Proszę podać nazwę katalogu, w którym zostaną utworzone wydruki");
    /**
     * Shows the base printouts path with a trailing slash, so the user types only the subfolder
     * name.
     */
    private JLabel jlKatalog = new JLabel(PomocnikWniosku.dajKatalogWydruki().getPath() + "/");
    
    private PdTextField txKatalog = new PdTextField() {        
        protected Document createDefaultModel() {
            return new PlainDocument() {
                
                // Each character is checked in upper case. Backslash and hyphen are accepted, and
                // otherwise only 0-9 and A-Z, so lower-case letters pass. The original, not
                // upper-cased, string is what gets inserted. A single bad character rejects the
                // whole insertion: pasting "ab c" adds nothing because the space is below '0'.
                // Characters such as '_', ':' and non-ASCII letters are rejected.
                public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
                    if (str == null)
                        return;
                    
                    for (int i = 0; i < str.length(); i++) {
                        char c = Character.toUpperCase(str.charAt(i));
                        if (c == '\\' || c == '-')
                            continue;
                        else if (c < '0')
                            return;
                        else if (c > 'Z')
                            return;
                        else if (c > '9' && c < 'A')
                            return;
                    }
                    
                    super.insertString(offs, str, atrybuty);
                }
            };
        }
    };
    
    private CLWprowadzFolder(Frame owner) {
        super(owner);
        setTitle("Wydruk");
        setBackground(DaneGlobalne.kolorKlienta);
        getContentPane().setLayout(null);
        
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension ekran = t.getScreenSize();
        // Centres the dialog on the screen: on a 1920x1080 screen, (1920-400)/2 = 760 and
        // (1080-150)/2 = 465.
        setLocation((ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
        setResizable(false);
        // The window close box does nothing, so only OK or Anuluj can end the modal wait.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(SZEROKOSC, WYSOKOSC);
        
        jbOK.setBounds(90, 90, 100, 25);
        jbAnuluj.setBounds(210, 90, 100, 25);
        jlOpis.setBounds(10, 10, 390, 20);
        jlKatalog.setBounds(10, 50, 190, 20);
        txKatalog.setBounds(200, 50, 190, 20);
        
        getContentPane().add(jbOK);
        getContentPane().add(jbAnuluj);
        getContentPane().add(jlOpis);
        getContentPane().add(jlKatalog);
        getContentPane().add(txKatalog);
        
        jbOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok = true;
                dispose();
            }
        });
        
        jbAnuluj.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok = false;
                dispose();
            }
        });
            
        // setModal must precede setVisible so that the constructor blocks here until a button
        // calls dispose.
        setModal(true);
        setVisible(true);
    }
    
    /**
     * Returns the typed name, which may be empty, when OK was pressed, or null after Anuluj.
     */
    public static String dajFolder() {
        CLWprowadzFolder wf = new CLWprowadzFolder(DaneGlobalne.ramkaAppleta);
        if (wf.ok)
            return wf.txKatalog.getText();

        return null;
    }
}
