/*
 * Static helpers used across the app: a SHA-256 hex digest of input with an app string resource
 * appended, a country code and name taken from the SIM or locale, date formatting, name-based
 * resource lookups for achievement texts and difficulty labels, and dp-based bitmap scaling. The
 * methods share no state; each reads what it needs from the Context or Resources passed in.
 */
package com.lorviza.geoquiz.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.TypedValue;

import com.lorviza.geoquiz.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

public class Tools {
    public static String getHash(Context context, String str) {
        // Appends the R.string.secret_key resource to the input before hashing.
        str += context.getString(R.string.secret_key);
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            Log.e("Tools", "No hash algorithm");
            // If SHA-256 is unavailable, an empty string is returned instead of a hash.
            return "";
        }
        // getBytes uses the platform default charset.
        byte[] data = sha.digest(str.getBytes());
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, leaving
            // zero-padded pairs: byte 0x0a becomes 266, then "10a", then "0a". The 32-byte digest
            // gives 64 characters.
            String hex = Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
            hash.append(hex);
        }
        return hash.toString();
    }

    public static String getCountryCode(Context context) {
        String code = "";
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tManager != null) {
            code = tManager.getSimCountryIso();
        }
        
        // Falls back to the locale's country when there is no SIM country; the result can still be
        // empty.
        if (code == null || code.isEmpty()) {
            code = context.getResources().getConfiguration().locale.getCountry();
        }
        
        return code;
    }
    
    public static String getDefaultCountryName(Context context) {
        String countryCode = getCountryCode(context);
        return getCountryName(countryCode);
    }
    
    public static String getCountryName(String code) {
        // The country name is rendered in the default display locale.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), code);
        return locale.getDisplayCountry();
    }

    public static CharSequence getDateTimeString(Date date) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static CharSequence getAchievmentDescription(Context context, String achievementId) {
        Log.i("tools", "achievmentsDescr: " + achievementId);
        // getIdentifier returns 0 for a missing <id>_descr string, and getString then throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(
                "string/" + achievementId + "_descr", null, context.getPackageName());
        return context.getString(resourceId);
    }

    public static String getAchievmentTitle(Context context, String achievementId) {
        // Same lookup as the description, with the _title suffix.
        int resourceId = context.getResources().getIdentifier("string/" + achievementId + "_title",
                null, context.getPackageName());
        return context.getString(resourceId);
    }

    public static String getDifficultyName(Resources res, int difficulty) {
        switch (difficulty) {
            case 1:
                return res.getString(R.string.easy);
            case 2:
                return res.getString(R.string.medium);
            case 3:
                return res.getString(R.string.hard);
            default:
                // Any value outside 1 to 3 yields null.
                return null;
        }
    }

    /**
     * Creates scaled bitmap
     * 
     * @param res resources
     * @param width width
     * @param height height
     * @param temp original image
     * @return scaled bitmap
     */
    public static Bitmap createScaledBitmap(Resources res, float width, float height, Bitmap temp) {

        // calculate image size
        float imageRatio = temp.getWidth() / (float) temp.getHeight();
        // Portrait images are fitted to the given height, and landscape or square images to the
        // given width, keeping the aspect ratio: a 200 x 100 bitmap with width 50 dp on density 2
        // becomes 100 x 50 pixels.
        float w, h;
        if (temp.getHeight() > temp.getWidth()) {
            h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    height, res
                            .getDisplayMetrics());
            w = h * imageRatio;
        } else {
            w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    width, res
                            .getDisplayMetrics());
            h = w / imageRatio;
        }
        // create scaled image
        return Bitmap.createScaledBitmap(temp, (int) w, (int) h, true); // w,h - size of image
    }
}
