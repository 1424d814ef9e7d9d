package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CAPIProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.crypto.provider.hardware.LibraryHardwareProviderI;
import pl.com.galmelix.crypto.provider.hardware.ProviderVariantD;
import pl.com.galmelix.crypto.provider.hardware.SlotHardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CertificateQualifier;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.jss.CertificateKeyProvider;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderManager {
    
    public PasswordContainer getPasswordContainer() {
		return passwordContainer;
	}

	public void setPasswordContainer(PasswordContainer passwordContainer) {
		this.passwordContainer = passwordContainer;
	}

	private PasswordContainer passwordContainer;
	
	private static final String[] lookupStrings;
	   static {
	      // builds the lookup table from two encoded blocks of length-prefixed chunks
	      String[] strings = new String[28];
	      int strings_i = 0;
	      String string = "";
	      int length = "".length();
	      char ch = '\u0004';
	      int i1 = -1;
	      int key = 18;
	      boolean secondBlock = false;
	      while (true) {
	         i1++;
	         String token = string.substring(i1, i1 + ch);
	         char[] chars = token.toCharArray();
	         int k = 0;
	         do {
	            int mask;
	            switch (k % 7) {
	               case 0:
	                  mask = 9;
	                  break;
	               case 1:
	                  mask = 104;
	                  break;
	               case 2:
	                  mask = 17;
	                  break;
	               case 3:
	                  mask = 104;
	                  break;
	               case 4:
	                  mask = 3;
	                  break;
	               case 5:
	                  mask = 85;
	                  break;
	               default:
	                  mask = 54;
	                  break;
	            }
	            chars[k] = (char) (chars[k] ^ (key ^ mask));
	            k++;
	         } while (k < chars.length);
	         strings[strings_i++] = new String(chars).intern();
	         if ((i1 += ch) < length) {
	            ch = string.charAt(i1);
	            continue;
	         }
	         if (secondBlock) {
	            break;
	         }
	         string = "";
	         length = "".length();
	         ch = '\n';
	         i1 = -1;
	         key = 51;
	         secondBlock = true;
	      }
	      lookupStrings = strings;
	      instance = null;
	   }
		
		
	public synchronized List<CryptoProvider> getProviders(){
		return providers;
	}
	
	public KeyCertInfo[] getKeyCertInfos(CertificateQualifier cq, IPasswordHandler p_password) throws ProviderException, InvalidBERException, IOException
    {
            List foundCerts = new ArrayList();
            Iterator itrProv = this.providers.iterator();
            while (itrProv.hasNext()){
            	CryptoProvider provider = (CryptoProvider)itrProv.next();
            	FileTypeHelper.FileType tFile = FileTypeHelper.getFromFileNameExtension(provider.getLibraryName());
            	// hardware libraries are only loaded when their file type fits the running system
            	boolean isSupported = !provider.isHardware() || (OSHelper.getOS() == null)
            			|| FileTypeHelper.FileType.NON_DETERMINED.equals(tFile)
            			|| (OSHelper.isWindows() && FileTypeHelper.FileType.DLL.equals(tFile))
            			|| (OSHelper.isUnix() && FileTypeHelper.FileType.SO.equals(tFile))
            			|| (OSHelper.isMac() && FileTypeHelper.FileType.DYLIB.equals(tFile));
            	if (!isSupported){
            		System.out.println(lookupStrings[4] + Thread.currentThread().toString() + lookupStrings[6] + new Date().toString() + " " + provider.getLibraryName() + lookupStrings[3]);
            		continue;
            	}
            	try{
            		List keyCertList;
            		if (provider instanceof SlotHardwareProvider){
            			// Store the password
            			PasswordContainer pCont = new PasswordContainer(p_password);
            			SlotHardwareProvider sProvider = (SlotHardwareProvider)provider;
            			sProvider.setPasswordContainer(pCont);
            			keyCertList = sProvider.getKeyCertList();
            		}else{
            			provider.open();
            			keyCertList = provider.getKeyCertList();
            		}
            		Iterator itr = keyCertList.iterator();
            		while (itr.hasNext()){
            			KeyCertInfo kcInfo = (KeyCertInfo)itr.next();
            			System.out.println(new Date().toString() + " " + provider.getLibraryName() + lookupStrings[14] + kcInfo.getBasicIssuer() + lookupStrings[26] + kcInfo.getSerial());
            			try
            			{
            				boolean isLocked = kcInfo.isLocked();
            				if (isLocked && (p12Passwords != null)){
            					try {
            						URI outFile = new URI(kcInfo.getSlotName());
            						PublicProvider publicProvider = new PublicProvider();
            						SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.SHA1;
            						byte[] digestValue = publicProvider.hashFile(new File (outFile), algorithm);
            						String base64Digest = publicProvider.binToB64(digestValue);
            						char[] password = p12Passwords.get(base64Digest);
            						if (password != null){
            							kcInfo.unLock(password);
            						}
            					} catch (Exception e) {
            						e.printStackTrace();
            					}
            				}
            				isLocked = kcInfo.isLocked();
            				if (isLocked){
            					kcInfo.SetIQualifyingCertificate(cq);
            					kcInfo.setQualified(null);
            				}else if ((kcInfo.getCertOrigin() != null) && (kcInfo.getCertOrigin().equalsIgnoreCase(lookupStrings[23]))){
            					if (!foundCerts.contains(kcInfo)){
            						kcInfo.setQualified(new Boolean(cq.isQualifyingCertificicate(kcInfo)));
            					}
            				}else{
            					kcInfo.setQualified(new Boolean(cq.isQualifyingCertificicate(kcInfo)));
            				}
            			}
            			catch (NoSuchFieldException e)
            			{
            				kcInfo.SetIQualifyingCertificate(cq);
            				kcInfo.setQualified(null);
            				e.printStackTrace();
            			}
            			if ((kcInfo.getCertOrigin() == null) || !kcInfo.getCertOrigin().equalsIgnoreCase(lookupStrings[7]) || !foundCerts.contains(kcInfo)){
            				foundCerts.add(kcInfo);
            			}
            		}
            	}catch(ProviderException ecie){
            		long errorCode = ecie.getErrorCode();
            		if ((errorCode != 224L) && (errorCode != 225L)){
            			ecie.printStackTrace();
            		}
            		System.out.println(lookupStrings[9] + Thread.currentThread().toString() + lookupStrings[19] + new Date().toString() + " " + provider.getLibraryName() + lookupStrings[10] + ecie.getMessage());
            	}catch(IOException e){
            		System.out.println(lookupStrings[4] + Thread.currentThread().toString() + lookupStrings[6] + new Date().toString() + " " + provider.getLibraryName()+ lookupStrings[22] +e.getMessage());
            	}
            }
            KeyCertInfo retCerts[] = new KeyCertInfo[foundCerts.size()];
            retCerts = (KeyCertInfo[])foundCerts.toArray(retCerts);
            return retCerts;
    }
	private ProviderManager(){
			this.providers.clear();
	}
	
	public static synchronized void addExtraProvider(HardwareProvider tProvider)
	{
	  ProviderManager pm = getInstance();
	  CryptoProvider cryptoProvider = createProvider(tProvider);
	    if (cryptoProvider != null){
	    	pm.providers.add(cryptoProvider);
	    }
	}
	
	public static synchronized boolean deleteProvider(HardwareProvider tProvider)
	{
	  ProviderManager pm = getInstance();
	  boolean foundProv = false;
	  List providers = pm.getProviders();
	  CryptoProvider cryptoProvider = createProvider(tProvider);
	  if (cryptoProvider == null)
		  return false;
	  int p = 0;
	  while (!foundProv && (p < providers.size())){
		  boolean isCriptoProv = ((CryptoProvider)providers.get(p)).getClass().equals(cryptoProvider.getClass());
		  if (isCriptoProv){
			  if (cryptoProvider.getClass().equals(HardwareProvider2.class)){
				  if (((HardwareProvider2)providers.get(p)).libraryPath.equals(((HardwareProvider2)cryptoProvider).libraryPath)){
					  providers.remove(p);
					  foundProv = true;
				  }
			  }else if (cryptoProvider.getClass().equals(LibraryHardwareProviderI.class)){
				  if (((LibraryHardwareProviderI)providers.get(p)).libraryPath.equals(((LibraryHardwareProviderI)cryptoProvider).libraryPath)){
					  providers.remove(p);
					  foundProv = true;
				  }
			  }
		  }
		  p++;
	  }
	  return foundProv;
	}
	
	private static CryptoProvider createProvider(HardwareProvider tProvider){
	    CryptoProvider cryptoProvider = null;
	    if (HardwareProvider2.getProviderName().equals(tProvider.getName())){
	      cryptoProvider = new HardwareProvider2(tProvider.getLibrary().getScheme() != null ? new File(tProvider.getLibrary()).getPath() : new File(tProvider.getLibrary()).getPath());
	    }else if (LibraryHardwareProviderI.getProviderName().equals(tProvider.getName())){
	      cryptoProvider = new LibraryHardwareProviderI(tProvider.getLibrary().getScheme() != null ? new File(tProvider.getLibrary()).getPath() : new File(tProvider.getLibrary()).getPath());
	    }else {
	      System.out.println(lookupStrings[25]+ tProvider.getName());
	    }
		return cryptoProvider;
	}
	 
	private static ProviderManager loadProviders(ProviderManager pm, ProvidersDescription profile)
	{
			ProviderSettings.ensureSettingsFile();
			List providers = new ArrayList();
			try
			{
				HardwareProvider[] arr1 = profile.getHardwareProviders();
				int len1 = arr1.length;
				for (int i1 = 0; i1 < len1; i1++)
				{
					HardwareProvider tProvider = arr1[i1];
					if (HardwareProvider2.getProviderName().equals(tProvider.getName()))
					{
						if (tProvider.getLibrary().getScheme() != null)
						{
							providers.add(new HardwareProvider2(new File(tProvider.getLibrary()).getPath()));
						}else 
						{
							providers.add(new HardwareProvider2(new File(tProvider.getLibrary().getRawPath()).getPath()));
						}
					}
					else if (LibraryHardwareProviderI.getProviderName().equals(tProvider.getName()))
					{
						if (tProvider.getLibrary().getScheme() != null)
						{
							providers.add(new LibraryHardwareProviderI(new File(tProvider.getLibrary()).getPath()));
						}else 
						{
							providers.add(new LibraryHardwareProviderI(new File(tProvider.getLibrary().getRawPath()).getPath()));
						}
					}
					else if (SlotHardwareProvider.getProviderName().equals(tProvider.getName()))
					{
						if (tProvider.getLibrary().getScheme() != null)
						{
							providers.add(new SlotHardwareProvider(new File(tProvider.getLibrary()).getPath(), tProvider.getSlot()));
						}else 
						{
							providers.add(new SlotHardwareProvider(new File(tProvider.getLibrary().getRawPath()).getPath(), tProvider.getSlot()));
						}
					}
					else if (ProviderVariantD.getProviderName().equals(tProvider.getName()))
					{
						if (tProvider.getLibrary().getScheme() != null)
						{
							providers.add(new ProviderVariantD(new File(tProvider.getLibrary()).getPath()));
						}else 
						{
							providers.add(new ProviderVariantD(new File(tProvider.getLibrary().getRawPath()).getPath()));
						}
					}
					else
					{
						System.out.println(lookupStrings[8]+ tProvider.getName());
					}
				}
				pm.p12Passwords = profile.getP12Passwords();
				SoftwareProvider[] arr2 = profile.getSoftwareProviders();
				int len2 = arr2.length;
				for (int i2 = 0; i2 < len2; i2++)
				{
        	  		SoftwareProvider tProvider = arr2[i2];
        	  		if (CertificateKeyProvider.getProviderName().equals(tProvider.getName()))
        	  		{
        	  			CertificateKeyProvider cProvider = new CertificateKeyProvider();
        	  			cProvider.setKeyFiles(tProvider.getKeyFiles());
        	  			cProvider.setKeyBuffers(tProvider.getKeyBuffers());
        	  			providers.add(cProvider);
        	  		}
        	  		else if (CAPIProvider.getName().equals(tProvider.getName()))
        	  		{
        	  			providers.add(new CAPIProvider());
        	  		}
        	  		else
        	  		{
        	  			System.out.println(lookupStrings[25]+ tProvider.getName());
        	  		}
        	  	}
			}
			catch (Throwable t)
			{
			  t.printStackTrace();
			}
			List additionalProviders = new ArrayList();
        	  try
        	  {
        		  List libList = ProviderSettings.loadProviders();
        		  if (libList != null){
        			  Iterator itrLibs = libList.iterator();
        			  while (itrLibs.hasNext()){
        				  LibraryEntry libEntry = (LibraryEntry)itrLibs.next();
        				  CryptoProvider cp = createProvider(new HardwareProvider(lookupStrings[24], libEntry.getLocation().toURI()));
        				  if (cp != null){
        					  additionalProviders.add(cp);
        				  }
        			  }
        		  }
        	  }
        	  catch (Exception e)
        	  {
        	    e.printStackTrace();
        	    additionalProviders = new ArrayList();
        	    ProviderSettings.writeDefaultFile();
        	  }
          
		pm.providers.clear();
		pm.providers.addAll(providers);
		pm.providers.addAll(additionalProviders);
		return pm;
		
		}
	
	public static synchronized ProviderManager getInstance(ProvidersDescription profile)
      throws ProviderException{
		if (instance != null){
			return instance;
		}
		instance = new ProviderManager();
		return loadProviders(instance, profile);
	}
		
	public static synchronized ProviderManager getInstance(){
		if (instance == null){
			instance = new ProviderManager();
		} 
		return instance;	
	}

	public static synchronized ProviderManager getClearInstance(CryptoProvider tProvider)
    		throws ProviderException{
		instance = new ProviderManager();
    	instance.providers.add(tProvider);
    	return instance;	
	}
	
	public static synchronized void restoreInstance(ProviderManager fromWhere){
		instance = fromWhere;
	}
	
	public synchronized void reopen(){    	
		for (Iterator i = this.providers.iterator(); i.hasNext();){    		
		CryptoProvider p = (CryptoProvider)i.next();
		try{	    			
			p.close();
			p.open();
			System.out.println(new Date().toString() + " " + p.getLibraryName() + lookupStrings[27]+ p.getClass().getName() + lookupStrings[20]);
		}catch(Exception e){
			// a provider that cannot be reopened is skipped
		}
		}
	}
	
	public synchronized void stopCrypto() throws ProviderException{
		for (Iterator i = this.providers.iterator(); i.hasNext();){    		
		CryptoProvider p = (CryptoProvider)i.next();
		try{	    			
			p.close();
		}catch(Exception e){
			// closing errors are ignored, the provider is reported as stopped anyway
		}
		System.out.println(new Date().toString() + " " + p.getLibraryName() + lookupStrings[13]+ p.getClass().getName() + lookupStrings[2]);
		}    	
			instance = null;
	}

	public synchronized boolean isCardInReader() throws ProviderException{
		System.out.println(new Date().toString() + lookupStrings[1]);
		for (Iterator i = this.providers.iterator(); i.hasNext();){
			CryptoProvider p = (CryptoProvider)i.next();
		try{
			boolean hardware = p.isHardware();
			if (hardware){
				hardware =   p.isCardInReader();
				if (hardware == true){
					System.out.println(new Date().toString() + lookupStrings[18]);
					return true;
				}
			}
		}catch(Exception e){
			System.out.println(new Date().toString() + lookupStrings[21] + e.getMessage());
			}
		}
		System.out.println(new Date().toString() + lookupStrings[16]);
	return false;
	}

	public synchronized byte[] checkDevices(){
	XmlWriter log = new XmlWriter("", lookupStrings[12]);
	log.appendRaw(StringUtil.replace(lookupStrings[15], lookupStrings[17], lookupStrings[0]), true);
	log.startElement(lookupStrings[11], true);
    Iterator itrProv = this.providers.iterator();
    while (itrProv.hasNext()){
    	CryptoProvider provider = (CryptoProvider)itrProv.next();
    	if (provider.isHardware()){
    		log.appendXml(provider.checkDevice().toXml("", lookupStrings[0]));
    	}
    }
    log.endElement(lookupStrings[5]);
    
    return log.getOutput();
    }

    List<CryptoProvider> providers = new ArrayList<CryptoProvider>();
    private static ProviderManager instance;
    Map<String, char[]> p12Passwords = null;
}
