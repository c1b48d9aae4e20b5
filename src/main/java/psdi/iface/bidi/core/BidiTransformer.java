package psdi.iface.bidi.core;

import java.awt.font.NumericShaper;
import java.text.Bidi;

/**
 * Transforms text from one bidi format to another. A format has five letters: the text type
 * (I implicit, V visual), the orientation (L left to right, R right to left, C contextual left
 * to right, D contextual right to left), symmetric swapping (Y, N), the text shaping (S shaped,
 * N nominal, I, M, F, B) and the numeral shaping (N nominal, H national, C contextual). Text
 * moves between implicit and visual order by the bidi algorithm of its orientation, mirrored
 * characters (brackets) swapped in the right-to-left runs where the visual side swaps, and its
 * digits become Arabic-Indic where the output's numerals are national and European where they
 * are nominal. Letter shapes are left as they are.
 */
public class BidiTransformer
{
    /**
     * Allowed letters for each of the five places, in order; place i gives error bit 1 << i.
     */
    private static final String[] LETTERS = {"IV", "LRCD", "YN", "SNIMFB", "NHC"};

    private final String in;
    private final String out;

    public BidiTransformer(String inFormat, String outFormat) throws BidiTransformationException
    {
        // Both formats are checked at construction, so transform never meets a bad one.
        this.in = check(inFormat, 100);
        this.out = check(outFormat, 101);
    }

    private static String check(String format, int code) throws BidiTransformationException
    {
        if (format == null)
            throw new BidiTransformationException(103, null);
        // A wrong length gives the code of the side, 100 for input and 101 for output, before any
        // letter is checked.
        if (format.length() != 5)
            throw new BidiTransformationException(code, format);
        // Letters are accepted in either case and kept upper case.
        String f = format.toUpperCase();
        int wrong = 0;
        for (int i = 0; i < 5; i++)
            if (LETTERS[i].indexOf(f.charAt(i)) < 0)
                wrong |= 1 << i;
        if (wrong != 0)
            throw new BidiTransformationException(Integer.bitCount(wrong) > 1 ? 31 : wrong, format);
        return f;
    }

    public String transform(String text) throws BidiTransformationException
    {
        // Null, empty text, and identical formats return the text as given.
        if (text == null || text.length() == 0 || in.equals(out))
            return text;
        String result = text;
        // Reordered when the text type changes, or when visual text moves between left-to-right
        // and right-to-left orientation.
        if (in.charAt(0) != out.charAt(0) || (in.charAt(0) == 'V' && rtl(in) != rtl(out)))
            result = reorder(result, in.charAt(0) == 'V' ? out : in, in.charAt(2) == 'Y' || out.charAt(2) == 'Y');
        // Digits change only for H or N output that differs from the input; contextual output (C)
        // leaves them as they are.
        if (out.charAt(4) == 'H' && in.charAt(4) != 'H')
            result = national(result);
        else if (out.charAt(4) == 'N' && in.charAt(4) != 'N')
            result = nominal(result);
        return result;
    }

    private static boolean rtl(String format)
    {
        return format.charAt(1) == 'R' || format.charAt(1) == 'D';
    }

    // the text in the other order: its runs as the bidi algorithm of the orientation lays them out
    private static String reorder(String text, String format, boolean swap)
    {
        // L, and any other letter, is left to right; C and D take the direction of the first
        // strong character, falling back to left to right and right to left.
        int flags;
        switch (format.charAt(1))
        {
            case 'R': flags = Bidi.DIRECTION_RIGHT_TO_LEFT; break;
            case 'C': flags = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT; break;
            case 'D': flags = Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT; break;
            default: flags = Bidi.DIRECTION_LEFT_TO_RIGHT;
        }
        Bidi bidi = new Bidi(text, flags);
        // Text that is all left to right has the same order both ways and is returned unchanged.
        if (bidi.isLeftToRight())
            return text;
        int runs = bidi.getRunCount();
        byte[] levels = new byte[runs];
        String[] texts = new String[runs];
        for (int i = 0; i < runs; i++)
        {
            levels[i] = (byte) bidi.getRunLevel(i);
            String run = text.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            // Odd levels are right to left: those runs are reversed, with their brackets swapped
            // when asked.
            if ((levels[i] & 1) == 1)
            {
                StringBuilder reversed = new StringBuilder(run).reverse();
                if (swap)
                    for (int c = 0; c < reversed.length(); c++)
                        reversed.setCharAt(c, mirror(reversed.charAt(c)));
                run = reversed.toString();
            }
            texts[i] = run;
        }
        // Arranges the runs by their levels, as the bidi algorithm lays out a line.
        Bidi.reorderVisually(levels, 0, texts, 0, runs);
        return String.join("", texts);
    }

    private static char mirror(char c)
    {
        // Pairs sit at even and odd places, so index ^ 1 gives the partner: '(' at 0 gives ')' at
        // 1, '>' at 7 gives '<' at 6.
        String pairs = "()[]{}<>";
        int i = pairs.indexOf(c);
        return i < 0 ? c : pairs.charAt(i ^ 1);
    }

    private static String national(String text)
    {
        char[] chars = text.toCharArray();
        // Every European digit becomes Arabic-Indic whatever surrounds it, e.g. "12" gives U+0661
        // U+0662.
        NumericShaper.getShaper(NumericShaper.ARABIC).shape(chars, 0, chars.length);
        return new String(chars);
    }

    private static String nominal(String text)
    {
        StringBuilder result = new StringBuilder(text);
        for (int i = 0; i < result.length(); i++)
        {
            char c = result.charAt(i);
            // Arabic-Indic (U+0660 to U+0669) and extended Arabic-Indic (U+06F0 to U+06F9) digits
            // map to 0 to 9 by offset; U+0663 gives '3'.
            if (c >= '\u0660' && c <= '\u0669')
                result.setCharAt(i, (char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9')
                result.setCharAt(i, (char) ('0' + (c - '\u06F0')));
        }
        return result.toString();
    }
}
