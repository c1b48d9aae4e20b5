package com.ibm.tivoli.maximo.skd.applet.filter;

/**
 * Matching of a value against a pattern as in a "like" of a query: % stands for any characters,
 * none included, and _ for one character.
 */
public class Matches {

	public static boolean doesMatch(String pattern, String value) {
		return matches(pattern, 0, value, 0);
	}

	private static boolean matches(String p, int i, String v, int j) {
		while (i < p.length()) {
			char c = p.charAt(i);
			if (c == '%') {
				// Consecutive % signs act as one. A trailing % matches whatever is left.
				while (i < p.length() && p.charAt(i) == '%')
					i++;
				if (i == p.length())
					return true;
				// k starts at j, so % can match nothing: "a%c" matches both "ac" and "abc".
				for (int k = j; k <= v.length(); k++)
					if (matches(p, i, v, k))
						return true;
				return false;
			}
			if (j >= v.length() || (c != '_' && c != v.charAt(j)))
				return false;
			i++;
			j++;
		}
		// Once the pattern is used up, the value must be used up too.
		return j == v.length();
	}
}
