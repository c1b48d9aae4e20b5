package psdi.common.parse;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The parser of expressions on records (service PARSER).
 */
public interface ParserServiceRemote extends Remote
{
    /**
     * Returns normally when the expression is accepted, otherwise throws ParseException.
     */
    public void parse(String expression, MboRemote mbo) throws MXException, RemoteException;
}
