package icon;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * DES encryption of the passwords and keys remembered in serverlist.txt. The ciphertext is
 * Base64 text, so it holds none of the separators of a server list line (: ~ | * ?).
 */
class DesEncrypter {
    private final Cipher ecipher = Cipher.getInstance("DES");
    private final Cipher dcipher = Cipher.getInstance("DES");

    DesEncrypter(SecretKey key) throws GeneralSecurityException {
        ecipher.init(Cipher.ENCRYPT_MODE, key);
        dcipher.init(Cipher.DECRYPT_MODE, key);
    }

    String encrypt(String plain) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(ecipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Bad Base64 text throws IllegalArgumentException, a wrong key a GeneralSecurityException. */
    String decrypt(String cipherText) throws GeneralSecurityException {
        return new String(dcipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
}
