/*
 * Answers password requests from a PasswordContainer by marking either the primary or the
 * alternative password as valid for a key. The choice depends on the static table from getStrings,
 * on the useDefault flag set by the one-argument constructor, and on whether the requested
 * certificate matches the one stored through setCertInfo. The static table is shared, and
 * RequestGenerator replaces it after signing.
 */
package pl.com.galmelix.signing.request;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CertPasswordHandler
    implements IPasswordHandler
{

    /**
     * One password serves both roles, and useDefault makes getPassword skip the certificate
     * comparison.
     */
    public CertPasswordHandler(char password[])
    {
        this.password = null;
        altPassword = null;
        useDefault = false;
        certInfo = null;
        altCertInfo = null;
        this.password = password;
        altPassword = password;
        useDefault = true;
    }

    /**
     * useDefault stays false, so getPassword compares certificates to pick between the two
     * passwords.
     */
    public CertPasswordHandler(char password[], char altPassword[])
    {
        this.password = null;
        this.altPassword = null;
        useDefault = false;
        certInfo = null;
        altCertInfo = null;
        this.password = password;
        this.altPassword = altPassword;
    }

    @Override
    public void setMaxPasswordCount(int count)
    {
    }

    @Override
    public void getPassword(TokenDescription tokenDescription, PasswordContainer container, boolean fromCard)
            throws PasswordException
    {
    }

    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer container, boolean fromFile)
            throws PasswordException
    {
        // With a table present, a request from a file fails with code 3001; otherwise the primary
        // password is used when useDefault is set or the certificate bytes equal certInfo's, and
        // the alternative one otherwise. With no table, fromFile alone decides, and a file request
        // sets the primary and then also the alternative password.
        String[] markers = getStrings();
        boolean matched = fromFile;
        if(markers != null)
        {
            if(fromFile)
                throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
            if(useDefault)
            {
                container.setPasswordValidity(keyCertInfo, password, 1);
                return;
            }
            // certInfo must have been set through setCertInfo before this point, or getCert is
            // called on null.
            matched = ByteUtils.areEqual(certInfo.getCert(), keyCertInfo.getCert());
        }
        if(matched)
        {
            container.setPasswordValidity(keyCertInfo, password, 1);
            if(markers != null)
                return;
        }
        container.setPasswordValidity(keyCertInfo, altPassword, 1);
    }

    public void setCertInfo(KeyCertInfo certInfo)
    {
        this.certInfo = certInfo;
    }

    public void setAltCertInfo(KeyCertInfo certInfo)
    {
        altCertInfo = certInfo;
    }

    private char password[];
    private char altPassword[];
    private boolean useDefault;
    KeyCertInfo certInfo;
    KeyCertInfo altCertInfo;
    private static final String messageKey;
    private static String strings[];
    public static String[] getStrings() {  return strings; }
    public static void setStrings(String[] str){  strings = str; }

    // Decodes an encoded string by XOR with the key and a repeating mask.
    private static String decode(String encoded)
    {
        // The key is fixed at 65, so every char is XORed with 65 ^ mask, the mask cycling over
        // seven values by position.
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 7)
            {
                case 0: mask = 45; break;
                case 1: mask = 63; break;
                case 2: mask = 8; break;
                case 3: mask = 18; break;
                case 4: mask = 102; break;
                case 5: mask = 36; break;
                default: mask = 103; break;
            }
            chars[i] = (char) (chars[i] ^ (65 ^ mask));
        }
        return new String(chars).intern();
    }

    static
    {
        setStrings(new String[4]);
        messageKey = decode("");
    }
}
