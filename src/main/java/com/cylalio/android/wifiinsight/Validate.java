/*
 * Validates the trimmed text of Android EditText fields and returns whether the input passed.
 * Problems are shown through the field's own error indicator, and each passing path clears that
 * indicator with setError(null). Empty text fails only when a check is marked required or is
 * hasText. The message for an empty required field is shared static state, so setRequiredPrompt
 * must be called before any check runs.
 */
package com.cylalio.android.wifiinsight;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validate   {

	/**
	 * Matches six colon-separated pairs of hex digits in either case, anchored so no other text
	 * may surround them.
	 */
	private static final String MAC_ADDR_REGEX = "^([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}$";
	/**
	 * Shown as the error text: an example of the accepted format rather than a description of it.
	 */
	private static final String MAC_ADDR_MSG = "00:aa:11:bb:22:cc";

	private static String sRequired;

	public static boolean isMacAddress(EditText editText, boolean required) {
        return isValid(editText, MAC_ADDR_REGEX, MAC_ADDR_MSG, required) ;
    }

    /**
     * Bounds are inclusive. Non-numeric text and numbers beyond int range both throw
     * NumberFormatException and report the same range with spaces around the dash. For example,
     * min 1 and max 10 give "1-10" for "42" and "1 - 10" for "abc".
     */
    public static boolean isValidNumber(EditText editText, int minValue, int maxValue, boolean required) {
        boolean isValid = true;
        String s = editText.getText().toString().trim() ;

        if (s.length() != 0){
            String message = null;
            try {
                int x = Integer.parseInt(s);
                if (x < minValue || x > maxValue)
                    message = minValue + "-" + maxValue;
            } catch (NumberFormatException nfe) {
                message = minValue + " - " + maxValue;
            }
            if (message != null) {
                editText.setError(message) ;
                isValid = false;
            }
            else
                editText.setError(null);
        }
        else if (required) {
            editText.setError(sRequired);
            isValid = false ;
        }
        else    // valid, but empty
            editText.setError(null);
        return isValid ;
    }

	//
    // Checks the trimmed text against regex; empty text is only an error when required.
    //
    public static boolean isValid(EditText editText, String regex, String errorMessage, boolean required) {
        boolean isValid = true;
        String s = editText.getText().toString().trim() ;

        if (s.length() != 0){
            if (!Pattern.matches(regex, s)) {
                editText.setError(errorMessage) ;
                isValid = false;
            }
            else
                editText.setError(null);
        }
        else if (required) {
            editText.setError(sRequired);
            isValid = false ;
        }
        else    // valid, but empty
            editText.setError(null);
        return isValid ;
    }


    public static boolean hasText(EditText editText) {
        boolean isValid = true ;
        String s = editText.getText().toString().trim() ;

        if (s.length() == 0){
            editText.setError(sRequired);
            isValid = false ;
        }
        else {
            editText.setError(null);
        }
        return isValid ;
    }

    public static void setRequiredPrompt(String required) {
        sRequired = required;
    }

}
