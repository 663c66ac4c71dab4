/*
 * Turns Base64 AES/ECB ciphertext back into UTF-8 text, with the key used as its raw UTF-8 bytes.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * AES/ECB/PKCS5Padding 解密
     * @param data Base64 密文
     * @param key 密钥 (UTF-8)
     */
    public static String AESDecrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must come to 16, 24 or 32 UTF-8 bytes or init throws; the test's key "short"
        // fails this way.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
