package unnamed;

import android.content.SharedPreferences;

/**
 * The preferences that keep FileEncryptor's key: EncryptedSharedPreferences from API 23 on, plain
 * private preferences before. FileEncryptor fills sharedPreferences on first use.
 */
public class SecurePrefs {

    public static final SecurePrefs instance = new SecurePrefs();

    public static SharedPreferences sharedPreferences;
}
