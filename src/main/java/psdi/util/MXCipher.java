package psdi.util;

/**
 * The cipher of the values that the program keeps encrypted. The program holds no key or
 * algorithm of its own for them, so only an empty value is read: a stored encrypted value is
 * refused rather than guessed at.
 */
public class MXCipher
{
    /**
     * The text of the encrypted bytes: null for none; a stored value cannot be read here.
     */
    public String decData(byte[] data) throws MXException
    {
        // Only null or empty data yields a result (null). Any stored bytes throw system#nocipher.
        if (data == null || data.length == 0)
            return null;
        throw new MXSystemException("system", "nocipher");
    }
}
