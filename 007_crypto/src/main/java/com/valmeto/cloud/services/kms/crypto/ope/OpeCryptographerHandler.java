/*
 * Order preserving encryption of Integer and Long values: initializeOPE derives a key per org and
 * value type, and encryptOPE runs a binary search over the unsigned 64-bit domain, giving each
 * node's midpoint an image inside the range that node still owns. Images come from draw, an HMAC
 * of the node's bounds, so one key always yields the same tree for every value.
 */
package com.valmeto.cloud.services.kms.crypto.ope;

import com.valmeto.cloud.services.kms.crypto.ope.model.OPEAttributes;
import com.valmeto.cloud.services.kms.exception.KmsCryptographerException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Order preserving encryption of integer values: a keyed, deterministic, strictly increasing map of the
 * 64-bit signed range into [0, 2^128). The domain is halved step by step; each midpoint's image is drawn by
 * HMAC-SHA256 from the range values that leave enough room for both halves, so a < b gives enc(a) < enc(b).
 */
public class OpeCryptographerHandler {

    private static final String HMAC_ALG = "HmacSHA256";
    private static final BigInteger DOMAIN_MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);
    private static final BigInteger RANGE_MAX = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

    public OPE initializeOPE(OPEAttributes attr, byte[] keyBytes, String orgId) {
        if (attr == null || attr.getValueType() == null || keyBytes == null || keyBytes.length < 16 || orgId == null) {
            throw new KmsCryptographerException("OPE initialization needs attributes, a key of 16 bytes or more and an orgId");
        }
        // orgId and value type enter the derivation, so each org and each type encrypts under its
        // own key.
        byte[] key = hmac(keyBytes, ("OPE:" + orgId + ":" + attr.getValueType()).getBytes(StandardCharsets.UTF_8));
        return new OPE(attr, key);
    }

    public Object encryptOPE(OPE o, Object pt) {
        if (o == null || pt == null) {
            throw new KmsCryptographerException("OPE encryption needs an initialized OPE and a value");
        }
        long value;
        switch (o.getAttributes().getValueType()) {
            case INTEGER:
                if (!(pt instanceof Integer)) {
                    throw new KmsCryptographerException("OPE expects an Integer, got " + pt.getClass().getName());
                }
                value = (Integer) pt;
                break;
            case LONG:
                if (!(pt instanceof Long)) {
                    throw new KmsCryptographerException("OPE expects a Long, got " + pt.getClass().getName());
                }
                value = (Long) pt;
                break;
            default:
                throw new KmsCryptographerException("Unsupported OPE value type " + o.getAttributes().getValueType());
        }
        // Flipping the sign bit turns signed order into unsigned order.
        BigInteger x = new BigInteger(Long.toUnsignedString(value ^ Long.MIN_VALUE));
        // Long.MIN_VALUE becomes 0, -1 becomes 2^63-1 and 0 becomes 2^63; the search starts from
        // the whole domain and the whole range.
        BigInteger lo = BigInteger.ZERO;
        BigInteger hi = DOMAIN_MAX;
        BigInteger rlo = BigInteger.ZERO;
        BigInteger rhi = RANGE_MAX;
        while (lo.compareTo(hi) < 0) {
            BigInteger m = lo.add(hi).shiftRight(1);
            // min keeps one range value for each of lo..m-1 and max keeps one for each of m+1..hi,
            // so both halves still fit. First step: m = 2^63-1, so -1 goes left and 0 goes right.
            BigInteger min = rlo.add(m.subtract(lo));
            BigInteger max = rhi.subtract(hi.subtract(m));
            BigInteger image = min.add(draw(o.key, lo, hi, max.subtract(min).add(BigInteger.ONE)));
            // Disjoint ranges for the two halves are what keep the order.
            if (x.compareTo(m) <= 0) {
                hi = m;
                rhi = image;
            } else {
                lo = m.add(BigInteger.ONE);
                rlo = image.add(BigInteger.ONE);
            }
        }
        // The domain size is a power of two, so after 64 halvings lo equals hi, and x's ciphertext
        // is drawn from its own range.
        return rlo.add(draw(o.key, lo, hi, rhi.subtract(rlo).add(BigInteger.ONE)));
    }

    private static BigInteger draw(byte[] key, BigInteger lo, BigInteger hi, BigInteger width) {
        byte[] node = ByteBuffer.allocate(16).putLong(lo.longValue()).putLong(hi.longValue()).array();
        // width is never below 1, since a range always holds at least as many values as its
        // domain.
        return new BigInteger(1, hmac(key, node)).mod(width);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(HMAC_ALG);
            mac.init(new SecretKeySpec(key, HMAC_ALG));
            return mac.doFinal(data);
        } catch (GeneralSecurityException ex) {
            throw new KmsCryptographerException("OPE key derivation failed", ex);
        }
    }
}
