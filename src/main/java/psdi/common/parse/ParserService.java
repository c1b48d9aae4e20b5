package psdi.common.parse;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Parses expressions on records: conditions on a record's object, with :attribute binds that
 * the record fills.
 */
public class ParserService extends AppService implements ParserServiceRemote
{
    public ParserService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * Throws a ParseException unless the expression's quotes and brackets close, each bind
     * names an attribute of the record's object (relationship.attribute one of the related
     * object; :&NAME& a value of the program), and, for a stored object, the database takes the
     * expression as a where clause of the object's table, each bind as a parameter.
     */
    public void parse(String expression, MboRemote mbo) throws MXException, RemoteException
    {
        MboSetInfo info = mbo.getThisMboSet().getMboSetInfo();
        // The expression with each bind replaced by '?', for the database check.
        StringBuilder sql = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (int i = 0; i < expression.length(); i++)
        {
            char c = expression.charAt(i);
            // A quote toggles the quoted state, so brackets and colons inside a literal are not
            // counted; a doubled quote toggles twice and leaves it unchanged.
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')' && --depth < 0)
                throw new ParseException("parse", "unbalanced", new Object[] {expression});
            else if (!quoted && c == ':')
            {
                // The bind runs from after the colon over letters, digits, '_', '.' and '&'; e.g.
                // ":ASSET.LOCATION = 'X'" gives the bind "ASSET.LOCATION".
                int end = i + 1;
                while (end < expression.length() && (Character.isLetterOrDigit(expression.charAt(end)) || "_.&".indexOf(expression.charAt(end)) >= 0))
                    end++;
                checkBind(expression.substring(i + 1, end), info);
                sql.append('?');
                // Skips the bind's characters; the loop's i++ then lands on the first character
                // after it.
                i = end - 1;
                continue;
            }
            sql.append(c);
        }
        // A quote or bracket still open at the end refuses the expression too.
        if (quoted || depth != 0)
            throw new ParseException("parse", "unbalanced", new Object[] {expression});
        // A non-persistent object has no table, so only the checks above apply.
        if (!info.isPersistent())
            return;
        Connection con = getDBConnection(mbo.getUserInfo().getConnectionKey());
        // The statement is only prepared and closed, never executed.
        try (PreparedStatement ps = con.prepareStatement("select 1 from " + info.getEntityName() + " where " + sql))
        {
        }
        catch (SQLException e)
        {
            throw new ParseException("parse", "invalidexpression", new Object[] {expression}, e);
        }
        finally
        {
            // The connection is freed whether or not the database accepted the expression.
            freeDBConnection(mbo.getUserInfo().getConnectionKey());
        }
    }

    private void checkBind(String bind, MboSetInfo info) throws ParseException
    {
        // ":&NAME&" is accepted as is; the length test requires at least one character between the
        // ampersands.
        if (bind.length() > 2 && bind.startsWith("&") && bind.endsWith("&"))
            return;
        int dot = bind.indexOf('.');
        // A bind without a dot must be an attribute of the record's object.
        if (dot < 0 && info.getMboValueInfo(bind) != null)
            return;
        // A leading dot skips this and the bind is refused; one relationship is followed,
        // everything after the first dot being the attribute name.
        if (dot > 0)
        {
            MboSetInfo.RelationInfo rel = info.getRelationInfo(bind.substring(0, dot));
            MboSetInfo child = rel == null ? null : getMaximoDD().getMboSetInfo(rel.getDest());
            if (child != null && child.getMboValueInfo(bind.substring(dot + 1)) != null)
                return;
        }
        throw new ParseException("parse", "unknownbind", new Object[] {bind, info.getObjectName()});
    }
}
