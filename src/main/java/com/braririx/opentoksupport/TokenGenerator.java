/*
 * Builds a signed session token on the client. generateToken puts the session id, times, a fixed
 * publisher role, URL-encoded connection data and a random nonce into a query string. It signs
 * that string with HMAC-SHA1 under the secret, turning the signature into lowercase hex with
 * bytesToHex. It then prefixes the partner id and signature, Base64-encodes the result and adds
 * "T1==".
 */
package com.braririx.opentoksupport;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public class TokenGenerator {

	public static interface SessionDataInterface {
		/**
		 * uid and time created and accecibilty of that object is don't take care about in its implementing
		 * @return jsonString
		 * @throws JSONException
		 */
		String getJsonString() throws JSONException;
	}
	
    public static String generateToken(String API_KEY, String sessionId, String API_SECRET, SessionDataInterface connectionData, int createTime, int expireTime) {
        // The nonce lies in 0..999998.
        int nonce_Int = new SecureRandom().nextInt(999999);
        String nonce = String.valueOf(nonce_Int);
        
        String strToken = "";
        
        try {
        	// If serialisation throws, strToken stays "" and connection_data is sent empty.
        	strToken = connectionData.getJsonString();
		} catch (JSONException e) {
			// no data catch this situation in inheriting method
		}
        
        try {
			// Encoding keeps JSON characters such as & and = from splitting the query string.
			strToken = URLEncoder.encode(strToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        String dataString = "session_id=" + sessionId + "&create_time="
                + createTime + "&expire_time=" + expireTime + "&role=publisher&connection_data=" +strToken + "&nonce=" + Integer.parseInt(nonce) ;

        String sig = null;
		try {
			sig = computeHMACSHA1(API_SECRET, dataString);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

        // Layout: partner_id=KEY&sig=HEX:dataString. The signature covers only the part after the
        // colon.
        String decoded_str = "partner_id=" + API_KEY + "&sig=" + sig + ":" + dataString;
        byte[] bytes = decoded_str.getBytes();

        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the token.
        String encoded_str = "T1==" + android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        return encoded_str;
    }

    private static String computeHMACSHA1(String key, String text) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] signature = mac.doFinal(text.getBytes());
            return bytesToHex(signature);
    }

    private static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Each byte becomes two lowercase hex digits. For example, 0x0A gives "0a", and -1 masks to
     * 255, giving "ff".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
