package com.valmeto.saas.common.security;

import com.valmeto.saas.common.CommonMsg;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.util.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Util for text encryption and decryption.
 * 
 */
public final class Cryptographer {
	// The private key file

    private static final String KEYS_FILE = "keys.properties";

    // Property key values
    
    private static final String KEY_INIT_VECTOR = "init.vector";
    private static final String KEY_RAW_KEYSET = "raw.keyset.";

    // Keyset usage (xor of raw key 0 and key 1, etc.)
    
    public static final int USAGE_DATA = 0;
    private static final int USAGE_NETWORK = 1;
    private static final int USAGE_SYSTEM = 2;
    private static final int USAGE_WORKFLOW = 3;
    private static final int USAGE_URL = 4;
    public static final int USAGE_COUNT = 5;
    	
    // Array of cipher initialize vectors
    
    private static byte[] INIT_VECTOR = null;

    // Array of cipher keys
    
    private static volatile byte[][] KEYS = null;

    // Prevent instantiation
    
    private Cryptographer() {
    }
    
    // Line separator for URL-safe base 64 encoding
    // (empty, so no line breaks are inserted)
    
    private static byte[] BASE64_LINEBREAK_FOR_URL = new byte[0];

    private static Logger LOG = Logger.getLogger(Cryptographer.class);

    /**
	 * Initializes encryption properties (INIT_VECTOR and KEYS).
	 */
	private synchronized static void initKeys() {
        
        if (KEYS == null || INIT_VECTOR == null) {
            LOG.info("Initializing security keyset...");
            
            try {
                Properties props = new Properties();
                try (InputStream in = Cryptographer.class.getResourceAsStream(KEYS_FILE)) {
                    props.load(in);
                }
                
                // Get the initialize vector
                
                String[] iv = props.getProperty(KEY_INIT_VECTOR).split(",");
                INIT_VECTOR = new byte[iv.length];
                for (int i=0; i<iv.length; i++) {
                    INIT_VECTOR[i] = Integer.decode(iv[i].trim()).byteValue();
                }
                
                // Get the raw keys
                
                int numKeys = 10;
                int keysetLength = 0;
                byte[][] rawKeys = null;
                
                for (int i=0; i<numKeys; i++) {
                    String[] ks = props.getProperty(KEY_RAW_KEYSET + i).split(",");
                    
                    if (i == 0) {
                        keysetLength = ks.length;
                        rawKeys = new byte[numKeys][keysetLength];
                    }
                    
                    for (int j=0; j<keysetLength; j++) {
                        rawKeys[i][j] = Integer.decode(ks[j].trim()).byteValue();
                    }
                }
                
                // Generate the production keys
                
                byte[][] keys = new byte[USAGE_COUNT][keysetLength];
                
                for (int i=0; i<USAGE_COUNT; i++) {
                    for (int j=0; j<keysetLength; j++) {
                        keys[i][j] = (byte)(rawKeys[i+i][j] ^ rawKeys[i+i+1][j]);
                    }
                }
                
                KEYS = keys;
                
                LOG.info("Security keyset initialization completed.");
            }
            
            catch (Exception ex) {
                INIT_VECTOR = null;
                KEYS = null;
                
                LOG.error("Security keyset initialization failed.", ex);
            }
        }
    }
	
