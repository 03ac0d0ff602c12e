package com.teltevia.android.web2rk.NetworkCall;

import android.content.Context;
import android.util.Log;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Security {

    Context context;
    static MessageDigest digest;

    public Security(Context _context) {
        context = _context;
    }

    //Generate sha256 hash
    public static String generateHash(String abc, String def) {

        // The two strings are joined with no separator, so ("ab","c") and ("a","bc") give the same
        // hash. Bytes use the platform default charset. Returns 64 lowercase hex characters, or
        // null if SHA-256 is unavailable.
        String str = abc + def;

        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes());
            return bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0–255; for example, -1 gives "ff" rather
            // than "ffffffff". Single digits are padded, so 0x0A becomes "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
                hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }


    //get the Authentication header along with url if participant
    public HashMap<String, String> getParticipantHeader() {
        HashMap<String, String> participantHeader = new HashMap<>();

        //getting token from SharedPreferences
        SharedPrefMemory shprfrnc = new SharedPrefMemory(context, 4, true);
        //putting the study and participant tokens into the header
        participantHeader.put("X-STUDY-TOKEN", context.getString(R.string.HTTP_X_STUDY_TOKEN));
        // Sent for calls made after participant login.
        participantHeader.put("X-PARTICIPANT-TOKEN", shprfrnc.getParticipantToken());
        // Only the header names are logged, so token values do not reach logcat.
        Log.d("Web2rk", "Setting ParticipantHeader: " + participantHeader.keySet());
        return participantHeader;
    }


    //get the Authentication header along with url if this a study
    // token(this token is only added to the header before participant login)
    public HashMap<String, String> getStudyToken() {
        HashMap<String, String> studyToken = new HashMap<>();
        //making a hash map and inserting the study token into the header
        studyToken.put("X-STUDY-TOKEN", context.getString(R.string.HTTP_X_STUDY_TOKEN));
        // Before login, the participant header is still present but empty.
        studyToken.put("X-PARTICIPANT-TOKEN", "");
        Log.d("Web2rk", "Setting Study token in header " + studyToken.keySet());
        return studyToken;
    }

}
