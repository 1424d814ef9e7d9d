/*
 * Answers password requests from preset passwords instead of asking a user. The one-password
 * constructor hands that password to every request; the two-password constructor supplies a
 * password only when the requested certificate's bytes equal those of the primary or secondary
 * cert, so setPrimaryCert or setSecondaryCert must be called first. A true flag b makes either
 * getPassword throw PasswordException code 3001 with a message fetched by a key from messageKeys.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class InvisiblePasswordHandler implements IPasswordHandler {

	private char[] password = null;
	private char[] secondPassword = null;
	private boolean singlePassword=false;
	/**
	 * Both certs stay null until their setters run; with the two-password constructor, a null cert
	 * means the matching password is never supplied.
	 */
	KeyCertInfo primaryCert=null;
	KeyCertInfo secondaryCert=null;
	private static final String[] messageKeys;
    static{
        String[] decoded=new String[2];
        int count=0;
        // packed entries; the first has a fixed length, every later one is prefixed by its length
        String packed="";
        int length=28;
        int xorKey=66;
        int pos=-1;
        for(;;){
            pos++;
            char[] chars=packed.substring(pos, pos+length).toCharArray();
            int i=0;
            do{
                chars[i]=(char)(chars[i]^(xorKey^((i%7)==0?85:(i%7)==1?41:(i%7)==2?8:(i%7)==3?11:(i%7)==4?58:(i%7)==5?85:10)));
                i++;
            }while(i<chars.length);
            decoded[count++]=new String(chars).intern();
            pos+=length;
            if(pos<packed.length()){
                length=packed.charAt(pos);
                continue;
            }
            break;
        }
        messageKeys=decoded;
    }
	public InvisiblePasswordHandler(char[] password) {
		this.password=password;
		// Both fields hold the same array, and singlePassword makes getPassword skip the cert
		// comparison.
		this.secondPassword=password;
		this.singlePassword=true;
	}
	public InvisiblePasswordHandler(char[] password, char[] secondPassword) {
		this.password=password;
		this.secondPassword=secondPassword;
	}
	@Override
	public void setMaxPasswordCount(int count) {
		// the limit is not used by this handler
	}
	@Override
	public void getPassword(
			KeyCertInfo info,
			PasswordContainer container,
			boolean b) throws PasswordException {
		if (b)
			throw new PasswordException(MessageManager.getMessage(messageKeys[1]), 3001);
		if(singlePassword){
			container.setPasswordValidity(info, password,1);
			return;
		}
		if(primaryCert!=null){
			if(ByteUtils.areEqual(primaryCert.getCert(), info.getCert()))
				container.setPasswordValidity(info, password,1);
		}
		// The two checks are independent, so if both certs match the request, setPasswordValidity
		// is called twice, with the second password last.
		if(secondaryCert==null)
			return;
		if(ByteUtils.areEqual(secondaryCert.getCert(), info.getCert()))
			container.setPasswordValidity(info, secondPassword,1);
		return;
		
	}
	public void setPrimaryCert(KeyCertInfo cert){
		primaryCert=cert;
	}
	public void setSecondaryCert(KeyCertInfo cert){
		secondaryCert=cert;
	}
	/**
	 * Token requests always get the first password, whether or not singlePassword is set.
	 */
	@Override
	public void getPassword(TokenDescription certInfo,
			PasswordContainer container,
			boolean b) throws PasswordException {
		if (b)
			throw new PasswordException(MessageManager.getMessage(messageKeys[0]), 3001);
		container.setPasswordValidity(certInfo, password,1);
		
	}

}
