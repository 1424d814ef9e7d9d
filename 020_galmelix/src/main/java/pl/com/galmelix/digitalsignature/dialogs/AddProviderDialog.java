package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.CustomProvider;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderRegistry;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;

public class AddProviderDialog
  extends BaseDialog
{
  private ProviderSettings settings;
  private JTextField filePathField; private JTextField providerNameField; private String providerName; private JButton browseButton; private JButton okButton; private JButton cancelButton; private JLabel linkLabel;
  private static final String[] STRINGS;
  
  public AddProviderDialog(JDialog parent, boolean modal, ProviderSettings settings)
  {
    super(parent, modal);
    
    setResizable(false);
    setDefaultCloseOperation(2);
    this.settings = settings;
    updateTitle(settings);
    
    JPanel nameContainer = new JPanel();
    ((FlowLayout)nameContainer.getLayout()).setAlignment(0);
    JPanel fileContainer = new JPanel();
    ((FlowLayout)fileContainer.getLayout()).setAlignment(0);
    JPanel hintContainer = new JPanel();
    ((FlowLayout)hintContainer.getLayout()).setAlignment(0);
    JPanel buttonsContainer = new JPanel();
    
    GroupLayout layout = new GroupLayout(getContentPane());
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(buttonsContainer, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(fileContainer, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(hintContainer, GroupLayout.Alignment.LEADING, -1, -1, 32767).addComponent(nameContainer, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addContainerGap(5, 32767)));
    
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(nameContainer, -2, 44, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(hintContainer, -2, 44, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fileContainer, -2, 44, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(buttonsContainer, -2, 44, -2).addContainerGap(5, 32767)));
    
    okButton = new JButton(MessageManager.getMessage(STRINGS[1]));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { AddProviderDialog.this.ok(e); }
    });
    buttonsContainer.add(okButton);
    
    cancelButton = new JButton(MessageManager.getMessage(STRINGS[4]));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { AddProviderDialog.this.cancel(e); }
    });
    buttonsContainer.add(cancelButton);
    
    hintContainer.add(new JLabel(MessageManager.getMessage(STRINGS[5])));
    linkLabel = new JLabel(MessageManager.getMessage(STRINGS[7]));
    linkLabel.setForeground(Color.BLUE.darker());
    linkLabel.setCursor(new Cursor(12));
    linkLabel.addMouseListener(new LinkMouseListener(this));
    hintContainer.add(linkLabel);
    
    nameContainer.add(new JLabel(MessageManager.getMessage(STRINGS[2])));
    providerNameField = new JTextField();
    nameContainer.add(providerNameField);
    providerNameField.setColumns(60);
    
    filePathField = new JTextField();
    filePathField.setHorizontalAlignment(2);
    fileContainer.add(filePathField);
    filePathField.setColumns(70);
    
    browseButton = new JButton(MessageManager.getMessage(STRINGS[3]));
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { AddProviderDialog.this.browse(e); }
    });
    fileContainer.add(browseButton);
    
    getContentPane().setLayout(layout);
    getRootPane().setDefaultButton(okButton);
    pack();
    bindEscapeKey();
    centerOn(parent);
    providerNameField.setText(STRINGS[9]);
  }
  
  private void cancel(ActionEvent e) {
    dispose();
  }
  
  private void ok(ActionEvent e) {
    if (providerNameField.getText().trim().length() < 1)
      providerNameField.setText(STRINGS[11]);
    if ((filePathField.getText() != null) && (!filePathField.getText().isEmpty()) && (providerNameField.getText() != null) && (!providerNameField.getText().isEmpty()))
    {
      Settings settings = Settings.getInstance();
      List providers = null;
      if (settings != null) {
        try {
          File providerFile = new File(filePathField.getText());
          HardwareProvider provider = new HardwareProvider(STRINGS[10], providerFile.toURI());
          
          CustomProvider customProvider = new CustomProvider(providerNameField.getText(), providerFile.toURL());
          if (ProviderRegistry.register(customProvider)) {
            ProviderManager.addExtraProvider(provider);
            providers = ProviderRegistry.listProviders(customProvider);
          }
        }
        catch (MalformedURLException localMalformedURLException) {
          localMalformedURLException.printStackTrace();
        }
        
        if ((getParent().getClass().equals(ProviderListDialog.class)) && (providers != null)) {
          ((ProviderListDialog)getParent()).setProviders(providers);
        }
      }
    }
    dispose();
  }
  
  private void browse(ActionEvent event)
  {
    SwingUtilities.invokeLater(new BrowseRunnable(this, this));
  }
  
  private void updateTitle(ProviderSettings settings) {
    if (settings.getType() == 1) {
      setTitle(MessageManager.getMessage(STRINGS[6]));
    } else {
      if (settings.getType() == 2) {
        setTitle(MessageManager.getMessage(STRINGS[8]));
        return;
      }
      setTitle(MessageManager.getMessage(STRINGS[12]));
    }
  }
  
  private String extractFileName(String path) {
    String[] parts = path.split(Pattern.quote(System.getProperty(STRINGS[13])));
    return parts[(parts.length - 1)].split(STRINGS[0])[0];
  }
  
  // Accessors used by the link listener and the browse task of this dialog.
  static String getProviderName(AddProviderDialog dialog) {
    return dialog.providerName;
  }
  
  static void setProviderName(AddProviderDialog dialog, String providerName) {
    dialog.providerName = providerName;
  }
  
  static JTextField getFilePathField(AddProviderDialog dialog) {
    return dialog.filePathField;
  }
  
  static JTextField getProviderNameField(AddProviderDialog dialog) {
    return dialog.providerNameField;
  }
  
  static String getFileName(AddProviderDialog dialog, String path) {
    return dialog.extractFileName(path);
  }
  
  // Decodes the message keys: length-prefixed chunks, each XOR-ed with a key and a 7-entry table.
  static {
    String[] strings = new String[14];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0002';
    int pos = -1;
    int key = 4;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 58; break;
        case 1: 
          mask = 52; break;
        case 2: 
          mask = 11; break;
        case 3: 
          mask = 92; break;
        case 4: 
          mask = 109; break;
        case 5: 
          mask = 98; break;
        default: 
          mask = 6;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u001b';
      pos = -1;
      key = 103;
      lastBlock = true;
    }
    STRINGS = strings;
  }
}
