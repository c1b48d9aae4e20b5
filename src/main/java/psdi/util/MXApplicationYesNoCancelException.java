package psdi.util;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * A question put to the user: the code throws it to ask, and when the user has answered, the
 * same code runs again and reads the answer with getUserInput under the question's id.
 */
public class MXApplicationYesNoCancelException extends MXApplicationException
{
    /**
     * The answers are distinct bits, so they can be ORed into a mask, e.g. YES|NO = 24. NULL (-1)
     * means no answer yet.
     */
    public static final int NULL = -1;
    public static final int OK = 2;
    public static final int CANCEL = 4;
    public static final int YES = 8;
    public static final int NO = 16;
    public static final int CLOSE = 32;

    private final String id;
    /**
     * The mask starts at 0, so the event does not go on unless a mask is given.
     */
    private int continueEvents = 0;

    public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey)
    {
        super(errorGroup, errorKey);
        // The id must be the same on each run, as the answer is read back under it.
        this.id = id;
    }

    public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey, Object[] params)
    {
        super(errorGroup, errorKey, params);
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /**
     * The answers (a mask of YES, NO, OK, ...) that let the event which raised the question go on
     * once the user gives one of them; 0 where the event does not go on.
     */
    public int getContinueEvents()
    {
        return continueEvents;
    }

    /**
     * The user's answer to the question with the id, or NULL where none is given yet.
     */
    public static int getUserInput(String id, MXServer server, UserInfo userInfo)
    {
        // The answer is looked up by id and user.
        return server.getUserInput(id, userInfo);
    }

    /**
     * Records the user's answer to this question.
     */
    public void postUserInput(psdi.server.MXServerRemote server, int answer, UserInfo userInfo) throws RemoteException
    {
        server.postUserInput(id, answer, userInfo);
    }
}