    /**
     * Returns a new Cipher object for the specified cipher operation and usage type.
     *
     * @param cipherMode    Cipher operation (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE)
     * @param usageType     Usage (USAGE_DATA, USAGE_NETWORK, USAGE_SYSTEM, USAGE_WORKFLOW or USAGE_URL)
     * 
     * @return Cipher object
     * 
     * @throws GeneralSecurityException
     */
    public static Cipher cipher(int cipherMode,int usageType) throws GeneralSecurityException {
        if ((KEYS == null) || (INIT_VECTOR == null)) {
            initKeys();
            if ((KEYS == null) || (INIT_VECTOR == null)) {
                throw new GeneralSecurityException("Security keyset is not available");
            }
        }

        SecretKeySpec secretKey = new SecretKeySpec(KEYS[usageType],"AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(cipherMode,secretKey,new IvParameterSpec(INIT_VECTOR));

        return cipher;
    }

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */    
    public static String encryptData(String text) throws SaasException {
        return encryptString(text,USAGE_DATA);
    }

    
    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String encryptNetwork(String text) throws SaasException {
        return encryptString(text,USAGE_NETWORK);
    }
    
    /**
     * Returns the AES encrypted cipher text for the specified clear text. If the clear text cannot be encrypted due to an exception, 
     * the specified text is returned.
     * 
     * @param text
     * @return 
     */
    public static String encryptS(String text) {
        String ret = text;
        
        if ((text == null) || (text.length() == 0)) {
            ;
        }
        else {
            try {
                ret = encryptSystem(text);
            }
            
            catch (Exception ex) {
                LOG.warn(ex,ex);
            }
        }
        
        return ret;
    }

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String encryptSystem(String text) throws SaasException {
        return encryptString(text,USAGE_SYSTEM);
    }

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */

	public static String encryptAgentLocalData(String text) throws SaasException {
		  // Uses the same keyset as workflow.
		return encryptString(text,USAGE_WORKFLOW);
	}

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String encryptUrl(String text) throws SaasException {
        return encryptString(text,USAGE_URL);
    }
    
    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String encryptWorkflow(String text) throws SaasException {
        return encryptString(text,USAGE_WORKFLOW);
    }

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return       The AES encrypted cipher text (URL-safe for USAGE_URL).
     * @throws       com.valmeto.saas.common.exception.SaasException
     */
    private static String encryptString(String text, int usageType) throws SaasException {
        String result = null;
        
        try {
			result = encrypt(StringUtil.isNullOrEmpty(text)? null : text.getBytes("UTF-8"), usageType);
		} catch (UnsupportedEncodingException e) {
			throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
					e.getLocalizedMessage()),e);
		} 
        
