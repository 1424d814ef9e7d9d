/*
 * Supplies a provider's public-key and utility operations: Base64 conversion between strings, byte
 * arrays, streams and files, message digests, signature checks against a certificate's public key,
 * public-key encryption of a key, and symmetric cipher setup. Certificates are turned into a
 * java.security PublicKey by toPublicKey, which verifySignature, initVerifySignature and
 * encryptKey share. Algorithm, provider and charset names are read by index from stringTable,
 * which the static initializer fills once at class load. Most failures are rethrown as
 * ProviderException carrying only the original message, but verifySignature and toPublicKey report
 * some failures by returning false or null instead.
 */
package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.common.config.Settings;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider2 {
	
	 @Override
	 public byte[] b64ToBin(String b64message) throws ProviderException {
			// The string is turned into bytes with the platform default charset before decoding,
			// so the input is expected to be plain ASCII Base64.
			return this.b64ToBin(b64message.getBytes());
	 }
	 
	 /**
	  * Decodes the whole file into memory; the two-file overload below writes the decoded bytes to
	  * disk instead.
	  */
	 public byte[] b64ToBin(File b64File) throws ProviderException {
			InputStream b64Is = null;
			try {
				b64Is = new FileInputStream(b64File);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Base64Helper.decode(b64Is,bos);
				return bos.toByteArray();
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
			finally{
				// Close errors are printed rather than thrown, so a result already returned from
				// the try is not replaced by an exception.
				try {
					if(b64Is != null)
						b64Is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
		/**
		 * FileOutputStream creates or truncates binFile before decoding starts, so a decoding
		 * failure can leave it partly written.
		 */
		public void b64ToBin(File b64File, File binFile) throws ProviderException {
			InputStream b64Is = null;
			OutputStream binOS = null;
			try {
				b64Is = new FileInputStream(b64File);
				binOS = new FileOutputStream(binFile);
				Base64Helper.decode(b64Is,binOS);
				
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
			finally{
				try {
					if(b64Is != null)
						b64Is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Each stream is closed in its own try, so a failure closing the input still lets
				// the output be closed.
				try {
					if(binOS != null)
						binOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 
	
	 public byte[] b64ToBin(byte[] data) throws ProviderException {

			try {
				 
				 ByteArrayInputStream bais = new ByteArrayInputStream(data);
				 Base64InputStream in = new Base64InputStream(bais);
				 // A buffer the size of the encoded input is enough, because decoded Base64 is
				 // shorter than its encoding (4 characters yield at most 3 bytes).
				 byte[] b=new byte[data.length];
				 int len;
				 len = in.read(b); 
		         
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 
				 try{
					 // A read that returns -1 or 0 leaves baos empty, so empty input yields a
					 // zero-length array rather than an error.
					 if(len > 0)
						 baos.write(b, 0, len);
				 }catch (Exception e) {
					 throw e;
				}
				 return baos.toByteArray();
					
					
			} catch (Exception e) {
				e.printStackTrace();
				throw new ProviderException(e.getMessage());
			}
			
			
		}
	
	
	 /**
	  * Encodes everything readable from input into memory; a length above 0 selects the
	  * Base64OutputStream constructor that takes it, and 0 or less selects the one-argument
	  * constructor.
	  */
	 public byte[] binToB64(InputStream input,int length) throws ProviderException {
			Base64OutputStream b64OS = null;
			try {
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				if(length > 0){
					
				    b64OS = new Base64OutputStream(ps,length);
				}else{
					b64OS = new Base64OutputStream(ps);
				}
				
				// Input is copied in 32 KB chunks until read reports end of stream, and flush
				// pushes buffered output through the PrintStream into baos before toByteArray
				// reads it.
				byte[] buffer = new byte[32768];
				int count = -1;
				
				while ((count = input.read(buffer)) != -1){
					b64OS.write(buffer, 0, count);
				}
				b64OS.flush();
				return baos.toByteArray();
				
			} catch (Exception e) {

				e.printStackTrace();
				throw new ProviderException(e.getMessage());
			}finally{
				try {
					b64OS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			

		}
	 
	@Override
	public String binToB64(byte[] data) throws ProviderException {

		// Passes 0 when Settings reports ready and 16 otherwise, which picks the
		// Base64OutputStream constructor in binToB64(InputStream,int).
		byte[] b64Byte = this.binToB64(new ByteArrayInputStream(data), Settings.isReady()?0:16);
		
		
		try {
			
			// The bytes are decoded with the charset named by stringTable[7], and trim drops
			// leading and trailing characters up to and including space, such as line terminators
			// the encoder emits.
			return new String(b64Byte, stringTable[7]).trim();
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ProviderException(e.getMessage());
		}

	}

	@Override
	public byte[] binToB64Bytes(InputStream is) throws ProviderException {
			
				// Makes the same Settings-dependent choice as binToB64(byte[]) but returns the raw
				// encoded bytes.
				return this.binToB64(is, Settings.isReady()?0:16);
		 
	}
	
	 
   /**
    * Writes into the caller's stream through Base64Helper; neither stream is closed here, so the
    * caller owns both.
    */
   public void binToB64Bytes(InputStream is, OutputStream b64OutputStream) throws ProviderException {
			try {
				Base64Helper.encode(is, b64OutputStream);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ProviderException(e.getMessage());
			}
			
	}

    @Override
    public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm algorithm) throws ProviderException {
			try{
				// The enum's toString is used as the JCA algorithm name, so each
				// SupportedDigestAlgorithm constant must print a name MessageDigest recognises.
				MessageDigest md = MessageDigest.getInstance(algorithm.toString());
				return md.digest(message);
			}catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
	}

	@Override
	public byte[] hashMessage(InputStream messageStream, SupportedDigestAlgorithm algorithm) throws ProviderException {
		int countBytes = 0;
		byte[] inBuffer = new byte[100 * 1024];
		
		try{
			MessageDigest md = MessageDigest.getInstance(algorithm.toString());
			
			try {
				// Reads in 100 KB chunks until read returns -1; the stream is left open for the
				// caller.
				while ((countBytes = messageStream.read(inBuffer)) >= 0) {
					md.update(inBuffer, 0, countBytes);
				}
				return md.digest();
	
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	
	}
  
	public byte[] hashFile(File file, SupportedDigestAlgorithm algorithm) throws ProviderException, FileNotFoundException {
		// The file is opened here, so a missing file surfaces as FileNotFoundException from the
		// constructor, not as ProviderException.
		return this.hashMessage(new FileInputStream(file),algorithm);
	}


	
	/**
	 * Picks a KeyFactory algorithm first by comparing the key's algorithm name case-insensitively
	 * with two table entries, then by comparing its OID with stringTable[5], where a failed
	 * factory lookup falls back to a second name, and otherwise uses stringTable[2]. In every case
	 * the full encoded SubjectPublicKeyInfo is given as an X509EncodedKeySpec. Failures inside the
	 * try are printed with the key's algorithm and format and give null, so callers receive a null
	 * key rather than an exception.
	 */
	PublicKey toPublicKey(SubjectPublicKeyInfo certificate) throws Exception {
		PublicKey pub=null;
		 
		// The spec is built outside the try, so a failure in getEncoded propagates to the caller
		// as an exception.
		X509EncodedKeySpec spec=new X509EncodedKeySpec(certificate.getEncoded());
		
		 try {
			if(certificate.getAlgorithm()!=null && certificate.getAlgorithm().equalsIgnoreCase(stringTable[8])){
				
				 KeyFactory fac = KeyFactory.getInstance(stringTable[0]);
				 return fac.generatePublic(spec);
			} else if(certificate.getAlgorithm()!=null && certificate.getAlgorithm().equalsIgnoreCase(stringTable[14])){
				
				KeyFactory fac = KeyFactory.getInstance(stringTable[3]);
				 
				 return fac.generatePublic(spec);
			}
			
			
			KeyFactory fac=null;
			if(certificate.getAlgorithmIdentifier().getOID().equals( new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[5])))
				try{
					fac=KeyFactory.getInstance(stringTable[16]);
				}catch (Exception e) {
					fac=KeyFactory.getInstance(stringTable[23]);
				}
					
			else
				fac=KeyFactory.getInstance(stringTable[2]);
		 	pub=fac.generatePublic(spec);
			return pub;
		 }catch (Exception e) {
			 System.out.println(certificate.getAlgorithm());
			 System.out.println(certificate.getFormat());
			 e.printStackTrace();
		 }
		return null;
	}
  
	/**
	 * Names containing stringTable[18] or stringTable[9] take the PSS branch; all others take the
	 * standard Signature path with its fallbacks. The result is true only when a verify call
	 * succeeds.
	 */
	@Override
	public boolean verifySignature(byte[] contentToCheckAgainst, byte[] signature, SupportedSignatureAlgorithm algorithm, Certificate signerInfo, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException {
		PublicKey pub=null;
		boolean result=false;
		Certificate sigSi = null;
		sigSi=signerInfo;
		sigSi.getInfo().getSubjectPublicKeyInfo();
		
		boolean isRSA = algorithm.toString().contains(stringTable[18]);
		if(!isRSA && !algorithm.toString().contains(stringTable[9])) {
			try{
			
				 pub = toPublicKey(sigSi.getInfo().getSubjectPublicKeyInfo());
			 	
		        if(algorithm!=null){
		        	try{
		        		Signature ver = Signature.getInstance(algorithm.toString());
			        	ver.initVerify(pub);
				        ver.update(contentToCheckAgainst);
				        result = ver.verify(signature);
		        	}catch (Exception e) {	
		        		// If the lookup or verify fails and the name contains stringTable[3], it
		        		// is retried once with the provider named by stringTable[21]; other
		        		// failures go to the catches below.
		        		if(algorithm.toString().contains(stringTable[3])){
		        			Signature ver = Signature.getInstance(algorithm.toString(), stringTable[21]);
			        	    ver.initVerify(pub);
				            ver.update(contentToCheckAgainst);
				            result = ver.verify(signature);
		        		}else{
		        			throw e;
		        		}
						
					}
		          
		        }else{
		        	throw new ProviderException(stringTable[6]);
		        }
	        
			}catch(SignatureException sigEx) {
			     	// A SignatureException gets a second attempt when a digest algorithm is given
			     	// and the lowercased name contains stringTable[22]: the digest picks a
			     	// matching RSA algorithm, so SHA256 maps to SHA2_256withRSA, and the same
			     	// content and signature are checked again.
			     	if(digestAlgorithm != null && (algorithm.toString().toLowerCase().contains(stringTable[22]) )) {
			     		try{
				     		if(digestAlgorithm == SupportedDigestAlgorithm.SHA1)
				     			 algorithm = SupportedSignatureAlgorithm.SHA1withRSA;
				     		else if(digestAlgorithm == SupportedDigestAlgorithm.SHA256)
				     			 algorithm = SupportedSignatureAlgorithm.SHA2_256withRSA;
				     		else if(digestAlgorithm == SupportedDigestAlgorithm.SHA384)
				     			 algorithm = SupportedSignatureAlgorithm.SHA2_384withRSA;
				     		else if(digestAlgorithm == SupportedDigestAlgorithm.SHA512)
				     			 algorithm = SupportedSignatureAlgorithm.SHA2_512withRSA;
				     		else{
				     			System.err.println(sigEx.getMessage());
					            return false; 
				     		 }
				            	
				            
			        		Signature ver = Signature.getInstance(algorithm.toString());
			        		ver.initVerify(pub);
			        		ver.update(contentToCheckAgainst);
			        		result = ver.verify(signature);
			     		}catch (Exception e) {
			     			// A failed retry returns result, which is still false here because no
			     			// verify has succeeded.
			     			return result;
			     		}
					}else
				 		{
						System.err.println(sigEx.getMessage());
						return false;
						}
			
			}catch (Exception e) {
				// Other exceptions, including initVerify rejecting a null key from toPublicKey,
				// are printed and leave result false.
				System.err.println(e.getMessage());
			}
		}else{
			 try{
				
				 pub = toPublicKey(sigSi.getInfo().getSubjectPublicKeyInfo());
					 
				 PSSParameterSpec algParam=null;
				 // Names containing stringTable[12] or equal to stringTable[4] get SHA-256 with
				 // MGF1-SHA-256 and a 32-byte salt; all others get SHA-512 with MGF1-SHA-512 and a
				 // 64-byte salt. In both cases the salt length equals the digest size, and the
				 // trailer field is 1.
				 if(algorithm.toString().contains(stringTable[12]) || algorithm.toString().equalsIgnoreCase(stringTable[4]))
					 algParam = new PSSParameterSpec(stringTable[20] ,stringTable[1], MGF1ParameterSpec.SHA256, 32 , 1);
				 else
					 algParam = new PSSParameterSpec(stringTable[11] ,stringTable[10], MGF1ParameterSpec.SHA512, 64 , 1);
			        	
	        	// One Signature algorithm serves both variants, and the parameters are applied
	        	// before initVerify and update.
	        	Signature ver = Signature.getInstance(stringTable[13]);
				 ver.setParameter(algParam);
		         ver.initVerify(pub);
			     ver.update(contentToCheckAgainst);
			     result = ver.verify(signature);
	        	
			 }catch (Exception e) {
				e.printStackTrace();
			 }
		}
				
		return result;
	
	
	}

    /**
     * Returns a Signature already bound to the certificate's key, and the caller supplies data
     * with update and finishes with verify. It has none of verifySignature's PSS or fallback
     * handling.
     */
    @Override
    public Signature initVerifySignature(Certificate signerInfo, SupportedSignatureAlgorithm algorithm) throws ProviderException {
    	PublicKey pub=null;
		
		try {
			
			 pub = toPublicKey(signerInfo.getInfo().getSubjectPublicKeyInfo());
		        
			 Signature ver = Signature.getInstance(algorithm.toString());
		     ver.initVerify(pub);
		     
		     return ver;
		}catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

    @Override
    public byte[] encryptKey(byte[] keyToEncrypt, Certificate signerInfo) throws ProviderException {
		PublicKey pub=null;
		try {
			 pub = toPublicKey(signerInfo.getInfo().getSubjectPublicKeyInfo());
		       
			 // The key bytes are encrypted in one doFinal with the transformation in
			 // stringTable[24] and the certificate's public key.
			 Cipher cipher = Cipher.getInstance(stringTable[24]);
			 cipher.init(Cipher.ENCRYPT_MODE, pub);
			 return cipher.doFinal(keyToEncrypt);
		       
		}catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		
	}

	@Override
	public Cipher initCipher(String transfromation, Key key, IvParameterSpec iv, int encryptionMode) throws ProviderException {
		try {
			Cipher cipher = Cipher.getInstance(transfromation);
			
			// A null iv is replaced by random bytes of the cipher's block size from the
			// SecureRandom algorithm stringTable[17]; that IV is not returned, so a caller must
			// read it back with cipher.getIV() to decrypt later.
			if(iv == null){
				byte[] IV = new byte[cipher.getBlockSize()];
				SecureRandom.getInstance(stringTable[17]).nextBytes(IV);
		    	iv = new IvParameterSpec(IV);
			}
	    	
	    	
	    	cipher.init(encryptionMode, key, iv);	
	    	
	    	return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		
	}
	

	/**
	 * Derives the key from the password's SHA-256 digest, resized to the algorithm's maximum
	 * allowed key length, and initializes the cipher with a zero-filled IV one block long.
	 */
	public Cipher initCipher(String algorithmName, int encryptionMode, String password) throws ProviderException {
		try {
			algorithmName=algorithmName.toUpperCase();
			
			String[] algorithmNameSplited = algorithmName.split("");
			Cipher cipher = Cipher.getInstance(algorithmName);
			byte[] hash = this.hashMessage(password.getBytes(),SupportedDigestAlgorithm.SHA256);
			
			// When the first element matches stringTable[15], three times the limit for
			// stringTable[19] is used. The limit is in bits and the shift converts it to bytes: a
			// 128-bit limit gives 16, so the 32-byte hash is cut to its first 16 bytes, while a
			// longer length pads it with zero bytes.
			int keyLength = algorithmNameSplited[0].equals(stringTable[15]) ? Cipher.getMaxAllowedKeyLength(stringTable[19]) * 3 : Cipher.getMaxAllowedKeyLength(algorithmNameSplited[0]);
			hash = Arrays.copyOf(hash, keyLength >> 3);
			
			byte[] IV = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParam = new  IvParameterSpec(IV);
			SecretKeySpec key = new SecretKeySpec(hash,algorithmNameSplited[0]);
			cipher.init(encryptionMode, key, ivParam);
		
			return cipher;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	
    /**
     * Holds the 25 names written by the static block; methods read it only by index, so the order
     * in which the block stores entries decides which name each method gets.
     */
    private static final String[] stringTable;

    // Decodes the string table in two passes, each with its own key
    static {
        int length = ""
                .length();
        // The first fragment has the fixed length 3, and each later fragment is preceded by a
        // character giving its length; starting offset at -1 makes ++offset land on the first
        // character.
        char delimiter = 3;

        int offset = -1;

        int number = 124;

        String[] table = new String[25];
        int index = 0;

       main:while(true){
            String fragment = "".substring(++offset,
                    offset + delimiter);

            while (true) {
                char[] characters = fragment.toCharArray();
                // Each character is XORed with one of seven masks chosen by its position modulo 7,
                // and each mask is a constant XORed with number, so the same text decodes
                // differently in each pass.
                for (int ii = 0; characters.length > ii; ii++) {
                    char cur = characters[ii];
                    switch (ii % 7) {
                    case 0:
                        cur ^= 125 ^ number;
                        break;
                    case 1:
                        cur ^= 6 ^ number;
                        break;
                    case 2:
                        cur ^= 125 ^ number;
                        break;
                    case 3:
                        cur ^= 9 ^ number;
                        break;
                    case 4:
                        cur ^= 69 ^ number;
                        break;
                    case 5:
                        cur ^= 27 ^ number;
                        break;
                    default:
                        cur ^= 77 ^ number;
                        break;
                    }

                    characters[ii] = cur;
                }

                String currentString = String.valueOf(
                        characters).intern();
                // Pass 124 breaks out of the switch at the end of its source and reaches the break
                // below, which resets offset, length, delimiter and number to start the second
                // pass; the default case is the second pass, which ends the whole loop at the end
                // of its source.
                switch (number) {
                default:
                    // index keeps counting across both passes, so second-pass names follow the
                    // first-pass ones in the table.
                    table[index++] = currentString;
                    offset += delimiter;
                    if (offset >= length)
                        break main;
                    delimiter = "".charAt(offset);
                    continue main;
                case 124:
                    table[index++] = currentString;
                    offset += delimiter;
                    if (offset >= length)
                        break;
                    delimiter = "".charAt(offset);
                    continue main;
                }

                break;
            }

            offset = -1;

            length = "".length();

            delimiter = 3;

            number = ' ';
        }

        // The field is assigned only after both passes finish.
        stringTable = table;
    }
}
