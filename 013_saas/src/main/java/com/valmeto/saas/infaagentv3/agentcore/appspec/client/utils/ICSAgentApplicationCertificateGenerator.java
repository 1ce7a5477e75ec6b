/*
 * Requests a signed certificate for the agent and writes the resulting key and trust material to
 * disk in several formats. generateKeyAndCertificate is the entry point. It creates a fresh RSA
 * key pair, builds a PEM CSR with generateCsr, and POSTs it through an authenticated, retrying
 * RestTemplate. It then passes the returned certificate bundle to writeCertificates and the trust
 * bundle to writeTrustCertificates. The security provider is chosen once per class load, and the
 * key generator, certificate factory and PKCS#8 encryptor all use it, so every object comes from
 * the same provider.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.dsg.icp.infaCrypto.INFACrypto;
import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.TimeBoundedBackOffPolicyFactory;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.IdentityServiceAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentitySessionManagerRetryPolicy;
import com.valmeto.saas.infaagent.commons.impls.IdentitySessionManagerImpl;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Implementation to generate Application's Certificates
 *
 */
public class ICSAgentApplicationCertificateGenerator implements AgentApplicationCertificateGenerator {

    private static final Logger log = LoggerFactory.getLogger(ICSAgentApplicationCertificateGenerator.class);

    /**
     * Set from initBCProvider during static initialisation, so the provider is registered before
     * any constructor or static helper asks for it by name. It holds "BCFIPS" when that provider
     * is already installed, otherwise "BC".
     */
    private static final String BC_PROVIDER_NAME = initBCProvider();

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final RestTemplate restTemplate;

    private final AgentProperties agentProperties;

    private final AgentCoreCfg agentcoreCfg;

    private final KeyPairGenerator keyPairGenerator;

    private final CertificateFactory certificateFactory;

    private static String initBCProvider() {
        // When a FIPS provider is already registered it is reused as is; otherwise the standard
        // BouncyCastle provider is added to the JVM-wide provider list, which affects the whole
        // process, not only this class.
        if ( Security.getProvider("BCFIPS") != null ) {
            return "BCFIPS";
        }
        Security.addProvider( new BouncyCastleProvider());
        return "BC";
    }

