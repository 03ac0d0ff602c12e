package com.teltevia.android.researchdroid.passcode;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Class used to encrypt and decrypt the passcode inserted by the user
 * Description of KEY and algorithm is defined here
 **/
public class AESCrypt {
    private static final String ALGORITHM = "AES";
    private static final String KEY = "REPLACE_WITH_KEY";//should be of length 16



    public static String encrypt(String value) throws Exception
    {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);//Algorithm
        cipher.init(Cipher.ENCRYPT_MODE, key);//Encrypt Mode
        byte [] encryptedByteValue = cipher.doFinal(value.getBytes("utf-8"));//Encrypted by bytes
        String encryptedValue64 = Base64.encodeToString(encryptedByteValue, Base64.DEFAULT);//Converting byte array to base64 string
        return encryptedValue64;

    }
    public static String decrypt(String value) throws Exception
    {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte [] decryptedValue64 = Base64.decode(value,Base64.DEFAULT);//We will first decode base64 string to byte array
        byte [] decryptedByteValue = cipher.doFinal(decryptedValue64);//Decrypt the byte array
        String decryptedValue = new String(decryptedByteValue,"utf-8");//Converting byte array to original string
        return decryptedValue;
    }

    private static Key generateKey() throws Exception
    {
        Key key = new SecretKeySpec(KEY.getBytes(), ALGORITHM);
        return key;
    }
}
