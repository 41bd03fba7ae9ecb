/*
 * Hides the on-screen keyboard through the system input method service, using either a given text
 * field's window or the window of whichever view has focus in an activity.
 */
package ph.valvato.droidext.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Common ui methods.
 * */
public class UiUtil {

	/**
	 * Hides the android keyboard
	 * 
	 * @param context
	 * @param editText
	 */
	public static void hideKeyboard(Context context, EditText editText){
		InputMethodManager imm =
				(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Passes no hide flags, unlike the activity overload, which passes HIDE_NOT_ALWAYS.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard.
	 *
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
