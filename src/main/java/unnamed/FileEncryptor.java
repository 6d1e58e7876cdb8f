/*
 * Encrypts and decrypts files with AES/CBC/PKCS5Padding, streaming 4096 bytes at a time through a
 * CipherInputStream from createCipher. createCipher sets up a static preferences store and loads
 * or creates one stored key, so encryptFile and decryptToTempFile share the same key. Failures are
 * logged and returned as false or null instead of thrown.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptor {

    public static FileEncryptor instance;

    /**
     * While this is null, createCipher repeats the preferences setup on each call.
     */
    public static SecurePrefs preferences;

    /**
     * Decrypts filePath into a new temp file in the cache directory and returns it, or null on any
     * exception.
     */
    public static File decryptToTempFile(
            Context context,
            String filePath,
            String fileName
    ) {

        try {

            // createTempFile needs a prefix of at least three characters, so a shorter fileName
            // throws and ends in null. deleteOnExit removes the file at normal JVM exit.
            File outputFile = File.createTempFile(fileName, "", context.getCacheDir());
            outputFile.deleteOnExit();

            FileInputStream in = new FileInputStream(filePath);
            FileOutputStream out = new FileOutputStream(outputFile);

            byte[] buffer = new byte[4096];
            int read;

            CipherInputStream cis = new CipherInputStream(in, createCipher(context, Cipher.DECRYPT_MODE));
            // Decryption happens inside read, and the padding is stripped, so 112 encrypted bytes
            // come out as the original 100.
            while ((read = cis.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            cis.close();

            return outputFile;

        } catch (Exception e) {

            DebugLog.log("DLOG", "File Decryption failed.\n" + "Exception: " + e.getMessage());
            return null;
        }

    }

    /**
     * Encrypts filePath in place through a sibling temp file and returns true only when that copy
     * is renamed onto the original path.
     */
    public static boolean encryptFile(
            Context context,
            String filePath
    ) {

        DebugLog.log("DLOG", "Encrypting file... " + filePath);

        // For "/music/a.mp3", the ciphertext goes first to "/music/a.mp3_tmp".
        String outputFilePath = filePath + "_tmp";

        try {

            FileInputStream in = new FileInputStream(filePath);
            FileOutputStream out = new FileOutputStream(outputFilePath);

            byte[] buffer = new byte[4096];
            int read;

            CipherInputStream cis = new CipherInputStream(in, createCipher(context, Cipher.ENCRYPT_MODE));
            // Padding grows the output to the next multiple of 16 bytes: 100 bytes become 112, and
            // 16 become 32.
            while ((read = cis.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            cis.close();

            File originalFile = new File(filePath);
            File encryptedFile = new File(outputFilePath);

            // The original is deleted before the rename, and a failed rename returns false.
            if (originalFile.exists()) {
                originalFile.delete();
            }
            if (!encryptedFile.renameTo(originalFile)) {
                return false;
            }

            return true;

        } catch (Exception e) {

            DebugLog.log("DLOG", "File Encryption failed.\n" + "Exception: " + e.getMessage());
            return false;
        }

    }

    /**
     * Declared exceptions propagate to both file methods, which catch them.
     */
    public static Cipher createCipher(Context context, int opmode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (instance == null) {
            instance = new FileEncryptor();
        }
        if (preferences == null) {

            // API 23 and up open EncryptedSharedPreferences "encPreferences" under an AES256-GCM
            // master key, and a failure is only logged. Older APIs use private "Preferences".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (SecurePrefs.sharedPreferences == null) {
                    try {

                        SecurePrefs.sharedPreferences = EncryptedSharedPreferences.create("encPreferences",
                                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                                context.getApplicationContext(),
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

                    } catch (Exception e) {

                        DebugLog.log("DLOG", e.getLocalizedMessage());
                    }
                }

            } else {
                SecurePrefs.sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            }
            preferences = SecurePrefs.instance;
        }

        final String SECRET_KEY = "SECRET_KEY";
        SecretKey secretKey;
        String keyString = SecurePrefs.sharedPreferences.getString(SECRET_KEY, null);
        // A stored 256-bit key is 32 bytes, which NO_WRAP Base64 keeps as 44 characters. An absent
        // or empty value instead generates and saves a new key.
        if (keyString != null && !keyString.isEmpty()) {
            byte[] key = Base64.decode(keyString, Base64.NO_WRAP);
            secretKey = new SecretKeySpec(key, 0, key.length, "AES");
        } else {
            SecureRandom random = new SecureRandom();
            KeyGenerator keyGen = null;
            try {
                keyGen = KeyGenerator.getInstance("AES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            keyGen.init(256, random);
            secretKey = keyGen.generateKey();
            keyString = Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP);
            // apply updates the in-memory preferences at once, so later calls read this key back.
            SecurePrefs.sharedPreferences.edit().putString(SECRET_KEY, keyString).apply();
        }

        // Both modes use the same key bytes and an IV array of the block size (16 for AES), so
        // decryption mirrors encryption.
        if (opmode == Cipher.ENCRYPT_MODE) {
            byte[] keyValue = secretKey.getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(keyValue, 0, keyValue.length, "AES");
            cipher.init(Cipher.ENCRYPT_MODE,
                    keySpec,
                    new IvParameterSpec(new byte[cipher.getBlockSize()]));
        } else {
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKey,
                    new IvParameterSpec(new byte[cipher.getBlockSize()]));
        }

        return cipher;
    }

}
