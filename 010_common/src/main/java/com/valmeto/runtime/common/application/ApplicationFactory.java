/*
 * Builds Application instances from YAML given as a string, a file path or a stream. Each route
 * parses the YAML into an ApplicationSpecification, validates it and wraps it in ApplicationImpl,
 * so an invalid spec never becomes an Application. Any failure is logged at debug level with its
 * cause and rethrown unchanged. The Path overload only opens the file and delegates to the stream
 * overload.
 */
package com.valmeto.runtime.common.application;

import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationFactory {

    /**
     * Only static factory methods are offered, so no instances are made.
     */
    private ApplicationFactory() {}
    
    private static final Logger logger = LoggerFactory.getLogger(ApplicationFactory.class);

    public static Application readFrom(String yaml) throws Exception {
        try {
	    	if(logger.isDebugEnabled()) {
				logger.debug("reading a new application");
			}
	        ApplicationSpecification bean =
	            ApplicationSpecificationFactory.createAppSpecFromYaml(yaml);
	        ApplicationSpecificationFactory.validateAppSpec(bean);
	        ApplicationImpl ai = new ApplicationImpl(bean);
	    	if(logger.isDebugEnabled()) {
				logger.debug("finished reading application: " + ai.getQualifiedName());
			}
	        return ai;
		} catch(Exception e) {
	    	if(logger.isDebugEnabled()) {
				logger.debug("encountered an error while reading a new application", e);
			}
	    	// Rethrows the same exception object, so callers see the parser's or validator's own
	    	// error type.
	    	throw e;
		}
    }

    /**
     * Try-with-resources closes the file stream after parsing, on success and on failure alike.
     */
    public static Application readFrom(Path yamlFile) throws IOException {
        try (InputStream is = Files.newInputStream(yamlFile)) {
        	return readFrom(is);
        }
    }

    /**
     * This method does not close the stream; the caller keeps it. It declares no checked exception
     * because the rethrow in its catch block only passes on what the try block can throw.
     */
    public static Application readFrom(InputStream is) {
        try {
	    	if(logger.isDebugEnabled()) {
				logger.debug("reading a new application");
			}
	        ApplicationSpecification bean =
	            ApplicationSpecificationFactory.createAppSpecFromYaml(is);
	        ApplicationSpecificationFactory.validateAppSpec(bean);
	        ApplicationImpl ai = new ApplicationImpl(bean);
	    	if(logger.isDebugEnabled()) {
				logger.debug("finished reading application: " + ai.getQualifiedName());
			}
	        return ai;
		} catch(Exception e) {
	    	if(logger.isDebugEnabled()) {
				logger.debug("encountered an error while reading a new application", e);
			}
	    	throw e;
		}
    }
}
