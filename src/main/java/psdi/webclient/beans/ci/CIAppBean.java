/*
 * Extends the CI application bean with as-of-date history views and a bulk delete from the list
 * tab. The two history views set the current record's asofdate to the server date and fire a data
 * changed event, returning 2, or 0 when an MXException occurs. DELETE runs over several calls:
 * first it throws a prompt that describes what would be deleted. On a later call it starts a long
 * operation that deletes the selected rows, or every row when none is selected, one at a time, and
 * saves after each. It finally reloads the table and shows a message once the operation has
 * completed. Away from the list tab, the inherited DELETE is used.
 */
package psdi.webclient.beans.ci;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import psdi.app.ci.CILogger;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Bean extension class for the CI application list tab.
 */
public class CIAppBean extends AppBean
     {

         /**
          * Class name passed to every debug, info and error log call, together with a method name
          * constant.
          */
         private static final String CLASSNAME = "CIAppBean";   
         private final CILogger log = new CILogger(MXLoggerFactory.getLogger("maximo.application.CI"));
         /**
          * Constructor.
          */
         public CIAppBean()
             {
                 super();
             }

         /**
          * Views historical data.
          */
         public int VIEWCIHIS() throws RemoteException
             {
                 final String METHOD = "VIEWCIHIS";
                 log.debugEntry(CLASSNAME, METHOD);

                 int retValue;
                 try
                     {
                         // Show values as of the current date
                         MboRemote CI = getMbo();
                         // With no current record nothing changes, but the method still returns 2.
                         if (CI != null)
                             {
                                 // The date is written without access checks, so the field can be
                                 // set even when the user could not edit it.
                                 CI.setValue("asofdate",MXServer.getMXServer().getDate(),MboConstants.NOACCESSCHECK);
                                 // Execute a refresh event.
                                 fireDataChangedEvent();
                             }
                         
                         retValue = 2;
                     }
                 catch (MXException e)
                     {
                         // An MXException is swallowed and reported only by the return code 0; a
                         // RemoteException propagates and skips the exit log.
                         retValue = 0;
                     }

                 log.debugExit(CLASSNAME, METHOD);

                 return retValue;
             }

         /**
          * Views historical data.
          */
         public int VIEWATTHIS() throws RemoteException
             {
                 // Same steps and return codes as VIEWCIHIS, setting the same asofdate field.
                 final String METHOD = "VIEWATTHIS";
                 log.debugEntry(CLASSNAME, METHOD);

                 int retValue;
                 try
                     {
                         // Show values as of the current date
                         MboRemote CI = getMbo();
                         if (CI != null)
                             {
                                 CI.setValue("asofdate",MXServer.getMXServer().getDate(),MboConstants.NOACCESSCHECK);
                                 // Execute a refresh event.
                                 fireDataChangedEvent();
                             }
                         
                         retValue = 2;
                     }
                 catch (MXException e)
                     {
                         retValue = 0;
                     }

                 log.debugExit(CLASSNAME, METHOD);

                 return retValue;
             }
         
         public int DELETE() throws MXException, RemoteException
         {
             final String METHOD = "DELETE";
             log.debugEntry(CLASSNAME, METHOD);
             
             if (app.onListTab()) 
             {
                ResultsBean rsb = getResultsBean();
                MboSetRemote rsbMboSet = rsb.getMboSet();
                 Vector selectedMbos = rsbMboSet.getSelection();
                 
                 WebClientEvent event = clientSession.getCurrentEvent();
                 int msgRet = event.getMessageReturn();
                 // With a negative message return and no long operation started, the method only
                 // checks what would be deleted and throws: an error when the table is empty,
                 // otherwise a yes/no/cancel prompt. When no row is selected, that prompt reports
                 // the count of all rows.
                 if (msgRet < 0 && !clientSession.hasLongOpStarted()) 
                 {
                     if (rsb.isEmpty())
                     {
                         throw new MXApplicationException("jspmessages","table_noselectedrows");
                     }
                     else if (selectedMbos.isEmpty()) 
                     {
                         Object[] parms = {new Integer(rsbMboSet.count())};
                         throw new MXApplicationYesNoCancelException("listdeletecontinueid", "ci", "deleteallcontinue", parms);
                     }
                     else 
                     {
                         throw new MXApplicationYesNoCancelException("listdeletecontinueid", "ci", "deleteselectedcontinue");
                     }
                 }
                 
                 // The delete body runs in two cases: the answer is 8 and runLongOp starts this
                 // method as a long operation, or a later call has another answer while that long
                 // operation is started but not finished.
                 if (msgRet == 8 && clientSession.runLongOp(this, "DELETE") ||
                     msgRet != 8 && clientSession.hasLongOpStarted() && !clientSession.hasLongOpCompleted()) 
                 {
                     // Rows are first gathered as ids and cinums, then looked up again by id. This
                     // way the deletes and saves that follow do not rely on row positions, and a
                     // row that can no longer be found is only logged.
                     ArrayList<Long> deleteMboIDs = new ArrayList<Long>();
                     ArrayList<String> deleteCINUMs = new ArrayList<String>();
                     
                     // With no selection every row in the result set is deleted, which matches the
                     // all-rows prompt. Each row must pass the DELETE sig option check before it
                     // is collected.
                     if (selectedMbos.isEmpty()) 
                     {
                         for (int i=0; i<rsbMboSet.count(); i++) 
                         {
                             MboRemote mbo = rsbMboSet.getMbo(i);                            
                             mbo.sigOptionAccessAuthorized("DELETE");     // Prompt for esig
                            
                             deleteMboIDs.add(new Long(mbo.getUniqueIDValue()));
                             deleteCINUMs.add(mbo.getString("cinum"));
                         }
                     }
                     else 
                     {
                         for (int i=0; i<selectedMbos.size(); i++) 
                         {
                             MboRemote mbo = (MboRemote)selectedMbos.get(i);
                             mbo.sigOptionAccessAuthorized("DELETE");     // Prompt for esig
                             deleteMboIDs.add(new Long(mbo.getUniqueIDValue()));
                             deleteCINUMs.add(mbo.getString("cinum"));
                         }
                     }
                
                     // Interactive mode is turned off for the delete loop and turned back on after
                     // it.
                     rsbMboSet.getUserInfo().setInteractive(false);
                     rsbMboSet.getWarnings();                 // Clear any previous warnings
                     for (int i=0; i<deleteMboIDs.size(); i++) 
                     {
                         long mboID = deleteMboIDs.get(i).longValue();
                         MboRemote mbo = rsbMboSet.getMboForUniqueId(mboID);
                         if (mbo == null) 
                         {
                             if (log.isInfo())
                             {
                                 log.info(CLASSNAME, METHOD, "Delete CI, ciid = " + mboID + 
                                                      ", cinum = " + deleteCINUMs.get(i) +
                                                      ", already deleted");
                             }
                         } 
                         else 
                         {
                             if (log.isInfo())
                             {
                                 log.info(CLASSNAME, METHOD, "Delete CI, ciid = " + mboID + 
                                                      ", cinum = " + deleteCINUMs.get(i));
                             }
                             try 
                             {
                                 mbo.delete();                                                
                                 rsbMboSet.save();      // Save after each delete so MXApplicationExceptions can be handled
                             } 
                             catch (MXApplicationException e) 
                             {
                                 // An application error on one row is logged and kept as a warning
                                 // on the set, and the loop moves on to the next row; other
                                 // exceptions leave the method.
                                 if (log.isError())
                                 {
                                     log.error(CLASSNAME, METHOD, e.getMessage(), e);
                                 }
                                 rsbMboSet.addWarning(e);
                             }
                         }
                     }
             
                     // to reset the resultset
                     rsbMboSet.setQbe("ciid","");
                     // Clearing the ciid query condition above resets the result set before it is
                     // saved.
                     rsbMboSet.getUserInfo().setInteractive(true);
                     rsb.save();
                 }
                 // This check runs on every list-tab call after the prompting pass; only once the
                 // long operation has completed does it reload the table and show the
                 // deleterecords message.
                 if (clientSession.hasLongOpCompleted()) 
                 {
                     rsb.reloadTable();
                     clientSession.showMessageBox(event, "system", "deleterecords", null);
                 }   
             } 
             else 
             {
                 // Away from the list tab, deletion falls back to the inherited DELETE.
                 super.DELETE();
             }
             
             log.debugExit(CLASSNAME, METHOD);
             return 1;
         }   
     }
