/*
 * Implements the CryptoProvider contract over Windows certificate stores through JNA.
 * getKeyCertList walks a system store, opens each certificate's private key through either CNG
 * (ncrypt) or legacy CryptoAPI (advapi32), and records the provider name, container, type, key
 * spec and implementation type in KeyCertInfo. signData later finds the same certificate again by
 * subject and issuer and uses those recorded values to sign, calling logIn for a PIN when needed.
 * Native library and function names, store names and messages all come from a string table built
 * once in the static initializer. Key generation, requests and decryption are refused, and the
 * other interface methods return fixed answers.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinCrypt.HCERTSTORE;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinDef.BOOLByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.cert.builder.ProtectedPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;

public class CAPIProvider implements CryptoProvider {
   /**
    * Only open clears this list; getKeyCertList builds and returns a separate list and does not
    * store into this one.
    */
   protected ArrayList<KeyCertInfo> keyCertList;
   /**
    * Each instance loads its own library handles in the constructor, and the native functions are
    * looked up by name from these handles at call time.
    */
   NativeLibrary crypt32;
   public static NativeLibrary bcrypt;
   NativeLibrary ncrypt32;
   NativeLibrary advapi32;
   private static String name;
   /**
    * Static initializers run in textual order, so the table is filled before the static block
    * below reads entry 11 into name.
    */
   private static final String[] strings = decodeStrings();

   static {
      name = strings[11];
      bcrypt = null;
   }

   public CAPIProvider() {
      this.crypt32 = NativeLibrary.getInstance(strings[40]);
      this.ncrypt32 = NativeLibrary.getInstance(strings[19]);
      this.advapi32 = NativeLibrary.getInstance(strings[34]);
      this.keyCertList = new ArrayList();
   }

   public static String getName() {
      return name;
   }

   /**
    * Builds a new array in reverse order and leaves the input unchanged, for example {1,2,3}
    * becomes {3,2,1}; an empty array gives an empty array.
    */
   public static byte[] reverseByteArray(byte[] reversed) {
      byte[] result = new byte[reversed.length];

      for(int i = 0; i < reversed.length; ++i) {
         result[i] = reversed[reversed.length - 1 - i];
      }

      return result;
   }

   @Override
   public void close() throws ProviderException {
   }

   @Override
   public void open() throws ProviderException, IOException {
      // No native resource is held between calls, so opening only resets the cached list, and
      // close has nothing to release.
      this.keyCertList.clear();
   }

   @Override
   public List<KeyCertInfo> getKeyCertList() throws ProviderException {
      List<KeyCertInfo> certList = new ArrayList();
      WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
      // The store handle stays open through the whole enumeration and is closed after the loop.
      HCERTSTORE hMyStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[16]);

      try {
         // Passing the previous context back to CertEnumCertificatesInStore is what moves the
         // enumeration forward; a null return ends the walk.
         do {
            if ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hMyStore, pCertContext)) == null) {
               break;
            }

            KeyCertInfo certInfo = new KeyCertInfo();
            // A certificate with no extensions is skipped; continue jumps to the while test, which
            // is still true because the context is non-null.
            if (pCertContext.pCertInfo.cExtension <= 0) {
               continue;
            }

            try {
               // Copies cbCertEncoded bytes of the encoded certificate out of native memory so it
               // can be parsed on the Java side.
               certInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0L, pCertContext.cbCertEncoded));
               System.out.println(strings[4] + certInfo.getExtendedSubject() + strings[52] + certInfo.getExtendedIssuer());
            } catch (Exception e) {
               e.printStackTrace();
            }

            Pointer p = Pointer.NULL;
            IntByReference ibr = new IntByReference(0);
            // Uses the usual two-call pattern with property id 2: the first call gets a null
            // buffer and returns the needed size in ibr, and the second fills a Memory block of
            // that size. A result above zero counts as success.
            Function func = this.crypt32.getFunction(strings[59]);
            Object resultObj = func.invokeLong(new Object[]{pCertContext, 2, p, ibr});
            long result = (Long)resultObj;
            if (result > 0L) {
               Memory mem = new Memory((long)ibr.getValue());
               resultObj = func.invokeLong(new Object[]{pCertContext, 2, mem, ibr});
               result = (Long)resultObj;
               // The filled buffer is read as the key-provider-info structure, and its dwKeySpec
               // decides which of the two key routes below is tried.
               CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference pKeyInfo = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(mem);
               byte impType = 0;
               if (result > 0L) {
                  PointerByReference phCryptProviderRef = new PointerByReference();

                  if (pKeyInfo.dwKeySpec == 0) {
                     // key kept by a CNG storage provider
                     Function cryptOpenKeyFunc = this.ncrypt32.getFunction(strings[57]);
                     phCryptProviderRef = new PointerByReference();
                     // The provider handle is opened by the provider name from the property, and
                     // the key is then opened by container name on that handle. The certificate is
                     // added only when both calls return a positive value.
                     resultObj = cryptOpenKeyFunc.invokeLong(new Object[]{phCryptProviderRef, pKeyInfo.pwszProvName, 0});
                     result = (Long)resultObj;
                     if (result > 0L) {
                        PointerByReference phKeyRef = new PointerByReference();
                        Function cryptGetKey = this.ncrypt32.getFunction(strings[69]);
                        resultObj = cryptGetKey.invokeLong(new Object[]{phCryptProviderRef, phKeyRef, pKeyInfo.pwszContainerName, 0, 0});
                        long keyResult = (Long)resultObj;
                        if (keyResult > 0L) {
                           certInfo.setCapiProviderName(pKeyInfo.pwszProvName);
                           certInfo.setCapiContainerName(pKeyInfo.pwszContainerName);
                           certInfo.setCapiProviderType(pKeyInfo.dwProvType);
                           certInfo.setCapiKeySpec(pKeyInfo.dwKeySpec);
                           certInfo.setPrivateProvider(this);
                           certInfo.setCertOrigin(strings[1]);

                           try {
                              // Both the issuer and the subject must give a non-null RFC1485 form;
                              // if parsing throws, the trace is printed and the certificate is
                              // left out.
                              String issuerString = certInfo.getIssuerName().getRFC1485();
                              if (issuerString != null) {
                                 issuerString = certInfo.getSubjectName().getRFC1485();
                                 if (issuerString != null) {
                                    certList.add(certInfo);
                                 }
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }

                     // This skips the CryptoAPI route below, whether or not the CNG key was
                     // opened.
                     continue;
                  }

                  // The context is acquired for the stored container, provider and type.
                  // Everything after this, including the release at the end, runs only if the
                  // acquire succeeds.
                  boolean acquireRet = RSAdvapi32.INSTANCE.CryptAcquireContextA(phCryptProviderRef, pKeyInfo.pwszContainerName, pKeyInfo.pwszProvName, pKeyInfo.dwProvType, 64);
                  if (acquireRet) {
                     IntByReference dataSizeRef = new IntByReference(0);
                     // Provider parameter 3 is fetched with a size query first and then the data.
                     // Its first byte becomes impType, and signData skips the PIN prompt when that
                     // value is 2 or 11.
                     acquireRet = RSAdvapi32.INSTANCE.CryptGetProvParam(phCryptProviderRef.getValue(), 3, (byte[])null, dataSizeRef, 0);
                     if (acquireRet) {
                        int dataSize = dataSizeRef.getValue();
                        byte[] data = new byte[dataSize];
                        acquireRet = RSAdvapi32.INSTANCE.CryptGetProvParam(phCryptProviderRef.getValue(), 3, data, dataSizeRef, 0);
                        if (acquireRet) {
                           impType = data[0];
                        }
                     }

                     Function cryptImportCertFunc = this.crypt32.getFunction(strings[41]);
                     IntByReference cryptProviderRefRef = new IntByReference(0);
                     BOOLByReference cryptImportCertFreeRef = new BOOLByReference();
                     // Passes the certificate context and the acquired provider reference, and
                     // gets back a key-spec value and a caller-free flag as out parameters.
                     resultObj = cryptImportCertFunc.invokeLong(new Object[]{pCertContext, 0, Pointer.NULL, phCryptProviderRef, cryptProviderRefRef, cryptImportCertFreeRef});
                     result = (Long)resultObj;
                     if (result > 0L) {
                        // the caller-free flag is read but not acted upon
                        if (cryptImportCertFreeRef.getValue().booleanValue()) {
                        }

                        certInfo.setCapiProviderName(pKeyInfo.pwszProvName);
                        certInfo.setCapiContainerName(pKeyInfo.pwszContainerName);
                        certInfo.setCapiProviderType(pKeyInfo.dwProvType);
                        certInfo.setCapiKeySpec(pKeyInfo.dwKeySpec);
                        certInfo.setPrivateProvider(this);
                        certInfo.setCapiImpType(impType);
                        certInfo.setCertOrigin(strings[17]);

                        try {
                           // Entries whose key spec is -1 are dropped without a message.
                           if (pKeyInfo.dwKeySpec != -1) {
                              System.out.println(strings[33] + certInfo.getExtendedSubject());
                              // A certificate is kept only if both names parse, the key is larger
                              // than 1024 bits and the algorithm name contains the table text. A
                              // 1024-bit key fails the strict check, while a 2048-bit key passes.
                              // Rejected certificates are printed with their issuer, subject, size
                              // and algorithm.
                              if (certInfo.getIssuerName().getRFC1485() != null && certInfo.getSubjectName().getRFC1485() != null && certInfo.getKeySize() > 1024 && certInfo.getKeyAlgorithm().contains(strings[47])) {
                                 certList.add(certInfo);
                              } else {
                                 System.out.println(strings[66] + certInfo.getExtendedIssuer() + strings[45] + certInfo.getExtendedSubject() + strings[46] + certInfo.getKeySize() + ' ' + certInfo.getKeyAlgorithm());
                              }
                           }
                        } catch (Exception e) {
                           // certificates whose details cannot be read are left out
                        }
                     }

                     // Releases the context acquired above once the certificate has been recorded
                     // or rejected.
                     acquireRet = RSAdvapi32.INSTANCE.CryptReleaseContext(phCryptProviderRef.getValue(), 0);
                  }
               }
            }
         } while(pCertContext != null);
      } catch (Error e) {
         System.out.println(strings[35]);
         if (!RSCrypt32.INSTANCE.CertCloseStore(hMyStore, 0)) {
            System.out.println(strings[23] + Integer.toHexString(Native.getLastError()));
         }

         e.printStackTrace();
      }

      // The store is closed on the normal exit path, and the list is returned even if it is empty.
      boolean result3 = RSCrypt32.INSTANCE.CertCloseStore(hMyStore, 0);
      return certList;
   }

   /**
    * Unlike getKeyCertList, no private key is looked up: every certificate with extensions that
    * setCert accepts is returned. An unopenable store gives an empty list after a message.
    */
   public static List<KeyCertInfo> getCertsFromStore(String storeName) {
      List<KeyCertInfo> certList = new ArrayList();
      WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
      HCERTSTORE hMyStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, storeName);
      if (hMyStore != null) {
         try {
            do {
               // The store is closed here, at the end of the enumeration, instead of after the
               // loop.
               if ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hMyStore, pCertContext)) == null) {
                  boolean closed = RSCrypt32.INSTANCE.CertCloseStore(hMyStore, 0);
                  if (!closed) {
                     System.out.println(strings[10] + Integer.toHexString(Native.getLastError()));
                  }
                  break;
               }

               KeyCertInfo certInfo = new KeyCertInfo();
               // A certificate with no extensions is not added, and parse failures are silently
               // skipped.
               if (pCertContext.pCertInfo.cExtension > 0) {
                  try {
                     certInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0L, pCertContext.cbCertEncoded));
                     certList.add(certInfo);
                  } catch (Exception e) {
                     // certificates that cannot be parsed are skipped
                  }
               }
            } while(pCertContext != null);
         } catch (Error e) {
            System.out.println(strings[13] + storeName);
            if (!RSCrypt32.INSTANCE.CertCloseStore(hMyStore, 0)) {
               System.out.println(strings[8] + Integer.toHexString(Native.getLastError()));
            }

            e.printStackTrace();
         }
      } else {
         System.out.println(strings[12]);
      }

      return certList;
   }

   /**
    * Turns a native status into the lowercase hex digits from Long.toHexString and compares them,
    * ignoring case, with eight table codes. A match returns the paired table text, and anything
    * else returns the hex itself. For example, -1 gives "ffffffffffffffff". A null argument fails
    * when it is unboxed.
    */
   public static String translateError(Long result) {
      String errorString = Long.toHexString(result);
      if (errorString.equalsIgnoreCase(strings[14])) {
         errorString = strings[39];
      } else if (errorString.equalsIgnoreCase(strings[28])) {
         errorString = strings[64];
      } else if (errorString.equalsIgnoreCase(strings[71])) {
         errorString = strings[2];
      } else if (errorString.equalsIgnoreCase(strings[36])) {
         errorString = strings[72];
      } else if (errorString.equalsIgnoreCase(strings[5])) {
         errorString = strings[48];
      } else if (errorString.equalsIgnoreCase(strings[37])) {
         errorString = strings[6];
      } else if (errorString.equalsIgnoreCase(strings[58])) {
         errorString = strings[3];
      } else if (errorString.equalsIgnoreCase(strings[54])) {
         errorString = strings[26];
      }

      return errorString;
   }

   /**
    * main passes a digest produced by hashMessage as bytesToSign. Both routes give it to the
    * native side as an already computed hash value and do not hash it again.
    */
   @Override
   public byte[] signData(byte[] bytesToSign, SupportedDigestAlgorithm toPerform, KeyCertInfo dti, PasswordContainer pc) throws ProviderException, PasswordException, CodedException {
      WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;

      try {
         PointerByReference phKeyRef = new PointerByReference();
         // If no certificate matches, the loop ends with pCertContext null, and that null is what
         // the import call below receives.
         HCERTSTORE hMyStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[30]);

         // look for the certificate with the same subject and issuer
         while ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hMyStore, pCertContext)) != null) {
            KeyCertInfo certInfo = new KeyCertInfo();
            if (pCertContext.pCertInfo.cExtension > 0) {
               try {
                  certInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0L, pCertContext.cbCertEncoded));
                  // Subject and issuer are compared case-insensitively against the entry produced
                  // by getKeyCertList.
                  if (certInfo.getExtendedSubject().equalsIgnoreCase(dti.getExtendedSubject()) && certInfo.getExtendedIssuer().equalsIgnoreCase(dti.getExtendedIssuer())) {
                     break;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         // Key spec 0 marks an entry recorded through the CNG route, so this tries ncrypt first.
         // Here a return of 0 counts as success.
         if (dti.getCapiKeySpec() == 0) {
            Function cryptOpenKeyFunc2 = this.ncrypt32.getFunction(strings[24]);
            phKeyRef = new PointerByReference();
            WString wProviderName2 = new WString(dti.getCapiProviderName());
            Object resultObj1 = cryptOpenKeyFunc2.invokeLong(new Object[]{phKeyRef, wProviderName2, 0});
            // If the provider cannot be opened, the method prints the translated status and
            // returns null instead of throwing.
            if ((Long)resultObj1 != 0L) {
               System.err.println(strings[50] + translateError((Long)resultObj1));
               return null;
            }

            PointerByReference phNcryptKeyRef = new PointerByReference();
            WString wContainerName = new WString(dti.getCapiContainerName());
            Function cryptGetKey = this.ncrypt32.getFunction(strings[7]);
            resultObj1 = cryptGetKey.invokeLong(new Object[]{phKeyRef.getValue(), phNcryptKeyRef, wContainerName, 0, 0});
            if ((Long)resultObj1 == 0L) {
               // The stored implementation type 2 or 11 skips the PIN prompt, the same rule as in
               // the CryptoAPI route.
               if (dti.getCapiImpType() != 2 && dti.getCapiImpType() != 11) {
                  this.logIn(phNcryptKeyRef, dti, pc);
               }

               Function cryptSignFunc = this.ncrypt32.getFunction(strings[60]);
               IntByReference pcbResultRef = new IntByReference();
               // First call with a null output buffer, so the signature size is returned in
               // pcbResultRef and a buffer of that size is allocated.
               resultObj1 = cryptSignFunc.invokeLong(new Object[]{phNcryptKeyRef.getValue(), Pointer.NULL, bytesToSign, bytesToSign.length, Pointer.NULL, 0, pcbResultRef, 0});
               if ((Long)resultObj1 == 0L) {
                  Memory mem = new Memory((long)pcbResultRef.getValue());
                  IntByReference pcbSignatureRef = new IntByReference();
                  // Second call fills the buffer with flag 128, and the returned bytes are cut to
                  // the length reported in pcbSignatureRef.
                  resultObj1 = cryptSignFunc.invokeLong(new Object[]{phNcryptKeyRef.getValue(), Pointer.NULL, bytesToSign, bytesToSign.length, mem, 128, pcbSignatureRef, 0});
                  if ((Long)resultObj1 == 0L) {
                     byte[] resultBytes = mem.getByteArray(0L, pcbSignatureRef.getValue());
                     return resultBytes;
                  }

                  System.err.println(strings[25] + translateError((Long)resultObj1));
               } else {
                  System.err.println(strings[62] + translateError((Long)resultObj1));
               }
            }
            // otherwise falls through to the CryptoAPI route below
         }

         // The CryptoAPI route writes the provider handle into phKeyRef, and the hash and sign
         // calls below use that handle.
         Function importCertFunc = this.crypt32.getFunction(strings[29]);
         IntByReference cryptProviderRefIBR = new IntByReference(0);
         BOOLByReference cryptRefCertBoolRef = new BOOLByReference();
         Object resultObj1 = importCertFunc.invokeLong(new Object[]{pCertContext, 0, Pointer.NULL, phKeyRef, cryptProviderRefIBR, cryptRefCertBoolRef});
         // A result of zero or less counts as failure and is reported with the thread's last
         // native error in hex.
         if ((Long)resultObj1 <= 0L) {
            throw new ProviderException(strings[44] + Integer.toHexString(Native.getLastError()));
         }

         int result = cryptRefCertBoolRef.getValue().booleanValue() ? 1 : 0;

         PointerByReference phKeyRef2 = new PointerByReference();
         Function cryptCryptAcquireCertificatePrivateKey = this.advapi32.getFunction(strings[51]);
         resultObj1 = cryptCryptAcquireCertificatePrivateKey.invokeLong(new Object[]{phKeyRef.getValue(), dti.getCapiKeySpec(), phKeyRef2});
         if ((Long)resultObj1 <= 0L) {
            throw new ProviderException(strings[63] + Integer.toHexString(Native.getLastError()));
         }

         // The digest choice selects the algorithm id passed to CryptCreateHash. SHA256, SHA384
         // and SHA512 each replace the default, and any other algorithm keeps 32772.
         WinDef.DWORD dwflags = new WinDef.DWORD(32772L);
         if (toPerform == SupportedDigestAlgorithm.SHA256) {
            dwflags = new WinDef.DWORD(32780L);
         } else if (toPerform == SupportedDigestAlgorithm.SHA384) {
            dwflags = new WinDef.DWORD(32781L);
         } else if (toPerform == SupportedDigestAlgorithm.SHA512) {
            dwflags = new WinDef.DWORD(32771L);
         }

         PointerByReference phHashRef1 = new PointerByReference();
         // When the stored provider name contains the table text, phKeyRef is replaced by a
         // context acquired on the same container with a provider named in the table and type 24.
         // A failure throws.
         boolean providerMatches = dti.getCapiProviderName().contains(strings[27]);
         if (providerMatches && !RSAdvapi32.INSTANCE.CryptAcquireContextA(phKeyRef, dti.getCapiContainerName(), strings[67], 24, 64)) {
            throw new ProviderException(strings[65] + Integer.toHexString(Native.getLastError()));
         }

         // The PIN is set on whichever handle phKeyRef now holds, so it has to come after the
         // optional reacquire above.
         int impType2 = dti.getCapiImpType();
         if (impType2 != 2 && impType2 != 11) {
            this.logIn(phKeyRef, dti, pc);
         }

         // The hash object is created on the provider handle in phKeyRef. CryptSetHashParam then
         // stores bytesToSign in it directly as the hash value.
         boolean success = RSAdvapi32.INSTANCE.CryptCreateHash(phKeyRef.getValue(), dwflags, 0, 0, phHashRef1);
         if (success) {
            int hashAsize = 2;
            WinDef.DWORD dwType = new WinDef.DWORD((long)hashAsize);
            boolean setHashParam = RSAdvapi32.INSTANCE.CryptSetHashParam(phHashRef1.getValue(), dwType, bytesToSign, 0);
            if (setHashParam) {
               IntByReference hashResultSizeRef = new IntByReference(0);
               // Uses the two-call pattern: a null buffer returns the signature length, and the
               // second call fills an array of that length.
               success = RSAdvapi32.INSTANCE.CryptSignHashA(phHashRef1.getValue(), dti.getCapiKeySpec(), (String)null, 0, (byte[])null, hashResultSizeRef);
               if (!success) {
                  throw new ProviderException(strings[31] + Integer.toHexString(Native.getLastError()));
               }

               int size = hashResultSizeRef.getValue();
               byte[] signature = new byte[size];
               success = RSAdvapi32.INSTANCE.CryptSignHashA(phHashRef1.getValue(), dti.getCapiKeySpec(), (String)null, 0, signature, hashResultSizeRef);
               if (!success) {
                  throw new ProviderException(strings[42] + Integer.toHexString(Native.getLastError()));
               }

               boolean destroyHashResult = RSAdvapi32.INSTANCE.CryptReleaseContext(phKeyRef.getValue(), 0);
               // CryptoAPI returns signatures in little-endian byte order, so the bytes are
               // reversed into the big-endian order that callers outside CryptoAPI expect.
               byte[] returnSignature = reverseByteArray(signature);
               return returnSignature;
            }

            throw new ProviderException(strings[61] + Integer.toHexString(Native.getLastError()));
         }

         throw new ProviderException(strings[55] + Integer.toHexString(Native.getLastError()));
      } catch (Error e) {
         System.out.println(strings[70] + Integer.toHexString(Native.getLastError()));
         e.printStackTrace();
         throw new ProviderException(MessageManager.getMessage(strings[38]));
      }
   }

   /**
    * Loops until the PIN is accepted or an error other than a wrong PIN occurs. The first prompt
    * passes pinOK false. After each wrong PIN the stored password is cleared and pinOK becomes
    * true for the next getPassword call.
    */
   boolean logIn(PointerByReference phProviderRef, KeyCertInfo dti, PasswordContainer pc) throws ProviderException, PasswordException {
      boolean pinOK = false;

      while(true) {
         char[] pin = pc.getPassword(dti, pinOK);
         String spin = new String(pin);
         // The legacy route sends these bytes in the platform default charset, while the CNG route
         // below passes the char array itself with its char count.
         byte[] bpin = spin.getBytes();
         int pinSize = bpin.length;
         // An empty PIN is not sent to the native side; the loop asks for the password again with
         // pinOK unchanged.
         if (pinSize > 0) {
            Memory mem = new Memory((long)pinSize);
            mem.write(0L, bpin, 0, pinSize);
            // Key spec 2 selects provider parameter 33, and any other key spec selects 32.
            int upd = dti.getCapiKeySpec() == 2 ? 33 : 32;
            if (dti.getCapiKeySpec() != 0) {
               if (RSAdvapi32.INSTANCE.CryptSetProvParam(phProviderRef.getValue(), upd, mem, 0)) {
                  return true;
               }

               int logInError = Native.getLastError();
               // -2146434965 is SCARD_W_WRONG_CHV: a wrong PIN, so ask again
               if (logInError != -2146434965) {
                  System.out.println(strings[20] + Integer.toHexString(Native.getLastError()));
                  throw new ProviderException(strings[32] + Integer.toHexString(Native.getLastError()));
               }

               pc.clearPassword(dti);
               pinOK = true;
            } else {
               Function cnfc = this.ncrypt32.getFunction(strings[0]);
               // The CNG route sets a property, named by the table, on the key handle, with the
               // PIN characters as its value. A return of 0 counts as accepted.
               Object resultObj = cnfc.invokeLong(new Object[]{phProviderRef.getValue(), new WString(strings[49]), pin, pin.length, 0});
               long result = (Long)resultObj;
               if (result == 0L) {
                  return true;
               }

               // Here a last error of 0 is also treated like a wrong PIN and leads to another
               // prompt.
               if (Native.getLastError() != -2146434965 && Native.getLastError() != 0) {
                  System.out.println(strings[21] + Integer.toHexString(Native.getLastError()));
                  throw new ProviderException(strings[56] + Integer.toHexString(Native.getLastError()));
               }

               pc.clearPassword(dti);
               pinOK = true;
            }
         }
      }
   }

   /**
    * Key generation and certificate requests are not supported by this provider, and both methods
    * throw with the same table message.
    */
   @Override
   public ProviderSettings generateKey(KeyCertInfo dti2, PasswordContainer pc) throws ProviderException, PasswordException {
      throw new ProviderException(strings[73]);
   }

   @Override
   public ProviderSettings createCertRequest(KeyCertInfo dti, PasswordContainer pc) throws ProviderException, PasswordException, CodedException {
      throw new ProviderException(strings[73]);
   }

   /**
    * Fixed answers: the provider is reported as not hardware and the card as present, without any
    * native check.
    */
   @Override
   public boolean isHardware() {
      return false;
   }

   @Override
   public boolean isCardInReader() throws ProviderException, IOException {
      return true;
   }

   @Override
   public TokenRequestBuilder checkDevice() {
      return new TokenRequestBuilder();
   }

   @Override
   public byte[] decryptKey(byte[] src, KeyCertInfo dti, PasswordContainer pc) throws ProviderException, PasswordException {
      throw new ProviderException(strings[53]);
   }

   @Override
   public String getLibraryName() {
      return strings[18];
   }

   @Override
   public boolean isCloseSessionMode() {
      return true;
   }

   @Override
   public void setCloseSessionMode(boolean saveSessions) {
   }

   /**
    * Returns true for every entry without checking for a key.
    */
   @Override
   public boolean hasPrivateKey(KeyCertInfo dti) {
      return true;
   }

   /**
    * Demonstration entry point: it hashes an empty array, lists the usable certificates and signs
    * with the first one whose issuer contains the table text. It then returns after that single
    * signature.
    */
   public static void main(String[] args) throws Exception {
      byte[] bytesToSign = new byte[0];
      PublicProvider generator = new PublicProvider();
      SupportedDigestAlgorithm ha = SupportedDigestAlgorithm.SHA512;
      byte[] hashRes = generator.hashMessage(bytesToSign, ha);
      CAPIProvider provider = new CAPIProvider();
      provider.open();
      List<KeyCertInfo> certList = provider.getKeyCertList();
      Iterator<KeyCertInfo> iterator = certList.iterator();

      while(iterator.hasNext()) {
         KeyCertInfo dti = iterator.next();
         System.out.println(strings[15] + dti.getSubjectName().getRFC1485());
         if (dti.getIssuerName().getRFC1485().contains(strings[43])) {
            System.out.println(strings[9] + dti.getCommonName() + strings[22] + dti.getExtendedIssuer());
            // The password handler is built from a table entry, so logIn gets its PIN from there
            // and does not prompt.
            byte[] signature = provider.signData(hashRes, SupportedDigestAlgorithm.SHA256, dti, new PasswordContainer(new ProtectedPasswordHandler(strings[68].toCharArray())));
            return;
         }
      }
   }

   // decodes the class's string table: length-prefixed chunks, each xor-masked
   private static String[] decodeStrings() {
      // Holds 74 entries, filled in order through count as each chunk is decoded.
      String[] result = new String[74];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = 17;
      int key = 45;
      int index = -1;
      boolean secondPart = false;

      while(true) {
         ++index;
         // A chunk starts one character after index, because the character at index holds the
         // chunk's length.
         char[] chars = data.substring(index, index + chunkLength).toCharArray();
         int j = 0;

         do {
            int mask;
            // The mask cycles through seven values by position, so j = 8 uses mask 57 (8 % 7 = 1).
            // The mask is combined with the current key before the xor.
            switch(j % 7) {
               case 0:
                  mask = 103;
                  break;
               case 1:
                  mask = 57;
                  break;
               case 2:
                  mask = 104;
                  break;
               case 3:
                  mask = 60;
                  break;
               case 4:
                  mask = 123;
                  break;
               case 5:
                  mask = 92;
                  break;
               default:
                  mask = 100;
            }

            chars[j] ^= key ^ mask;
            ++j;
         } while(j < chars.length);

         // Interning makes equal table strings share one instance.
         result[count++] = new String(chars).intern();
         index += chunkLength;
         // The character right after a chunk gives the next chunk's length, as long as data
         // remains.
         if (index < dataLength) {
            chunkLength = data.charAt(index);
         } else if (!secondPart) {
            data = "";
            dataLength = data.length();
            chunkLength = 24;
            key = 19;
            index = -1;
            secondPart = true;
         } else {
            return result;
         }
      }
   }
}
