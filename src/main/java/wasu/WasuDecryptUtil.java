/*
 * Decrypts hex-encoded RSA ciphertext with one of two built-in private keys chosen by a key id.
 * decrypt picks the key, and rsaDecryptHex turns the hex text into bytes and cuts them into
 * modulus-sized blocks. It decrypts each block with PKCS#1 padding and joins the plaintext
 * strings. Any failure is printed and gives null.
 */
package wasu;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class WasuDecryptUtil {

    /**
     * Builds a key from decimal modulus and exponent strings; a parse or key-spec failure is
     * printed and returns null, which decrypt treats as no key.
     */
    private static RSAPrivateKey createRsaPrivateKey(String modulusString, String privateExponentString) {
        try {
            BigInteger modulus = new BigInteger(modulusString);
            BigInteger privateExponent = new BigInteger(privateExponentString);
            return (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String rsaDecryptHex(String source, RSAPrivateKey key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each RSA block is as long as the modulus in bytes, e.g. 128 for a 1024-bit modulus.
        int block = key.getModulus().bitLength() / 8;
        byte[] buf = source.getBytes();
        byte[] rsaByte = hexToBytes(buf, buf.length);
        String decrypt = "";
        byte[][] ops = splitIntoBlocks(rsaByte, block);
        for (byte[] op : ops) {
            // Each block's plaintext is decoded with the platform default charset and appended in
            // block order.
            decrypt += new String(cipher.doFinal(op));
        }
        return decrypt;
    }

    public static String decrypt(String key, String encrypt) {
        if (key == null || key == "") {
            return null;
        }
        RSAPrivateKey prikey = null;
        // Only the ids "1" and "2" select a key; any other id leaves prikey null, so the method
        // returns null.
        if ("1".equals(key)) {
            prikey = createRsaPrivateKey("YOUR_RSA_MODULUS_1", "YOUR_RSA_PRIVATE_EXPONENT_1");
        } else if ("2".equals(key)) {
            prikey = createRsaPrivateKey("YOUR_RSA_MODULUS_2", "YOUR_RSA_PRIVATE_EXPONENT_2");
        }
        try {
            if (prikey != null) {
                return rsaDecryptHex(encrypt, prikey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads two hex characters per output byte, high nibble first: for "4a", 4 shifted left by 4
     * is 64, plus 10 gives 74.
     */
    private static byte[] hexToBytes(final byte[] hex, int length) {
        byte[] bytes = new byte[length / 2];
        int n = 0;
        for (int i = 0; i < (length + 1) / 2; i += 1) {
            bytes[i] = hexDigitValue(hex[n++]);
            bytes[i] = (byte) (bytes[i] << 4);
            bytes[i] = (byte) (bytes[i] + ((n >= length) ? 0 : hexDigitValue(hex[n++])));
        }
        return bytes;
    }

    /**
     * Maps 0-9 and either case of A-F to the values 0 through 15.
     */
    private static byte hexDigitValue(byte x) {
        byte digit;
        if (x >= '0' && x <= '9') {
            digit = (byte) (x - '0');
        } else if (x >= 'A' && x <= 'F') {
            digit = (byte) (x - 'A' + 10);
        } else if (x >= 'a' && x <= 'f') {
            digit = (byte) (x - 'a' + 10);
        } else {
            digit = (byte) (x - '0');
        }
        return digit;
    }

    /**
     * Cuts the array into size-byte blocks and zero-pads a shorter tail to full size. For example,
     * 300 bytes at size 128 give three blocks, and the last holds 44 data bytes.
     */
    private static byte[][] splitIntoBlocks(byte[] bytes, int size) {
        int nBlocks = bytes.length / size;
        if (bytes.length % size != 0) {
            nBlocks++;
        }
        byte[][] b = new byte[nBlocks][];
        for (int i = 0; i < nBlocks; ++i) {
            byte[] newBlock = new byte[size];
            if (i == nBlocks - 1 && bytes.length % size != 0) {
                System.arraycopy(bytes, i * size, newBlock, 0, bytes.length % size);
            } else {
                System.arraycopy(bytes, i * size, newBlock, 0, size);
            }
            b[i] = newBlock;
        }
        return b;
    }

}
