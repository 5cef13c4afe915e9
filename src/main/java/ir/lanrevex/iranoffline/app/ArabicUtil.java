package ir.lanrevex.iranoffline.app;

public class ArabicUtil {

	/**
	 * Latin digits become Persian digits; everything else stays.
	 */
	public static String convertDigits(String text) {
		StringBuilder out = new StringBuilder(text);
		for (int i = 0; i < out.length(); i++) {
			char c = out.charAt(i);
			if (c >= '0' && c <= '9')
				out.setCharAt(i, (char) ('۰' + c - '0'));
		}
		return out.toString();
	}
}
