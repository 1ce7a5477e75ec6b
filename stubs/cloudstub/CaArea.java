/*
 * Cloud stand-in area (not the real certificate authority): a CA key and self-signed CA certificate made
 * when the stand-in starts, which signs the certificate requests of registered agents for their apps.
 *   POST /ca-service/api/v1/Sign   {csr: PEM}  (an agent's IDS-SESSION-ID)
 *        -> {bundle: the signed certificate then the CA's, trust_bundle: the CA's, root: the CA's}
 */
package cloudstub;

import cloudstub.AgentArea.Agent;
import cloudstub.CloudStandIn.Request;
import cloudstub.CloudStandIn.Response;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

final class CaArea {

    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final CloudStandIn cloud;
    private final KeyPair caKey;
    private final X509Certificate caCert;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    private CaArea(CloudStandIn cloud) throws Exception {
        this.cloud = cloud;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        this.caKey = gen.generateKeyPair();
        X500Principal subject = new X500Principal("CN=Cloud stand-in CA, O=cloudstub");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(serial.getAndIncrement()),
                new Date(now - 60000), new Date(now + 10 * YEAR), subject, caKey.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        this.caCert = new JcaX509CertificateConverter().getCertificate(b.build(signer()));
    }

    static void register(CloudStandIn cloud) {
        CaArea ca;
        try {
            ca = new CaArea(cloud);
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the CA key", e);
        }
        cloud.route("POST", "/ca-service/api/v1/Sign", ca::sign);
    }

    private ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate());
    }

    private Response sign(Request r) throws Exception {
        Agent agent = AgentArea.sessionAgent(cloud, r);
        if (agent == null) {
            return IdentityArea.refused(cloud, r, "agent session");
        }
        Object parsed;
        try (PEMParser pem = new PEMParser(new StringReader(r.json().path("csr").asText()))) {
            parsed = pem.readObject();
        }
        if (!(parsed instanceof PKCS10CertificationRequest)) {
            cloud.event("agent " + agent.id + " sent no certificate request to sign");
            return IdentityArea.error(400, "csr is not a PEM certificate request");
        }
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) parsed);
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(serial.getAndIncrement()), new Date(now - 60000), new Date(now + YEAR),
                csr.getSubject(), csr.getPublicKey());
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(b.build(signer()));
        cloud.event("CA signed a certificate for " + csr.getSubject() + " of agent " + agent.id);
        String ca = pem(caCert);
        return Response.json(200, Map.of("bundle", pem(cert) + ca, "trust_bundle", ca, "root", ca));
    }

    private static String pem(Object o) throws IOException {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter w = new JcaPEMWriter(out)) {
            w.writeObject(o);
        }
        return out.toString();
    }
}
