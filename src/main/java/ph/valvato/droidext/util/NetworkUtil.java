package ph.valvato.droidext.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Common network methods.
 */
public class NetworkUtil {
	
	/**
	 * Checks whether there is an active network.
	 * 
	 * @param context 
	 * @return true, if successful 
	 */
	public static boolean isInternetConnectionAvailable(Context context) { 
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
	    
		// Only an active network that is connected counts; null means there is none.
		if (netInfo != null && netInfo.isConnected()){
			return true;
		}
	    return false; 		
	} 
}