    /**
     * Constructor to initialize global parameters from input
     *
     * @param agentProperties
     * @param agentcoreCfg
     * @throws GeneralSecurityException
     */
    public ICSAgentApplicationCertificateGenerator(AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) throws GeneralSecurityException {
        this.agentProperties = agentProperties;
        this.agentcoreCfg = agentcoreCfg;

        // Config values are in seconds and the back-off factory takes milliseconds; for example a
        // timeout of 60 and an interval of 5 become 60000 ms and 5000 ms.
        BackOffPolicyFactory backoffFactory = new TimeBoundedBackOffPolicyFactory(agentcoreCfg.getAppspecRetryTimeout() * 1000L, agentcoreCfg.getAppspecRetryInterval() * 1000L);

        // This service client is built without the interceptor, because the session manager uses
        // it to obtain the identity session that the interceptor below then attaches to CA
        // requests.
        MaService maService = RestTemplateBuilder.builder()
                .buildFromSpringMVC(MaService.class, HttpUtil.getBaseURL(agentProperties.getMasterUrl()));
        IdentitySessionManagerImpl sessionManager = new IdentitySessionManagerImpl(maService, agentProperties);


        // The lambda given to the retry policy returns true for every URL, HTTP method and
        // exception. Whether a failed call is repeated therefore depends on the session-manager
        // policy and the time-bounded back-off.
        this.restTemplate = RestTemplateBuilder.builder()
                .withInterceptor(new IdentityServiceAuthenticationInterceptor(sessionManager))
                .withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager, (url, httpMethod, e) -> true))
                .withBackOffPolicyFactory(backoffFactory).build();
        // Each generateKeyAndCertificate call draws a new 2048-bit RSA pair from this generator,
        // so a key is never reused between calls.
        this.keyPairGenerator = KeyPairGenerator.getInstance("RSA", BC_PROVIDER_NAME);
        this.keyPairGenerator.initialize(2048, new SecureRandom());
        this.certificateFactory = CertificateFactory.getInstance("X.509", BC_PROVIDER_NAME);
    }

    /**
     * Method to generate all INFA application certificates and store them in the destination folder
     *
     * @param baseName
     * @param destDirPath
     * @param keystorePassword
     * @param truststorePassword
     * @throws Exception
     */
    public void generateKeyAndCertificate(String baseName, Path destDirPath, String keystorePassword, String truststorePassword) throws Exception {
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        // The subject's CN is fixed to localhost, and because no alternate hosts are passed, the
        // CSR carries no subjectAltName extension.
        String csrPem = generateCsr(String.format("CN=%s, OU=ICS, O=Informatica, C=US", "localhost"), keyPair);

        // Sign
        ObjectNode csrNode = new ObjectNode(JsonNodeFactory.instance);
        csrNode.put("csr", csrPem);
        log.debug(objectMapper.writeValueAsString(csrNode));

        // The sign endpoint sits under the pod URL rather than the master URL. The JSON response
        // is expected to contain a "bundle" field and either "trust_bundle" or "root".
        ObjectNode bundleNode = restTemplate.postForObject(agentProperties.getPodUrl() + "/ca-service/api/v1/Sign", csrNode, ObjectNode.class);
        log.debug(objectMapper.writeValueAsString(bundleNode));

        String crtBundlePem = bundleNode.get("bundle").textValue();
        // The identity files are written before any trust field is read, so a response that lacks
        // both trust fields still leaves the keystore and key files on disk.
        writeCertificates(keyPair, crtBundlePem, baseName, destDirPath, keystorePassword);

        // Get trust certificate
        String trustBundlePem = null;
        JsonNode trustBundleNode = null;

        // "trust_bundle" is preferred. If it is missing, or its text is null or empty, the code
        // falls back to "root". For example, a response with trust_bundle "" and a root PEM writes
        // the root PEM as the trust material.
        if((trustBundleNode = bundleNode.get("trust_bundle")) != null) {
            trustBundlePem = trustBundleNode.textValue();
        }

        if (StringUtil.isNullOrEmpty(trustBundlePem)) {
            trustBundlePem = bundleNode.get("root").textValue();
        }
        writeTrustCertificates(trustBundlePem, baseName, destDirPath, truststorePassword);

    }

    /**
     * Once Certificate is signed then will write it into files
     *
     * @param rootCrtPem
     * @param baseName
     * @param destDirPath
     * @param truststorePassword
     * @throws Exception
     */
    private void writeTrustCertificates(String rootCrtPem, String baseName, Path destDirPath, String truststorePassword) throws Exception {
        // The new truststore starts as a copy of the running JDK's cacerts, so the output holds
        // the JDK's CAs plus the CA certificates returned here.
        KeyStore trustStore = KeyStore.getInstance("jks");
        // Load certs from the built-in JDK truststore
        Path builtinTruststorePath = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");

        // The password for cacerts is not taken from the method arguments. It is recovered by
        // INFACrypto.decrypt from two Base64 values in the agent core config and read as UTF-8.
        byte[] passwordBytes = INFACrypto.decrypt(Base64.getDecoder().decode(agentcoreCfg.getJdkKeystorePasswordKey()), Base64.getDecoder().decode(agentcoreCfg.getJdkKeystorePasswordCipher()));
        String password = new String(passwordBytes, "UTF-8");
        try (InputStream is = Files.newInputStream(builtinTruststorePath)) {
            trustStore.load(is, password.toCharArray());
        }
        // Every certificate in the PEM gets its own alias, numbered from 0 in file order; for
        // baseName "agent" and two certificates the aliases are agent-0 and agent-1.
        int i = 0;
        for (java.security.cert.Certificate cert : certificateFactory.generateCertificates(new ByteArrayInputStream(rootCrtPem.getBytes(StandardCharsets.UTF_8)))) {
            trustStore.setCertificateEntry(String.format("%s-%d", baseName, i++), cert);
        }

        // Write new truststore with new cert added
        writeKeyStore(trustStore, destDirPath.resolve(baseName + "-truststore.jks"), truststorePassword.toCharArray());

        // Write PEM bundle
        Path pemPath = destDirPath.resolve(baseName + "-ca-bundle.pem");
        // The trust PEM is written byte for byte as received, next to the JKS truststore, for
        // consumers that read PEM rather than JKS.
        Files.write(pemPath, rootCrtPem.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Store Certificates into different Stores
     *
     * @param keyPair
     * @param crtBundlePem
     * @param baseName
     * @param destDirPath
     * @param keystorePassword
     * @throws Exception
     */
    private void writeCertificates(KeyPair keyPair, String crtBundlePem, String baseName, Path destDirPath, String keystorePassword) throws Exception {
        // Loading with a null stream turns this into a new empty keystore. It is written
        // immediately as the "-empty-keystore.jks" file, before the key entry is added, so that
        // file holds no entries but uses the same password.
        KeyStore keyStore = KeyStore.getInstance("jks");
        keyStore.load(null, null);
        writeKeyStore(keyStore, destDirPath.resolve(baseName + "-empty-keystore.jks"), keystorePassword.toCharArray());

        // The zero-length array only fixes the element type for toArray; the chain keeps the order
        // of the certificates in the PEM bundle.
        java.security.cert.Certificate[] chain = new java.security.cert.Certificate[0];
        chain = certificateFactory.generateCertificates(new ByteArrayInputStream(crtBundlePem.getBytes(StandardCharsets.UTF_8))).toArray(chain);
        // PrivateKeyEntry rejects an empty chain, so a bundle that parses to no certificates fails
        // here, before the keystore, key and cert-bundle files are written. The entry password
        // equals the store password.
        keyStore.setEntry(baseName, new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), chain),
                new KeyStore.PasswordProtection(keystorePassword.toCharArray()));

        // write keystore
        writeKeyStore(keyStore, destDirPath.resolve(baseName + "-keystore.jks"), keystorePassword.toCharArray());
        // The same keystore password encrypts the PEM private key, so one secret opens both the
        // JKS entry and the key file.
        writePrivateKey(keyPair.getPrivate(), keystorePassword, destDirPath.resolve(baseName + "-key.pem"));
        writeCertBundle(chain, destDirPath.resolve(baseName + "-cert-bundle.pem"));
    }

    /**
     * Method to store into KeyStore using Java READ/WRITE API
     *
     * @param ks
     * @param destPath
     * @param password
     * @throws Exception
     */
    static void writeKeyStore(KeyStore ks, Path destPath, char[] password) throws Exception {
        // Files.newOutputStream with no options creates the file or truncates an existing one, so
        // each call replaces the previous store at that path.
        try (OutputStream os = Files.newOutputStream(destPath)) {
            ks.store(os, password);
        }
    }

    /**
     * Once Certificates are signed then Encrypt PrivateKey with OPENSSL's encryption algorithm AES128
     *
     * @param key
     * @param password
     * @param keyPath
     * @throws Exception
     */
    static void writePrivateKey(PrivateKey key, String password, Path keyPath) throws Exception {
        // The key is written as encrypted PKCS#8 PEM using AES-128 in CBC mode, through the
        // provider chosen at class load.
        JceOpenSSLPKCS8EncryptorBuilder encryptorBuilder = new JceOpenSSLPKCS8EncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC);
        encryptorBuilder.setProvider(BC_PROVIDER_NAME);
        encryptorBuilder.setPasssword(password.toCharArray());
        JcaPKCS8Generator pkcs8Generator = new JcaPKCS8Generator(key, encryptorBuilder.build());

        try (Writer writer = Files.newBufferedWriter(keyPath, StandardCharsets.UTF_8); JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(pkcs8Generator.generate());
        }
    }

    /**
     * Write as PEM form into Disk
     *
     * @param chain
     * @param certBundlePath
     * @throws IOException
     */
    static void writeCertBundle(java.security.cert.Certificate[] chain, Path certBundlePath) throws IOException {
        // Certificates are appended one PEM block after another in array order, so the file
        // mirrors the chain stored in the keystore.
        try (Writer writer = Files.newBufferedWriter(certBundlePath, StandardCharsets.UTF_8); JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            for (java.security.cert.Certificate c : chain) {
                pemWriter.writeObject(c);
            }
        }
    }

    /**
     * Generate CSR request with public key
     *
     * @param subject
     * @param keyPair
     * @param alternateHosts
     * @return
     * @throws IOException
     * @throws OperatorCreationException
     */
    static String generateCsr(String subject, KeyPair keyPair, String... alternateHosts) throws IOException, OperatorCreationException {
        // Only the public key goes into the request. The private key is used only to sign the CSR,
        // which is how the CA can verify that the requester holds the key.
        JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(new X500Principal(subject), keyPair.getPublic());

        JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder("SHA256withRSA");
        ContentSigner contentSigner = contentSignerBuilder.build(keyPair.getPrivate());

        // The extension-request attribute is added only when at least one alternate host is given;
        // each host becomes a non-critical dNSName entry in the subjectAltName.
        if (alternateHosts.length > 0) {
            GeneralName[] generalNames = new GeneralName[alternateHosts.length];
            int i = 0;
            for (String alternateHost : alternateHosts) {
                generalNames[i++] = new GeneralName(GeneralName.dNSName, alternateHost);
            }
            GeneralNames subjectAltName = new GeneralNames(generalNames);

            ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();
            extensionsGenerator.addExtension(Extension.subjectAlternativeName, false, subjectAltName);
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensionsGenerator.generate());
        }

        PKCS10CertificationRequest csr = builder.build(contentSigner);

        // The CSR is returned as PEM text so it can be placed directly in the JSON body sent to
        // the sign endpoint.
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter pw = new JcaPEMWriter(sw)) {
            pw.writeObject(csr);
        }
        return sw.toString();
    }

}
