/*
 * Shows a fixed-size modal message dialog, centred on the screen, with a text label and an OK
 * button. Its size and layout depend on whether the current look and feel is Metal. The
 * constructor itself displays the dialog and returns only after OK disposes it. pokazKomunikat
 * wraps that construction in a privileged action and logs any failure instead of throwing it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class Komunikat extends JDialog 
{   

    public static final int SZEROKOSC = 400; 
    public static final int WYSOKOSC = 130;  
    public static final int METAL_SZEROKOSC = 400; 
    public static final int METAL_WYSOKOSC = 180;  

    private JButton btOK = new JButton("OK");
    private JLabel jlEtykieta = new JLabel("");


    public Komunikat(final Frame owner, final String napis)
    {
        super(owner);
        int szerokosc = SZEROKOSC; 
        int wysokosc = WYSOKOSC;
        int poprawka = 0;

        // The look and feel is detected by comparing display names against a fresh
        // MetalLookAndFeel instance.
        boolean czyMetalLookAndFeel = (new MetalLookAndFeel()).getName().
            equals(UIManager.getLookAndFeel().getName());

        setBackground(new Color(204, 204, 204));
        setTitle("Komunikat");

        // With no layout manager, the components appear only where setBounds places them.
        getContentPane().setLayout(null);

        if (czyMetalLookAndFeel) 
        {
            szerokosc = METAL_SZEROKOSC; 
            wysokosc = METAL_WYSOKOSC;
        }

        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension ekran = t.getScreenSize();
        setSize(szerokosc, wysokosc);
        // Centring example: on a 1920x1080 screen, a 400x180 dialog is placed at (760, 450).
        setLocation((ekran.width - szerokosc) / 2, (ekran.height - wysokosc)/ 2);
        setResizable(false);
        // okno nie pozwala użytkownikowi zamknąć się, aż nie naciśnie "Ok"
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        if (czyMetalLookAndFeel)
        {
            jlEtykieta.setBounds(10, 10, 370, 100);
            // Example: (400 - 100) / 2 - 0 gives x = 150. poprawka is always 0 here.
            btOK.setBounds(((szerokosc - 100) / 2) - poprawka, 105, 100, 20);
        }
        else
        {
            // The negative y lifts the label so that the button fits at y = 55 in the shorter
            // 130-pixel dialog.
            jlEtykieta.setBounds(10, -10, 370, 70);
            btOK.setBounds(((szerokosc - 100) / 2) - poprawka,  55, 100, 20);
        }

        jlEtykieta.setText(napis);
        getContentPane().add(jlEtykieta);

        getContentPane().add(btOK);

        btOK.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });

        // Modality is set before setVisible, so the constructor blocks until the OK listener
        // disposes the dialog.
        setModal(true);
        setVisible(true);
    }

    public static void pokazKomunikat(Applet ref, final String tresc)
    {
        try
        {
            AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    // The dialog is built, shown and closed inside this call.
                    new Komunikat(Ustawienia.findParentFrame(ref), tresc);
                    return null;
                }
            });
        }
        catch (Exception e)
        {            
            // Failures are logged with code 0 and never reach the caller.
            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas pokazywania komunikatu", 0, e);
        }
    }

}
