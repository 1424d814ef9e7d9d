package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/**
 * Wyświetla okno dialogowe z pytaniem o potwierdzenie operacji lub udzielenie
 * odpowiedzi <i>TAK</i> i <i>NIE</i>.
 * @see BaseDialog
 */
public class ConfirmDialog extends BaseDialog {

    private static final long serialVersionUID = -2726687971337618983L;

    // Deklaracje statycznych cech klasy
    /**
     * Tablica tekstów okna odszyfrowywana przy ładowaniu klasy.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[13];
        int count = decodeBlock("", (char) 6, 23, decoded, 0);
        decodeBlock("", (char) 18, 31, decoded, count);
        messages = decoded;
    }

    /**
     * True oznacza, że użytkownik zatwierdził formularz. False oznacza
     * odrzucenie przez użytkownika.
     */
    private boolean confirmed = false;
    /**
     * Przycisk podstawowy potwierdzenia czynności.
     */
    private JButton primaryButton;
    /**
     * Przycisk dodatkowy potwierdzenia czynności.
     */
    private JButton secondaryButton;
    /**
     * Panel przycisków.
     */
    private JPanel buttonPanel;
    /**
     * Label z treścią pytania.
     */
    private JLabel messageLabel;

    /**
     * Odszyfrowuje blok tekstów. Pierwszy tekst ma podaną długość, długość
     * każdego kolejnego poprzedza go w bloku jako pojedynczy znak.
     * @return indeks pierwszego wolnego miejsca w tablicy docelowej.
     */
    private static int decodeBlock(String block, char firstLength, int key,
            String[] target, int index) {
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, position + length)
                    .toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= block.length()) {
                return index;
            }
            length = block.charAt(position);
            position++;
        }
    }

    /**
     * Zwraca maskę dla znaku na podanej pozycji tekstu.
     */
    private static int maskAt(int position) {
        switch (position % 7) {
            case 0:
                return 114;
            case 1:
                return 123;
            case 2:
                return 16;
            case 3:
                return 86;
            case 4:
                return 116;
            case 5:
                return 85;
            default:
                return 72;
        }
    }

    /**
     * Konstruktor.
     * @param parent obiekt-rodzic dla okna.
     * @param modal czy okno jest modalne.
     * @param title tytuł okna dialogowego.
     * @param message treść zasadniczego komunikatu.
     * @param primaryButtonText tekst na przycisku podstawowym wyboru czynności.
     * @param secondaryButtonText tekst na przycisku dodatkowym wyboru czynności.
     */
    public ConfirmDialog(JFrame parent, boolean modal,
            String title, String message,
            String primaryButtonText, String secondaryButtonText) {
        this(parent, modal, title, message, primaryButtonText,
                secondaryButtonText, false);
    }

    /**
     * Konstruktor.
     * @param parent obiekt-rodzic dla okna.
     * @param modal czy okno jest modalne.
     * @param title tytuł okna dialogowego.
     * @param message treść zasadniczego komunikatu.
     * @param primaryButtonText tekst na przycisku podstawowym wyboru czynności.
     * @param secondaryButtonText tekst na przycisku dodatkowym wyboru czynności.
     */
    public ConfirmDialog(JDialog parent, boolean modal,
            String title, String message,
            String primaryButtonText, String secondaryButtonText) {
        this(parent, modal, title, message, primaryButtonText,
                secondaryButtonText, false);
    }

    /**
     * Konstruktor obsługuje wszystkie parametry.
     * @param parent obiekt-rodzic dla okna.
     * @param modal czy okno jest modalne.
     * @param title tytuł okna dialogowego.
     * @param message treść zasadniczego komunikatu.
     * @param primaryButtonText tekst na przycisku podstawowym wyboru czynności;
     * {@code null} ukrywa oba przyciski.
     * @param secondaryButtonText tekst na przycisku dodatkowym wyboru czynności;
     * {@code null} ukrywa przycisk dodatkowy.
     * @param hideTextInBrackets wybiera alternatywny wariant tekstu
     * otaczającego komunikat.
     */
    public ConfirmDialog(JFrame parent, boolean modal,
            String title, String message,
            String primaryButtonText, String secondaryButtonText,
            boolean hideTextInBrackets) {
        super(parent, modal);

        buildLayout();
        bindEscapeKey();
        centerOn(parent);
        setTitle(title);

        // Ustawiamy tekst pytania
        if (!hideTextInBrackets) {
            messageLabel.setText(messages[9] +
                    message +
                    messages[12]);
        } else {
            messageLabel.setText(messages[5] +
                    message +
                    messages[1]);
        }

        // Sprawdzamy tekst podstawowego przycisku
        if (primaryButtonText == null) {
            // Ukrywamy przycisk
            primaryButton.setVisible(false);
            // Ukrywamy przycisk
            secondaryButton.setVisible(false);
            // Ustawiamy wysokość okna
            setSize(getWidth(),
                    (messageLabel.getHeight() + 48));
            // Kończymy metodę
            return;
        }
        // Sprawdzamy tekst zapasowego przycisku
        if (secondaryButtonText == null) {
            // Ustawiamy tekst podstawowego przycisku
            primaryButton.setText(primaryButtonText);
            // Ukrywamy przycisk
            secondaryButton.setVisible(false);
            // Ustawiamy przycisk domyślny
            getRootPane().setDefaultButton(primaryButton);
            // Kończymy metodę
            return;
        }
        // Ustawiamy tekst podstawowego przycisku
        primaryButton.setText(primaryButtonText);
        // Ustawiamy tekst zapasowego przycisku
        secondaryButton.setText(secondaryButtonText);
        // Ustawiamy przycisk domyślny
        getRootPane().setDefaultButton(primaryButton);
    }

    /**
     * Konstruktor obsługuje wszystkie parametry.
     * @param parent obiekt-rodzic dla okna.
     * @param modal czy okno jest modalne.
     * @param title tytuł okna dialogowego.
     * @param message treść zasadniczego komunikatu.
     * @param primaryButtonText tekst na przycisku podstawowym wyboru czynności;
     * {@code null} ukrywa oba przyciski.
     * @param secondaryButtonText tekst na przycisku dodatkowym wyboru czynności;
     * {@code null} ukrywa przycisk dodatkowy.
     * @param hideTextInBrackets wybiera alternatywny wariant tekstu
     * otaczającego komunikat.
     */
    public ConfirmDialog(JDialog parent, boolean modal,
            String title, String message,
            String primaryButtonText, String secondaryButtonText,
            boolean hideTextInBrackets) {
        super(parent, modal);

        buildLayout();
        bindEscapeKey();
        centerOn(parent);
        setTitle(title);

        // Ustawiamy tekst pytania
        if (!hideTextInBrackets) {
            messageLabel.setText(messages[6] +
                    message +
                    messages[11]);
        } else {
            messageLabel.setText(messages[2] +
                    message +
                    messages[8]);
        }

        // Sprawdzamy tekst podstawowego przycisku
        if (primaryButtonText == null) {
            // Ukrywamy przycisk
            primaryButton.setVisible(false);
            // Ukrywamy przycisk
            secondaryButton.setVisible(false);
            // Ustawiamy wysokość okna
            setSize(getWidth(),
                    (messageLabel.getHeight() + 48));
            // Kończymy metodę
            return;
        }
        // Sprawdzamy tekst zapasowego przycisku
        if (secondaryButtonText == null) {
            // Ustawiamy tekst podstawowego przycisku
            primaryButton.setText(primaryButtonText);
            // Ukrywamy przycisk
            secondaryButton.setVisible(false);
            // Ustawiamy przycisk domyślny
            getRootPane().setDefaultButton(primaryButton);
            // Kończymy metodę
            return;
        }
        // Ustawiamy tekst podstawowego przycisku
        primaryButton.setText(primaryButtonText);
        // Ustawiamy tekst zapasowego przycisku
        secondaryButton.setText(secondaryButtonText);
        // Ustawiamy przycisk domyślny
        getRootPane().setDefaultButton(primaryButton);
    }

    /**
     * Buduje układ okna.
     */
    private void buildLayout() {
        // Inicjalizacja komponentów
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        primaryButton = new JButton();
        secondaryButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("");
        setResizable(false);

        messageLabel.setFont(new Font(messages[3], Font.PLAIN, 11));
        // Centrujemy tekst etykiety
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(messages[10]);

        primaryButton.setFont(new Font(messages[7], Font.PLAIN, 11));
        primaryButton.setText(MessageManager.
                getMessage(messages[4]));
        primaryButton.setPreferredSize(new Dimension(75, 23));
        primaryButton.addActionListener(new MessageCloseListener(this));
        buttonPanel.add(primaryButton);

        secondaryButton.setFont(new Font(messages[7], Font.PLAIN, 11));
        secondaryButton.setText(MessageManager.
                getMessage(messages[0]));
        secondaryButton.setPreferredSize(new Dimension(75, 23));
        secondaryButton.addActionListener(new MessageActionListener(this));
        buttonPanel.add(secondaryButton);

        // Tworzymy grupowanie panelu
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(
                layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, messageLabel,
                GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE).add(GroupLayout.LEADING, buttonPanel,
                GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(messageLabel,
                GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE).addPreferredGap(
                LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Pakujemy formatkę
        pack();
    }

    /**
     * Reaguje na kliknięcie przycisku dodatkowego. Powoduje odrzucenie
     * konfirmacji zdarzenia.
     * @param evt parametry zdarzenia.
     */
    private void onRejectClicked(ActionEvent evt) {
        // Ustawiamy potwierdzenie
        confirmed = false;
        // Kończymy pracę formularza
        dispose();
    }

    /**
     * Reaguje na kliknięcie przycisku podstawowego w oknie dialogowym.
     * @param evt parametry zdarzenia.
     */
    private void onAcceptClicked(ActionEvent evt) {
        // Ustawiamy potwierdzenie
        confirmed = true;
        // Kończymy pracę formularza
        dispose();
    }

    /**
     * Zwraca true, jeżeli użytkownik w formularzu zatwierdził operację.
     * @return true jeżeli użytkownik w formularzu zatwierdził operację.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Przekazuje kliknięcie przycisku podstawowego do okna.
     */
    public static void notifyAcceptClicked(ConfirmDialog dialog, ActionEvent evt) {
        dialog.onAcceptClicked(evt);
    }

    /**
     * Przekazuje kliknięcie przycisku dodatkowego do okna.
     */
    public static void notifyRejectClicked(ConfirmDialog dialog, ActionEvent evt) {
        dialog.onRejectClicked(evt);
    }
}
