package pl.com.galmelix.crypto.library;

import java.util.GregorianCalendar;
import java.util.logging.Level;

import javax.swing.JDialog;

import pl.com.galmelix.config.pin.PinAttemptSettings;
import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.ParentDialogProvider;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenPasswordDialog;
import pl.com.galmelix.digitalsignature.gui.dialogs.PinDialog;
import pl.com.galmelix.logging.AppLogger;
import pl.com.galmelix.logging.LogEvent;

public class DialogPasswordHandler implements IPasswordHandler{
    private int maxPasswordCount = 0;
    private JDialog dialog = null;
    private static final String[] messageKeys;

    // Decodes the message keys from two packed literals made of length-prefixed, XOR-masked chunks
    static {
        String[] keys = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int seed = 74;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second packed literal under another seed
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            seed = 116;
            secondPart = true;
        }
        messageKeys = keys;
    }

    @Override
    public void setMaxPasswordCount(int maxPasswordCount) {
        this.maxPasswordCount = maxPasswordCount;
    }
    
    public JDialog getDialog(){
        return this.dialog;
    }
    
    public void setDialog(JDialog par){
        this.dialog = par;
    }
    
    public synchronized void getPassword(KeyCertInfo kci, PasswordContainer container, boolean skip) throws PasswordException {
                
        if(this.dialog == null){
            this.dialog = (JDialog) ParentDialogProvider.getParentDialog();
        }
        PinDialog dialog__0=new PinDialog(this.dialog, true,MessageManagerLib.getMessage(messageKeys[1]), MessageManagerLib.getMessage(messageKeys[2]), MessageManagerLib.getMessage(messageKeys[0]),kci, skip, ClientIdConfig.isReady());
        if(PinAttemptSettings.isAttemptLimitEnabled()&&maxPasswordCount!=0)dialog__0.setMaxPasswordCount(maxPasswordCount);
        if(skip){
            AppLogger.log(Level.INFO, LogEvent.DISPLAY_PIN_WINDOW);
        }else{
            AppLogger.log(Level.INFO, LogEvent.DISPLAY_PIN_WINDOW);
        }
        dialog__0.setVisible(true);
        if(dialog__0.getPassword()!=null){
            if(dialog__0.isSavePasswordSelected()){
                switch(dialog__0.getValidityMode()){
                    case 0:{
                        java.util.GregorianCalendar calendar__0 = new java.util.GregorianCalendar();
                        calendar__0.add(java.util.GregorianCalendar.MINUTE, dialog__0.getValidityValue());
                        container.setPasswordValidity(kci,dialog__0.getPassword(),calendar__0.getTime());
                    }break;
                    case 1:{
                        container.setPasswordValidity(kci,dialog__0.getPassword(),dialog__0.getValidityValue());
                    } break;
                    case 2:{
                        java.util.GregorianCalendar calendar__1 = new java.util.GregorianCalendar();
                        calendar__1.add(java.util.GregorianCalendar.YEAR, 10);
                        container.setPasswordValidity(kci,dialog__0.getPassword(),calendar__1.getTime());
                    }
                    break;
                    default:{
                        container.setPasswordValidity(kci,dialog__0.getPassword(),1);
                    } break;
                }
            }else{
                container.setPasswordValidity(kci,dialog__0.getPassword(),1);
                if(SecurityChecks.isPasswordCachingAllowed()){
                    container.setPasswordValidity(kci,dialog__0.getPassword(),3);
                }
            }
        }else{
            throw new PasswordException(MessageManager.getMessage(messageKeys[3]),3003);
        }
    }

    public synchronized void getPassword(TokenDescription td, PasswordContainer container, boolean skip) throws PasswordException {
        if(this.dialog==null){
            new javax.swing.JDialog();
        }
        TokenPasswordDialog tpd = new TokenPasswordDialog(null,td,skip);
        tpd.setVisible(true);
        if(tpd.getPassword()!=null){
            container.setPasswordValidity(td, tpd.getPassword(), 1);
        }else{
            throw new PasswordException(null, -1);
        }
    }
}
