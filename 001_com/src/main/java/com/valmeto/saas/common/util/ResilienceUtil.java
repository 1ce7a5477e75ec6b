package com.valmeto.saas.common.util;

import com.valmeto.saas.common.resilience.ResilienceContext;

import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public class ResilienceUtil {
    private static Logger LOG = Logger.getLogger(ResilienceUtil.class);
    
    /**
     * Generate Operation Step ID using operation id from Resilience context and context string.
     * 
     * @param rch resilience context Holder instance.
     * @param context context string.
     *  
     * @return operation step ID - a unique ID for given resilience context and context string.
     */
    public static String generateOperationStepId(ResilienceContext.ResilienceContextHolder rch, String context) {
        return generateOperationStepId(rch.getOperationId(), context);
    }
    
    /**
     * Generate Operation Step ID using operation id and context string.
     * 
     * @param operationId operation ID
     * @param contextString context string.
     *  
     * @return operation step ID - a unique ID for given combination of operation ID and context string.
     */
    public static String generateOperationStepId(String operationId, String contextString) {
        String operationStepId = null;
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
  
            // The strings are hashed back to back in the platform default charset, so ("ab", "c")
            // and ("a", "bc") give the same id. A null context matches an empty one.
            md.update(operationId.getBytes());
            if(contextString != null) {
                md.update(contextString.getBytes());
            }
  
            // md5Hex hashes the raw digest again, so the id is the hex MD5 of the MD5 bytes: 32
            // lowercase hex characters.
            operationStepId = DigestUtils.md5Hex(md.digest());
        } catch(Exception ex) {
            LOG.warn("Exception while generating MD5 hash ", ex);
            throw new RuntimeException("Exception while generating the MD5 hash ", ex);
        }
        
        return operationStepId;
    }
}
