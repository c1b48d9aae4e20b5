package psdi.iface.bidi.core;

/**
 * A bidi format that cannot be used or a text that cannot be transformed: the error code tells
 * which part of a format is wrong (1, 2, 4, 8, 16 for its first to fifth letter, 31 for several,
 * 100 and 101 for the input and output format, 103 for a missing format, 104 for a missing
 * document), the message data what was given.
 */
public class BidiTransformationException extends Exception
{
    private final int errorCode;
    private final String messageData;

    /**
     * The message carries both the code and the data, e.g. "Bidi error 100: ILY" for a
     * three-letter input format.
     */
    public BidiTransformationException(int errorCode, String messageData)
    {
        super("Bidi error " + errorCode + ": " + messageData);
        this.errorCode = errorCode;
        this.messageData = messageData;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessageData()
    {
        return messageData;
    }
}
