package pl.com.galmelix.szafir.ui.assistant.signature;

import javax.swing.JPanel;

/**
 * The signing assistant's data page. Only its texts are used so far (the task manager's warning
 * title), read from its resource bundle.
 */
public class SignatureDataPanel extends JPanel {
}
