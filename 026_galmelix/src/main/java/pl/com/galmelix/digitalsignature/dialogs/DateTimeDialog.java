package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.StandardResourceManager;
import pl.com.galmelix.util.StringUtil;

/**
 * Wyświetla okno dialogowe pozwalające wyłącznie na wybór daty,
 * wyłącznie wybór czasu, albo datę i czas zależnie od wybranego
 * trybu działania okna.
 * <p>
 * Istotne informacje:
 * </p><ul>
 * <li>Aby ustawić datę wyświetlaną w oknie, należy skorzystać z metody
 * {@code setDate()}</li>
 * <li>Aby uzyskać datę wybraną w oknie, należy skorzystać z metody
 * {@code getDate()}</li>
 * </ul>
 * @see BaseDialog
 */
public class DateTimeDialog extends BaseDialog {

    // Deklaracje stałych
    /**
     * Edytowana będzie wyłącznie data. Powoduje dostosowanie
     * odpowiedniego interfejsu graficznego.
     */
    public final static int MODE_DATE = 0X01;
    /**
     * Edytowana będzie wyłącznie czas. Powoduje dostosowanie
     * odpowiedniego interfejsu graficznego.
     */
    public final static int MODE_TIME = 0X02;
    /**
     * Edytowana będzie data i czas. Powoduje dostosowanie
     * odpowiedniego interfejsu graficznego.
     */
    public final static int MODE_DATE_TIME = 0X00;
    // Koniec deklaracji stałych
    private static final long serialVersionUID = -5946972288425098838L;
    // Deklaracje statycznych cech klasy
    /**
     * Nazwy miesięcy wyświetlane w polu edycyjnym miesiąca.
     */
    private static final String[] MONTHS;
    /**
     * Tablica tekstów okna odszyfrowywana przy ładowaniu klasy.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[13];
        int count = decodeBlock("", (char) 3, 23, decoded, 0);
        decodeBlock("", '\r', 52, decoded, count);
        messages = decoded;
        MONTHS = StandardResourceManager.getMonths();
    }
    // Koniec deklaracji statycznych cech klasy
    // Deklaracje pól klasy
    /**
     * Przechowuje tryb wyświetlenia. Może przyjmować następujące
     * wartości:
     * <ul>
     * <li>{@link #MODE_DATE_TIME} - wyświetlona będzie możliwość ustawiania
     * daty i godziny.</li>
     * <li>{@link #MODE_DATE} - wyświetlona będzie możliwość ustawienia
     * wyłącznie daty.</li>
     * <li>{@link #MODE_TIME} - wyświetlona będzie możliwość ustawienia
     * czasu.</li>
     * </ul>
     */
    private int mode = MODE_DATE_TIME;
    /**
     * Przechowuje datę wybraną przez użytkownika w oknie. Dzięki tej zmiennej
     * jest możliwe przekazanie daty wybranej przez użytkownika do obiektu
     * okna rodzica.
     */
    private Date selectedDate = null;
    /**
     * Pole edycyjne liczby dni.
     */
    private JSpinner daySpinner;
    /**
     * Pole edycyjne liczby miesięcy.
     */
    private JSpinner monthSpinner;
    /**
     * Pole edycyjne liczby roku.
     */
    private JSpinner yearSpinner;
    /**
     * Pole edycyjne liczby godziny.
     */
    private JSpinner hourSpinner;
    /**
     * Pole edycyjne liczby minut.
     */
    private JSpinner minuteSpinner;
    /**
     * Pole edycyjne liczby sekund.
     */
    private JSpinner secondSpinner;
    /**
     * Przycisk OK. Zatwierdza okno daty.
     */
    private JButton okButton;
    // Koniec deklaracji pól klasy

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
                return 29;
            case 1:
                return 31;
            case 2:
                return 91;
            case 3:
                return 64;
            case 4:
                return 51;
            case 5:
                return 66;
            default:
                return 27;
        }
    }

    /**
     * Domyślny konstruktor.
     */
    public DateTimeDialog(JDialog parent, boolean modal, int mode) {
        this(parent, modal, mode, null);
    }

    /**
     * Konstruktor obsługuje wszystkie parametry.
     */
    public DateTimeDialog(JDialog parent, boolean modal, int mode, Date date) {
        super(parent, modal);
        this.mode = mode;

        bindEscapeKey();
        centerOn(parent);
        buildLayout();

        // Ustawiamy przekazaną datę
        setDate(date);

        // Ustawiamy przycisk domyślny
        getRootPane().setDefaultButton(okButton);
        // Ustawiamy fokus na przycisku OK
        okButton.requestFocus();
    }

    /**
     * Buduje układ okna.
     */
    private void buildLayout() {
        // Ustawiamy układ okna
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        switch (mode) {
            case MODE_DATE:
                setTitle(MessageManager.
                        getMessage(messages[7]));
                setSize(256, 130);
                break;
            case MODE_TIME:
                setTitle(MessageManager.
                        getMessage(messages[12]));
                setSize(200, 130);
                break;
            case MODE_DATE_TIME:
                setTitle(MessageManager.
                        getMessage(messages[11]));
                setSize(420, 130);
                break;
        }

        setResizable(false);

        // Tworzymy panel wyboru czasu i przycisków
        JPanel southPanel = new JPanel(new GridLayout(2, 1));

        // Dodajemy panele do okna
        getContentPane().add(new JPanel(),
                messages[1]);
        getContentPane().add(new JPanel(),
                messages[9]);
        getContentPane().add(southPanel,
                messages[5]);
        getContentPane().add(new JPanel(),
                messages[6]);
        getContentPane().add(new JPanel(),
                messages[3]);

        // Tworzenie okna edycji daty i czasu
        Dimension preferredNumberSpinnerSize = new Dimension(36, 20);
        JPanel timePickerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        timePickerPanel.setBorder(BorderFactory.createTitledBorder(""));

        // Czy tworzyć okno rozwijania daty
        if (mode == MODE_DATE_TIME ||
                mode == MODE_DATE) {
            // Tworzymy edytor dnia 1-31
            daySpinner = new JSpinner();
            daySpinner.setPreferredSize(preferredNumberSpinnerSize);

            // Dodajemy spinery do edytora
            timePickerPanel.add(daySpinner);

            // Tworzymy edytor miesiąca 1-12
            monthSpinner = new JSpinner();

            // Ustawiamy wielkość spinera miesiąca
            monthSpinner.setPreferredSize(new Dimension(90, 20));

            // Ustawiamy listener zmian miesiąca
            monthSpinner.addChangeListener(new PanelChangeListener(this));

            // Dodajemy spinery do edytora
            timePickerPanel.add(monthSpinner);

            // Tworzymy edytor roku 1900-2100
            yearSpinner = new JSpinner();

            // Ustawiamy wielkość spinera roku
            yearSpinner.setPreferredSize(new Dimension(52, 20));

            // Ustawiamy listener zmian roku
            yearSpinner.addChangeListener(new SettingsChangeListener(this));

            // Dodajemy spinery do edytora
            timePickerPanel.add(yearSpinner);
        }

        // Etykieta między datą a czasem
        if (mode == MODE_DATE_TIME) {
            timePickerPanel.add(new JLabel(messages[8]));
        }

        // Czy tworzyć okno rozwijania czasu
        if (mode == MODE_DATE_TIME ||
                mode == MODE_TIME) {
            // Tworzymy edytor godziny 0-23
            hourSpinner = new JSpinner();
            hourSpinner.setPreferredSize(preferredNumberSpinnerSize);

            // Dodajemy spinery do edytora
            timePickerPanel.add(hourSpinner);

            // Dodajemy etykietę separatora
            timePickerPanel.add(new JLabel(messages[0]));

            // Tworzymy edytor minut 0-59
            minuteSpinner = new JSpinner();
            minuteSpinner.setPreferredSize(preferredNumberSpinnerSize);

            // Dodajemy spinery do edytora
            timePickerPanel.add(minuteSpinner);

            // Dodajemy etykietę separatora
            timePickerPanel.add(new JLabel(messages[2]));

            // Tworzymy edytor sekund 0-59
            secondSpinner = new JSpinner();
            secondSpinner.setPreferredSize(preferredNumberSpinnerSize);

            // Dodajemy spinery do edytora
            timePickerPanel.add(secondSpinner);
        }

        // Dodajemy okno edycji
        southPanel.add(timePickerPanel);

        // Tworzenie panelu przycisku OK
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        JPanel okCancelPanel = new JPanel(new FlowLayout());

        // Tworzymy przycisk OK
        okButton = new JButton(MessageManager.
                getMessage(messages[10]));
        okButton.setPreferredSize(new Dimension(75, 23));
        okButton.addActionListener(new SettingsActionListener(this));
        okCancelPanel.add(okButton);

        // Dodajemy panel z przyciskami
        buttonsPanel.add(okCancelPanel,
                messages[4]);

        // Dodajemy panel przycisków
        southPanel.add(buttonsPanel);
    }

    /**
     * Ustawia datę w oknie dialogowym. Datę wybraną przez użytkownika można
     * później pobrać za pomocą {@link #getDate()}.
     * @param date obiekt przechowujący datę i czas.
     */
    public void setDate(Date date) {
        // Obiekt dla daty
        GregorianCalendar calendar = new GregorianCalendar();
        // Czy ustawić datę w spinerach
        if (date != null) {
            calendar.setTime(date);
        }

        // Czy ustawiamy datę
        if (mode == MODE_DATE_TIME ||
                mode == MODE_DATE) {
            // Ustawiamy wartości w edytorze dnia
            daySpinner.setModel(new SpinnerNumberModel(
                    calendar.get(Calendar.DAY_OF_MONTH), 1,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 1));

            // Ustawiamy wartości w edytorze miesiąca
            // Tworzymy model spinera listy miesięcy
            SpinnerListModel spinnerListModel = new SpinnerListModel(MONTHS);
            spinnerListModel.setValue(MONTHS[calendar.get(Calendar.MONTH)]);
            // Dołączamy model miesiące
            monthSpinner.setModel(spinnerListModel);

            // Ustawiamy wartości w edytorze roku
            yearSpinner.setModel(new SpinnerNumberModel(
                    calendar.get(Calendar.YEAR),
                    1900, 2100, 1));

            // Znajdujemy pole edycyjne roku
            DefaultFormatter formatter = new DefaultFormatter();
            JFormattedTextField textField = ((JSpinner.DefaultEditor)
                    yearSpinner.getEditor()).getTextField();
            // Ustawiamy fabrykę formatera
            textField.setFormatterFactory(new DefaultFormatterFactory(
                    formatter,
                    formatter,
                    formatter));
        }

        // Czy ustawiamy czas
        if (mode == MODE_DATE_TIME ||
                mode == MODE_TIME) {
            // Ustawiamy wartości w edytorze godziny
            hourSpinner.setModel(new SpinnerNumberModel(calendar.
                    get(Calendar.HOUR_OF_DAY), 0, 23, 1));

            // Ustawiamy wartości w edytorze minut
            minuteSpinner.setModel(new SpinnerNumberModel(
                    calendar.get(Calendar.MINUTE), 0, 59, 1));

            // Ustawiamy wartości w edytorze sekund
            secondSpinner.setModel(new SpinnerNumberModel(
                    calendar.get(Calendar.SECOND), 0, 59, 1));
        }
    }

    /**
     * Zwraca datę wybraną przez użytkownika w oknie dialogowym.
     * @return obiekt przechowujący datę i czas.
     */
    public Date getDate() {
        return selectedDate;
    }

    /**
     * Reaguje na zmianę miesiąca i/lub roku w spinerze. Powoduje ustawienie
     * zakresu od 1 do ostatniego dnia miesiąca w polu edycyjnym dnia.
     * @param evt zdarzenie wywołane przez spiner.
     */
    private void onMonthOrYearChanged(ChangeEvent evt) {
        String day = (String) monthSpinner.getValue();

        // Wyszukujemy indeks miesiąca w tablicy miesięcy
        int month = StringUtil.search(MONTHS, day);

        // Tworzymy obiekt dla daty
        GregorianCalendar calendar = new GregorianCalendar();
        // Pierwszy dzień, aby zmiana miesiąca nie przeniosła daty dalej
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Ustawiamy wybrany miesiąc
        calendar.set(Calendar.MONTH, month);
        // Ustawiamy rok z spinera
        calendar.set(Calendar.YEAR,
                (Integer) yearSpinner.getValue());

        // Znajdujemy zakres dni w miesiącu
        int actualMaximumDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        SpinnerNumberModel model = (SpinnerNumberModel) daySpinner.getModel();
        // Ustawiamy nowy zakres
        model.setMaximum(new Integer(actualMaximumDay));

        // Porównujemy aktualną zawartość spinera daty
        if ((Integer) daySpinner.getValue() > actualMaximumDay) {
            model.setValue(new Integer(actualMaximumDay));
        }

        // Ustawiamy nowy model dla spinera
        daySpinner.setModel(model);
    }

    /**
     * Reaguje na kliknięcie przycisku OK. Metoda składa dane wpisane przez
     * użytkownika w polach edycyjnych w datę, którą można pobrać za pomocą
     * metody {@link #getDate()}, i zamyka okno.
     * @param evt zdarzenie wywoływane przez przycisk OK.
     */
    private void onOkClicked(ActionEvent evt) {
        // Obiekt kalendarza
        GregorianCalendar dateTime = new GregorianCalendar();
        /* Jeżeli tryb edycji obejmuje datę, składamy dane z rozwijanej listy */
        switch (mode) {
            case MODE_DATE_TIME:
            case MODE_DATE:
                dateTime.set(Calendar.DAY_OF_MONTH,
                        (Integer) daySpinner.getValue());
                // Ustawiamy miesiąc z indeksu spinera
                dateTime.set(Calendar.MONTH,
                        StringUtil.search(MONTHS, (String) monthSpinner.getValue()));
                // Ustawiamy rok z auto boxing
                dateTime.set(Calendar.YEAR,
                        (Integer) yearSpinner.getValue());
                break;
            default:
                dateTime.set(Calendar.DAY_OF_MONTH, 1);
                // Ustawiamy miesiąc o indeksie 1
                dateTime.set(Calendar.MONTH, 1);
                // Ustawiamy rok 1
                dateTime.set(Calendar.YEAR, 1);
                break;
        }
        /* Jeżeli tryb edycji obejmuje czas, składamy dane z rozwijanej listy */
        switch (mode) {
            case MODE_DATE_TIME:
            case MODE_TIME:
                dateTime.set(Calendar.HOUR_OF_DAY,
                        (Integer) hourSpinner.getValue());
                dateTime.set(Calendar.MINUTE,
                        (Integer) minuteSpinner.getValue());
                dateTime.set(Calendar.SECOND,
                        (Integer) secondSpinner.getValue());
                break;
            default:
                dateTime.set(Calendar.HOUR_OF_DAY, 0);
                dateTime.set(Calendar.MINUTE, 0);
                dateTime.set(Calendar.SECOND, 0);
                break;
        }
        dateTime.set(Calendar.MILLISECOND, 0);

        // Składamy datę i czas
        selectedDate = dateTime.getTime();

        dispose();
    }

    /**
     * Przekazuje zdarzenie zmiany miesiąca lub roku do okna.
     */
    public static void notifyMonthOrYearChanged(DateTimeDialog dialog, ChangeEvent evt) {
        dialog.onMonthOrYearChanged(evt);
    }

    /**
     * Przekazuje zdarzenie kliknięcia przycisku OK do okna.
     */
    public static void notifyOkClicked(DateTimeDialog dialog, ActionEvent evt) {
        dialog.onOkClicked(evt);
    }
}