        return result;
    }

    /**
     * Returns the AES encrypted cipher text for the specified clear text.
     *
     * @return       The AES encrypted cipher text
     * @throws       com.valmeto.saas.common.exception.SaasException
     */
    public static String encrypt(byte[] array,int usageType) throws SaasException {
        byte[] markers = (array == null)? new byte[6] : new byte[array.length+6];
        
        if (array != null) {
            System.arraycopy(array,0,markers,3,array.length);
        }
        
        markers[markers.length-1] = 0x01;
        markers[0] = 0x01;
        markers[markers.length-2] = 0x02;
        markers[1] = 0x02;
        markers[2] = markers[markers.length-3] = (byte)System.currentTimeMillis();
        
        String result = null;
        
        try {
            Cipher cipher = Cryptographer.cipher(Cipher.ENCRYPT_MODE,usageType);
            byte[] encrypted = cipher.doFinal(markers);
            byte[] encoded = null;
            
            // URLs need to be handled differently from other strings
            
			if (usageType == USAGE_URL) {
				Base64 coder = new Base64(32,BASE64_LINEBREAK_FOR_URL,true);
				encoded = coder.encode(encrypted);
			}
            
			// All other uses can use the default conversion
			
			else {
				encoded = Base64.encodeBase64(encrypted);
			}
            
            result = new String(encoded,"UTF-8");
        }
        
        catch (GeneralSecurityException e) {
        	throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
					e.getLocalizedMessage()), e);
        }
        catch (UnsupportedEncodingException e) {
        	throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
					e.getLocalizedMessage()), e);
		} 

        return result;
    }

    /**
     * Returns the clear text for the specified AES encrypted text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String decryptData(String text) throws SaasException {
        return decryptString(text, USAGE_DATA);
    }

    /**
     * Returns the clear text for the specified AES encrypted text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String decryptNetwork(String text) throws SaasException {
        return decryptString(text, USAGE_NETWORK);
    }

    /**
     * Returns the clear text for the specified AES encrypted text.
     *
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static String decryptSystem(String text) throws SaasException {
        return decryptString(text, USAGE_SYSTEM);
    }

    /**
     * Returns the clear text for the specified AES encrypted cipher text for Url.
     *
     * @param text    The AES encrypted cipher text
     * @throws SaasException If the passed in string is not a valid encrypted text somehow.
     * 
     * @return        The plain text string.
     */
    public static String decryptUrl(String text) throws SaasException {
      return decryptString(text, USAGE_URL);
    }
    
    /**
     * Returns the clear text for the specified AES encrypted cipher text or (if the encrypted cipher text cannot be decrypted)
     * the encrypted text itself.
     * 
     * @param text
     * 
     * @return the clear text
     */
    
    public static String decryptS(String text) {
        String ret = text;
        
        if ((text == null) || (text.length() == 0)) {
        	;
        }
        
        else {
            try {
                ret = decryptSystem(text);
            }
            
            catch (Exception ex) {
                LOG.warn(ex,ex);
            }
        }
        
        return ret;
    }

    /**
     * Returns the clear text for the specified AES encrypted text.
     *
     * @param text
     * @return text
     */

    public static String decryptWorkflow(String text) throws SaasException {
        return decryptString(text, USAGE_WORKFLOW);
    }

    public static String decryptAgentLocalData(String text) throws SaasException {
    	return decryptString(text,USAGE_WORKFLOW);
    }
    
    /**
     * Returns the plain text corresponding to the specified encrypted text, or an empty string if there is none.
     * 
     * @param text
     * 
     * @return the plain text
     * 
     * @throws SaasException 
     */
    
    private static String decryptString(String text, int usageType) throws SaasException {
        String result = null;

        byte[] decrypted = decrypt(text, usageType);
        
        try {
            result = (decrypted == null) ? "" : new String(decrypted, "UTF-8");
        }
        
        catch (UnsupportedEncodingException e) {
            throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(e.getClass(),
                    e.getLocalizedMessage()), e);
        }

        return result;
    }
    
    /**
     * Returns the clear bytes for the specified AES encrypted text.
     *
     * @param text
     * @return text
     * @throws com.valmeto.saas.common.exception.SaasException
     */
    public static byte[] decrypt(String text,int usageType) throws SaasException {
        if (StringUtil.isNullOrEmpty(text)) {
            return null;
        }
        
        byte[] array = null;

		try {
			Cipher cipher = Cryptographer.cipher(Cipher.DECRYPT_MODE,usageType);
			byte[] encoded = text.getBytes("UTF-8");
			byte[] decoded = null;

			// URLs need to be handled differently from other strings

			if (USAGE_URL == usageType) {
				Base64 coder = new Base64(32, BASE64_LINEBREAK_FOR_URL, true);
				decoded = coder.decode(encoded);
			}

			// All other uses can use the default conversion

			else {
				decoded = Base64.decodeBase64(encoded);
			}

			if (decoded == null) {
				throw new NullPointerException("cannot decrypt empty array");
			}

			byte[] markers = cipher.doFinal(decoded);

			if (markers.length < 6 || markers[0] != 0x01 || markers[markers.length - 1] != 0x01 || markers[1] != 0x02
					|| markers[markers.length - 2] != 0x02) {
				throw new GeneralSecurityException("unknown decryption algorithm");
			}

			if (markers.length > 6) {
				array = new byte[markers.length - 6];
				System.arraycopy(markers, 3, array, 0, array.length);
			}
		} catch (UnsupportedEncodingException e) {
			throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(
					e.getClass(), e.getLocalizedMessage()), e);
		} catch (GeneralSecurityException e) {
			throw new SaasException(CommonMsg.EXCEPTION_exception_IS_CAUGHT_WITH_message.getInfaMessage(
					e.getClass(), e.getLocalizedMessage()), e);
		}

        return array;

    }
    
    /**
     * Main.
     */
    
    public static void main(String[] args) {
        try {
            if (args.length != 2) {
                System.out.println("usage: Cryptographer -encrypt <password>");
                System.out.println("       Cryptographer -decrypt <password>");
                return;
            }
            
            if (args[0].equals("-encrypt")) {
                String encryptedPassword = encrypt(args[1].getBytes("UTF-8"), USAGE_SYSTEM);
                System.out.print("Encrypted Password="+encryptedPassword);
            }
            
            else if (args[0].equals("-decrypt")) {
                String decryptedPassword = null;
                byte[] raw = decrypt(args[1],USAGE_SYSTEM);
                decryptedPassword = new String(raw, "UTF-8");
                System.out.print("Decrypted Password="+decryptedPassword);
            }
            
            else {
                System.out.println("usage: Cryptographer -encrypt <password>");
                System.out.println("       Cryptographer -decrypt <password>");
            }
        }
        
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
