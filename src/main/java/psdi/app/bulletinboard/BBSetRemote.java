/*
 * Remote view of the bulletin board message set: selecting valid or visible messages, counting
 * them, giving column metadata and row data by range, and recording and listing which messages
 * users have viewed. Every method declares both RemoteException and MXException.
 */
package psdi.app.bulletinboard;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import psdi.mbo.MboSetData;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface BBSetRemote extends MboSetRemote
{
  /**
   * The three set* methods return nothing, so they change the selection of this set itself.
   */
  void setValidMessages()
    throws MXException,
    RemoteException;

  void setUserValidMessages()
    throws MXException,
    RemoteException;

  void setVisibleMessages()
    throws MXException,
    RemoteException;

  ArrayList getValidMessages()
    throws RemoteException,
    MXException;

  public abstract int getValidMessageCount()
    throws RemoteException,
    MXException;

  MboSetRemote getValidMessagesMboSet()
    throws MXException,
    RemoteException;

  /**
   * The overloads take nothing, another bulletin board set, or a user id as the source for the
   * returned valid-message set.
   */
  MboSetRemote getValidMessagesMboSet(BBSetRemote bbSet)
    throws MXException,
    RemoteException;

  MboSetRemote getValidMessagesMboSet(String userId)
    throws MXException,
    RemoteException;

  int getCachedMessageCount()
    throws RemoteException,
    MXException;

  Vector getColumns()
    throws RemoteException,
    MXException;

  MboSetData getResultSetData(int first, int count, String attributes, Hashtable options)
    throws RemoteException,
    MXException;

  /**
   * Takes a bulletin board id as an int.
   */
  void addBBMsgStatus(int bbid)
    throws MXException,
    RemoteException;

  List getViewedMessages()
    throws MXException,
    RemoteException;

  List getUnViewedMessages()
    throws MXException,
    RemoteException;

  MboSetRemote getBBMsgStatusSet()
    throws MXException,
    RemoteException;

  List getUniqueBBMsgStatusIdList()
    throws MXException,
    RemoteException;

}
