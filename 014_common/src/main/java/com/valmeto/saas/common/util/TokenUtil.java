/*
 * Decrypts an install token with an AES key built from the upper-cased org user name, then splits
 * the plain text on commas. It checks that the first field names the same user, ignoring case.
 * Each failure is logged and yields null rather than an exception, so callers must test for null.
 */
package com.valmeto.saas.common.util;

import com.valmeto.saas.common.security.AESUtils;

import org.apache.log4j.Logger;

public class TokenUtil {
    private static final String DELIMITER = ",";
    private static Logger logger = Logger.getLogger(TokenUtil.class);
    
    public static String[] decryptInstallToken(String orgUser, String token) {
        String decryptedToken = null;
        try {
            // A null orgUser throws inside this try, so it also ends in the logged null return.
            String base64DecodedKey = AESUtils.generateAESKey(orgUser.toUpperCase());
            decryptedToken = AESUtils.decryptTextWithRandomIV(base64DecodedKey, token);

        } catch(Exception ex){
            logger.error("Invalid install token, cannot decrypt it", ex);
            return null;
        }

        // At least five fields are required. Any extra fields are kept and returned as they are.
        String[] data = decryptedToken.split(DELIMITER);
        if(data == null || data.length < 5){
            logger.error("Invalid install token, expect 5 elements");
            return null;
        }
        //validate user
        String username = data[0];
        // For example, the field "admin" matches orgUser "ADMIN", because the key was built from
        // the upper-cased name anyway.
        if(!username.equalsIgnoreCase(orgUser)){    //user info may be in different case  
            logger.error("Wrong user, token is generated for user: " + username + ", current user is:" + orgUser);
            return null;
        }
        
        return data;
    }

}
