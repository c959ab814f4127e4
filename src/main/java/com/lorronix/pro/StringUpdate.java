package com.lorronix.pro;

/**
 * Text fixes for what the speech recognizer hands back.
 */
public class StringUpdate {

	/** The first letter upper case, the rest as spoken: "buy milk" gives "Buy milk". */
	public static String toSentenceCase(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}
}
