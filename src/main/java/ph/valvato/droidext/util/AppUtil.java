package ph.valvato.droidext.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common functions which can be used by all Android apps are put here.
 */
public class AppUtil {
	
	
	/**
	 * Gets the hash key of a package's first signing signature.
	 *
	 * @param context 
	 * @param package_name 
	 * @return package hash key, or an empty string if unavailable
	 */
	public static String getPackageHashkey(Context context, String package_name){

        String hash_key = "";
        try {
        	PackageManager packageManager = context.getPackageManager();

            PackageInfo info = packageManager.getPackageInfo(package_name, PackageManager.GET_SIGNATURES);
            if (info.signatures.length!=0){
	            // Only the first signature is hashed; any others are ignored.
	            Signature signature = info.signatures[0];
	            // "SHA" selects SHA-1, a 20-byte digest that Base64 turns into 28 characters, plus
	            // the newline that Base64.DEFAULT appends.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            } else {
            	return hash_key;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // An unknown package and an unavailable algorithm both end here with the empty string.
        return hash_key;
    }
	
	
	/**
	 * Checks whether a package is installed.
	 *
	 * @param packageManager
	 * @param package_name
	 * @return true, if is app installed
	 */
	public static boolean isAppInstalled(PackageManager packageManager, String package_name) {
	     try {
	            // The flag only shapes the lookup; any package that is found gives true.
	            packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
	            return true;
	     }catch (PackageManager.NameNotFoundException e) {}
	            return false;
	}

	
}
