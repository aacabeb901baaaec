/*
 * Static helpers for package-manager lookups and a DES string round trip. They check whether a
 * package is installed, whether an activity resolves an intent, and what the app's label is, and
 * they encrypt or decrypt with the key in Constants.desKey. Every method catches its own failures.
 * The lookups then fall back to false or null, and the cipher pair hands back its input unchanged.
 */
package com.tormevex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.tormevex.sdk.log.Logger;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AppUtils {
	public static boolean isPackageInstalled(Context aContext, String aPkgName) {
		// Starts at true and is cleared only when the lookup returns null or throws
		// NameNotFoundException; the activity info requested by GET_ACTIVITIES is not read.
		boolean result = true;
		try {
			PackageInfo info = aContext.getPackageManager().getPackageInfo(aPkgName,
					PackageManager.GET_ACTIVITIES);
			if (info == null) {
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}

		return result;
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		boolean res = false;
		try {
			List<ResolveInfo> activities = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			// True when at least one activity matches the intent with no flags; a
			// NullPointerException, such as from a null context, leaves false.
			res = activities.isEmpty() == false;
		} catch (NullPointerException e) {
		}
		return res;
	}
	
	public static synchronized String getAppName(Context context) {
		String appNameStr = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// An app whose label is a literal rather than a resource has labelRes 0, getString
			// then throws, and the method returns null.
			int id = pi.applicationInfo.labelRes;
			appNameStr = context.getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appNameStr;
	}
	
	public static String encryptDes(String content) {
		try {
			// DESKeySpec takes the first 8 bytes of the UTF-8 key and throws if there are fewer;
			// that lands in the catch and the plain content is returned.
			DESKeySpec desKey = new DESKeySpec(com.tormevex.sdk.util.Constants.desKey.getBytes("UTF-8"));
			// create a cipher using that key
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKey);
			// The bare "DES" transformation uses the provider's default mode and padding, so
			// decryptDes must pass the same string to read the output back.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			
			byte[] cipherInfo = cipher.doFinal(content.getBytes("UTF-8"));
			// Base64.DEFAULT wraps lines and ends with a newline, so the result can hold line
			// breaks; decryptDes decodes with the same flag.
			return new String(Base64.encode(cipherInfo, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.logException(e);
		}
		return content;
	}
	
	public static String decryptDes(String cryptedContent) {
		try {
			// create the DES secret key from the bytes of the array
			DESKeySpec desKey = new DESKeySpec(com.tormevex.sdk.util.Constants.desKey.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKey);
			
			// getBytes() here and new String() below use the platform default charset, while
			// encryptDes encodes the plaintext as UTF-8.
			byte[] cipherInfoEncoded = cryptedContent.getBytes();
			byte[] cipherInfo = Base64.decode(cipherInfoEncoded, Base64.DEFAULT);
			
			// so decrypt the ciphertext!
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decrypedData = cipher.doFinal(cipherInfo);
			return new String(decrypedData);
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Any failure, such as bad padding from input that was never encrypted, returns the
		// argument unchanged.
		return cryptedContent;
	}
}
