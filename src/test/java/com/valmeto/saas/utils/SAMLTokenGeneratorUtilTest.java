/*
 * Calls SAMLTokenGeneratorUtil.main, which is expected to write a Base64 token to samltoken.txt in
 * the working directory. The test decodes the token into XML and unmarshals it with OpenSAML into
 * a Response. It then checks the response's ID and validates its signature against the certificate
 * under alias "keystore" in /file.keystore on the class path. The token file is deleted even if a
 * check fails.
 */
package com.valmeto.saas.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.opensaml.saml2.core.Response;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureValidator;
import org.w3c.dom.Element;

class SAMLTokenGeneratorUtilTest {

    @Test
    void tokenIsAResponseSignedWithTheKeystoreKey() throws Exception {
        Path out = Paths.get("samltoken.txt");
        try {
            SAMLTokenGeneratorUtil.main(new String[0]);
            // Removes the literal four-character text backslash-r-backslash-n, not real line
            // breaks, since Base64.getDecoder rejects any character outside the alphabet.
            String token = Files.readString(out).trim().replace("\\r\\n", "");
            byte[] xml = Base64.getDecoder().decode(token);

            BasicParserPool parser = new BasicParserPool();
            // SAML elements are identified by namespace, so parsing without namespaces would break
            // the unmarshaller lookup.
            parser.setNamespaceAware(true);
            Element root = parser.parse(new ByteArrayInputStream(xml)).getDocumentElement();
            Response response = (Response) org.opensaml.Configuration.getUnmarshallerFactory()
                    .getUnmarshaller(root).unmarshall(root);
            assertEquals("_response1", response.getID());
            assertNotNull(response.getSignature());

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = SAMLTokenGeneratorUtilTest.class.getResourceAsStream("/file.keystore")) {
                ks.load(in, "secret".toCharArray());
            }
            BasicX509Credential credential = new BasicX509Credential();
            credential.setEntityCertificate((X509Certificate) ks.getCertificate("keystore"));
            // validate throws if the signature does not verify with this certificate, which fails
            // the test.
            new SignatureValidator(credential).validate(response.getSignature());
        } finally {
            Files.deleteIfExists(out);
        }
    }
}
