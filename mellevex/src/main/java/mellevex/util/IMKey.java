/*
 * Derives short keys from strings through an MD5 digest and checks a key by regenerating it and
 * comparing. Study keys combine an analyzer name with a study id.
 */
package mellevex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class IMKey {
    public static Base64.Encoder m_base64Encoder = Base64.getEncoder();
    
    // short key: 8 characters of the Base64 MD5 digest, or the hash code if MD5 is unavailable
    public static String genKey(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes());
            // The digest is 16 bytes, so its Base64 form has 24 characters. The input bytes come
            // from the platform default charset.
            return m_base64Encoder.encodeToString(md5.digest()).substring(3, 11);
        }catch(NoSuchAlgorithmException e) {
            return String.valueOf(src.hashCode());
        }
    }
    
    public static boolean checkKey(String src, String key) {
        return key.equals(genKey(src));
    }
    
    public static String genStudyKey(String analyzer, String study_id) {
        // checkStudyKey builds the same source string, so a key made here verifies there.
        return genKey(analyzer + Helper.replace(study_id, "P", ""));
    }
    
    public static boolean checkStudyKey(String analyzer, String study_id, String key) {
        return checkKey(analyzer + Helper.replace(study_id, "P", ""), key);
    }
}
