/*
 * Standalone tool that turns an unsigned SAML response XML on the classpath into a signed,
 * base64-encoded token. main reads the file into a string. signAssertion parses it into an
 * OpenSAML Response, loads the key and certificate, signs and checks the response, and returns the
 * marshalled XML. main then encodes that XML, prints it and writes it to samltoken.txt.
 * initializeCertificate fills the static signingCredential and cert fields that the signing step
 * and validate read, so validate works only after a certificate has been loaded.
 */
package com.valmeto.saas.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.impl.ResponseMarshaller;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.SecurityConfiguration;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAMLTokenGeneratorUtil {
        
    private static final Logger logger = LoggerFactory.getLogger(SAMLTokenGeneratorUtil.class);

    /**
     * Null until initializeCertificate runs; the signing overload reads it right after that call.
     */
    private static Credential signingCredential = null;
    /**
     * validate checks signatures against this certificate, which initializeCertificate takes from
     * the same keystore entry as the signing key.
     */
    private static X509Certificate cert = null;
    private final static String password="secret";
    private final static String certificateAliasName = "keystore";
    private final static String keyStoreFileName = "/file.keystore";
    private final static String unsignedXmlFileName = "/unsignedSamlResponse.xml";
    
    public static void main(String[] args) throws Exception {

        String samlToken= convertXmlFileToString();

        String signedSamlResponse = signAssertion(samlToken);
        
        //Base64 encode 

        Base64 encoder = new Base64(64);
        // A codec built with line length 64 splits its output into 64-character lines separated by
        // CRLF; getBytes uses the platform default charset.
        String signedSamlToken = new String(encoder.encode(signedSamlResponse.getBytes()));
        // Turns each CRLF into the literal four characters \r\n, so the whole token prints and is
        // saved as a single line.
        signedSamlToken = signedSamlToken.replace("\r\n", "\\r\\n");
        System.out.println("SamlToken:\n" + signedSamlToken);
        // Written to the working directory in UTF-8, replacing any earlier file.
        PrintWriter writer = new PrintWriter("samltoken.txt", "UTF-8");
        writer.println(signedSamlToken);
        writer.close();
    }
    
    /*
     * Method returns the contents of the unsigned SAML response file as a String, line by line
     */
	private static String convertXmlFileToString() {
    	
    	// getResource returns a URL and getFile its path, so the resource must exist as a plain
    	// file on disk for FileReader to open it; a path that cannot be opened ends in the
    	// IllegalStateException below.
    	File xmlFile = new File(SAMLTokenGeneratorUtil.class.getResource(unsignedXmlFileName).getFile());
    	Reader xmlFileReader = null;
    	BufferedReader buffReader = null;
    	StringBuilder sb= new StringBuilder();
    	 
 	     try {
 	    	  xmlFileReader = new FileReader(xmlFile);
 	    	  buffReader = new BufferedReader(xmlFileReader);
 	         	         
 	          String line = buffReader.readLine();
 	               
 	         // readLine drops each line terminator and the loop appends "\n", so CRLF input comes
 	         // out with LF endings and a non-empty result always ends in a newline.
 	         while(line!=null) {				       
 				   sb.append(line).append("\n"); // appending line by line contents from file to StringBuilder
 				   line = buffReader.readLine();
 		        }

 	    } catch (FileNotFoundException e) {
 	            throw new IllegalStateException("Unable to find " + unsignedXmlFileName, e);
 	    } catch (IOException e) {
 	            throw new IllegalStateException("Unable to read " + unsignedXmlFileName, e);
 	    } finally {
 		   // Close failures are only printed, so the contents already read are still returned.
 		   try {
 			   	   if (buffReader != null) {
 			   	       buffReader.close();
 			   	   }
 			   	   if (xmlFileReader != null) {
 			   	       xmlFileReader.close();
 			   	   }
 		   } catch (IOException e) {
 			   e.printStackTrace();
 		   }
 	   }
	   return sb.toString(); // returning the string containing file contents 
    } 
    
	/**
	 * @param samlToken
	 * @return
	 * @throws Exception
	 * 
	 * Method to bootsTrap the secure parser, certificate, unmarshalling and marshalling
	 */
    private static String signAssertion(String samlToken) throws Exception {
    	
		// Bootstrapping registers OpenSAML's builders, marshallers and unmarshallers, which the
		// factory lookup below depends on.
		DefaultBootstrap.bootstrap();
		
		//Generate Unsigned SAML response into root element
        Element respRoot = getSAMLResponseRootDecode(samlToken);
		
		
		//Create response XML beans from the XML response file
			
		UnmarshallerFactory unmarshallerFactory = org.opensaml.Configuration.getUnmarshallerFactory();
		Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(respRoot);
		// The unmarshaller is chosen by the root element's name, so the cast holds only when the
		// XML root is a SAML 2.0 Response.
		Response responseToSign = (Response) unmarshaller.unmarshall(respRoot);
		
		//Sign SAML Response
		 responseToSign = signAssertion(responseToSign);
			
		ResponseMarshaller marshaller = new ResponseMarshaller();
		Element plain = marshaller.marshall(responseToSign);
		String signedSamlResponse = XMLHelper.nodeToString(plain);
    
		return signedSamlResponse;
	}
    
	private static Element getSAMLResponseRootDecode(String samlResponse) throws Exception {
		 InputStream tokenStream = null;
		
			// The bytes are parsed as they are, with no base64 decoding or inflation; getBytes
			// uses the platform default charset.
			byte [] deflatedToken = samlResponse.getBytes();
			  tokenStream = new ByteArrayInputStream(deflatedToken);
			  BasicParserPool ppMgr = new BasicParserPool();
			  // Namespace awareness keeps the SAML namespace URIs on the elements, which the
			  // unmarshaller lookup is keyed on.
			  ppMgr.setNamespaceAware(true);
		 	  Document inCommonMDDoc = ppMgr.parse(tokenStream);
			  Element metadataRoot = inCommonMDDoc.getDocumentElement();
		   
			return metadataRoot;
		
	}
    
     public static void initializeCertificate() {
         KeyStore ks = null;
         FileInputStream fis = null;
         //get user password and file input stream
         char[] passwordArr = password.toCharArray();
         
         try {
             // Each loading step below logs its checked exception rather than passing it to the
             // caller.
             ks = KeyStore.getInstance(KeyStore.getDefaultType());
         } catch (KeyStoreException e) {
             logger.error("Error while Intializing Keystore", e);
         }
         
         try {
             // The keystore is resolved like the XML file: a classpath resource that has to be a
             // real file on disk.
             fis = new FileInputStream(new File(SAMLTokenGeneratorUtil.class.getResource(keyStoreFileName).getFile()));
         } catch (FileNotFoundException e) {
             logger.error("Unable to find KeyStore with the given keystore name ::"+keyStoreFileName, e);
         }
         
         try {
             ks.load(fis, passwordArr);
         } catch (NoSuchAlgorithmException e) {
             logger.error("Failed to Load the KeyStore:: ", e);
         } catch (CertificateException e) {
             logger.error("Failed to Load the KeyStore:: ", e);
         } catch (IOException e) {
            logger.error("Failed to Load the KeyStore:: ", e);
         }
         
         try {
             fis.close();
         } catch (IOException e) {
             logger.error("Failed to close file stream:: ", e);
         }
         
         KeyStore.PrivateKeyEntry pkEntry = null;
         try {
             // One password opens both the keystore and this entry, and the entry under the alias
             // must be a private key entry for the cast to hold.
             pkEntry = (KeyStore.PrivateKeyEntry)
                 ks.getEntry(certificateAliasName, new KeyStore.PasswordProtection(password.toCharArray()));
         } catch (NoSuchAlgorithmException e) {
             logger.error("Failed to Get Private Entry From the keystore:: "+keyStoreFileName, e);
         } catch (UnrecoverableEntryException e) {
             logger.error("Failed to Get Private Entry From the keystore:: "+keyStoreFileName, e);
         } catch (KeyStoreException e) {
             logger.error("Failed to Get Private Entry From the keystore:: "+keyStoreFileName, e);
         }
         
         PrivateKey pk = pkEntry.getPrivateKey();
         X509Certificate certificate = (X509Certificate)pkEntry.getCertificate();
         
         try {
		            // An encoding failure here only prints a stack trace and does not stop the
		            // credential setup below.
		            String pemCert = SAMLTokenGeneratorUtil.convertCertificateToPem(certificate);
		            System.out.println(pemCert);
	          } catch (CertificateEncodingException e) {
		            e.printStackTrace();
	       }
         
         // Pairs the certificate with its private key; the signing step uses this credential both
         // to sign and to choose the signature parameters.
         BasicX509Credential credential = new BasicX509Credential();
         credential.setEntityCertificate(certificate);
         credential.setPrivateKey(pk);
         signingCredential=credential;
         // Setting the cert to validate the samlResponse
         cert = certificate;
         
     }
     
	/**
	 * @param respSig
	 * @throws Exception
	 * 
	 * Method used to validate the signature
	 */
	public static void validate(Signature respSig) throws Exception {
		 
		 // Profile validation checks the signature's structure against the SAML signature profile
		 // before any cryptography; a null signature skips both checks and returns normally.
		 SAMLSignatureProfileValidator profileValidator = new SAMLSignatureProfileValidator();
		 if (respSig != null)  {
			 try {
				 profileValidator.validate(respSig);
				 } catch(Exception e) {
					 throw e;
				 }
				 // Then validate the signature value.
				 BasicX509Credential idpCred = new BasicX509Credential();
				 // Only the certificate is set, so verification uses its public key, which
				 // initializeCertificate must already have stored in cert.
				 idpCred.setEntityCertificate(cert);
				 SignatureValidator sigValidator = new SignatureValidator(idpCred);
				 
				 try {
					sigValidator.validate(respSig);
					} catch(Exception e) {
						   throw e;
					}
		   }
	}
    
	/**
	 * Order matters here. The signature is attached, the response is marshalled so a DOM exists,
	 * and only then does signObject compute the value over that DOM. A failed signing or
	 * validation throws, and no response is returned.
	 */
	private static Response signAssertion(Response resp) throws MarshallingException{
		
		// Reloads the keystore on every call, replacing the static credential and certificate.
		initializeCertificate();
				
		Signature signature = null;
		
		try {
			// Bootstraps again so this overload does not depend on the caller having done so; a
			// failure here is only printed.
			DefaultBootstrap.bootstrap();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		signature = (Signature) org.opensaml.Configuration.getBuilderFactory().getBuilder(Signature.DEFAULT_ELEMENT_NAME).buildObject(Signature.DEFAULT_ELEMENT_NAME);
		
		signature.setSigningCredential(signingCredential);
		
			SecurityConfiguration secConfig = org.opensaml.Configuration.getGlobalSecurityConfiguration();
		
		try {
			// Fills in the signature algorithm, canonicalization and key information from the
			// global security configuration and the credential.
			SecurityHelper.prepareSignatureParams(signature, signingCredential, secConfig, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (org.opensaml.xml.security.SecurityException e) {
			e.printStackTrace();
		}
		
		resp.setSignature(signature);
		
		try {
			org.opensaml.Configuration.getMarshallerFactory().getMarshaller(resp).marshall(resp);
		} catch (MarshallingException e) {
			e.printStackTrace();
		}
		try {
			Signer.signObject(signature);
		} catch (SignatureException e) {
			throw new IllegalStateException("Failed to sign the SAML response", e);
		}
		
		 
		 try {
		        // Checks the fresh signature against the static certificate loaded above, so a key
		        // and certificate that do not match fail here.
		        validate(resp.getSignature());
		       } catch (Exception e1) {
		            throw new IllegalStateException("Signature validation failed", e1);
		        }
		
		return resp;

	}
	/**
	 * The certificate's DER bytes are base64-encoded in 64-character lines between the BEGIN and
	 * END markers, giving the PEM text initializeCertificate prints.
	 */
	public static String convertCertificateToPem(X509Certificate x509cert) throws CertificateEncodingException {
	      Base64 encoder = new Base64(64);
	      String certBegin = "-----BEGIN CERTIFICATE-----\n";
	      String certEnd = "-----END CERTIFICATE-----";
	      byte[] derCert = x509cert.getEncoded();
	      String pemCertPre = new String(encoder.encode(derCert));
	      String pemCert = certBegin + pemCertPre + certEnd;
	      return pemCert;
	}
	}
