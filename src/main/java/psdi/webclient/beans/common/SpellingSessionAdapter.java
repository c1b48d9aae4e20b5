package psdi.webclient.beans.common;

/**
 * The spell checking state of a user's session, kept by the session for its spell check dialog.
 */
public class SpellingSessionAdapter
{
}
