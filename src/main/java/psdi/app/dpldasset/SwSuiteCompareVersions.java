package psdi.app.dpldasset;

/**
 * Compares software version strings such as "2.10.1" part by part: parts are split at dots,
 * dashes, underscores and blanks; two numeric parts compare as numbers, other parts as text
 * (ignoring case), and a version that runs out of parts first is the lower one ("1.2" before
 * "1.2.1"). An empty or null version is lower than any other.
 */
public class SwSuiteCompareVersions
{
	private SwSuiteCompareVersions()
	{
	}

	/**
	 * @return a negative number, zero or a positive number as v1 is lower than, equal to or
	 *         higher than v2
	 */
	public static int compare(String v1, String v2)
	{
		String[] p1 = split(v1);
		String[] p2 = split(v2);
		// Compares only the parts both versions have; "2.10" against "2.9" stops at 10 > 9.
		for (int i = 0; i < Math.min(p1.length, p2.length); i++)
		{
			int c = comparePart(p1[i], p2[i]);
			if (c != 0)
				return c;
		}
		// Equal common parts leave the longer version higher, so "1.2" is below "1.2.0" rather
		// than equal to it.
		return Integer.compare(p1.length, p2.length);
	}

	private static String[] split(String version)
	{
		if (version == null || version.trim().isEmpty())
			return new String[0];
		// A run of separators splits once, so "1..2" and "1-2" give the same parts.
		return version.trim().split("[.\\-_ ]+");
	}

	private static int comparePart(String a, String b)
	{
		if (a.matches("\\d+") && b.matches("\\d+"))
			return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
		// A numeric part against text compares as text, so "10" is below "9a".
		return a.compareToIgnoreCase(b);
	}
}
