package app.util;

/**
 * String helpers that CLDC 1.1 lacks.
 */
public final class StringUtils {

	/**
	 * Returns text with every occurrence of from replaced by to, scanning left to right; the
	 * replacement is not scanned again.
	 */
	public static String replace(String text, String from, String to) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int found = text.indexOf(from);
		while (found != -1) {
			buffer.append(text.substring(start, found));
			buffer.append(to);
			start = found + from.length();
			found = text.indexOf(from, start);
		}
		buffer.append(text.substring(start));
		return(buffer.toString());
	}
}
