/*
 * Drives a work-manager screen that pairs the assignment list held by this bean (cast to
 * WMAssignmentSetRemote) with a labor and craft-rate list held by the AMLaborTableBean registered
 * as "select_labor_table". The action handlers assign labor and start, interrupt or finish the
 * selected assignments. On success they call the reset helpers, which reload one or both lists
 * while keeping each list on its current page. Several actions stop early and open a dialog when
 * the assignment set asks for one, leaving the rest of the work to that dialog. Start and finish
 * can then queue a report run over the affected work orders.
 */
package psdi.webclient.beans.workman;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.workorder.AssignmentSetRemote;
import psdi.app.workorder.WMAssignmentSetRemote;
import psdi.app.workorder.WORemote;
import psdi.app.workorder.virtual.DispatchAssignSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class WorkmanAppBean extends AppBean {
   @Override
   protected void initialize() throws MXException, RemoteException {
       MXSession mxSession = sessionContext.getMXSession();
      // The display text for "no" depends on the session locale, so it is looked up from the
      // locale rather than written in as a literal.
      String noneValue = MXFormat.getDisplayNoValue(mxSession.getLocale());
      // The history filter is set before super.initialize(), so it is already in place when the
      // superclass initialization runs.
      setQbe("historyflag", noneValue);

       super.initialize();
   }

    /**
     * Sets the first visible row directly and always returns true. The reset helpers use it to put
     * a table back on the page it showed before reset().
     */
    public boolean setPageStartIndex(int nRow)
    {
        startrow = nRow;
        return true;
    }
    
    /**
     * Looks the labor list bean up by its id in the session. The cast assumes the bean under that
     * id is an AMLaborTableBean; any other type raises a ClassCastException.
     */
    public DataBean getAMLaborTableBean() throws MXException, RemoteException {
       AMLaborTableBean laborListBean = (AMLaborTableBean)Utility.getDataBean(sessionContext, "select_labor_table");
       return laborListBean;
    }

    /**
     * Saves the page start, reloads the work list, queues a UI refresh and then writes the saved
     * start row back. For example, a list showing rows from 20 returns to row 20 after the reload.
     * Returning 1 ends the event.
     */
    public int resetWorkList() throws MXException, RemoteException {
        int workListStartRow = getPageStartIndex();
        reset();
        sessionContext.queueRefreshEvent();
        setPageStartIndex(workListStartRow);
       return 1;
    }

    /**
     * Uses the same save, reset and restore steps as resetWorkList, applied to the labor list
     * bean.
     */
    public int resetLaborList() throws MXException, RemoteException {
       AMLaborTableBean laborListBean = (AMLaborTableBean)getAMLaborTableBean();
       int laborListStartRow = laborListBean.getPageStartIndex();
       laborListBean.reset();
       sessionContext.queueRefreshEvent();
       laborListBean.setPageStartIndex(laborListStartRow);
       return 1;
    }

    /**
     * Reloads both lists in one pass. Both start rows are read before either reload, a single
     * refresh is queued, and each list then gets its own row back.
     */
    public int resetWorkAndLaborLists() throws MXException, RemoteException {
        int workListStartRow = getPageStartIndex();
        reset();
        AMLaborTableBean laborListBean = (AMLaborTableBean)getAMLaborTableBean();
        int laborStartRow = laborListBean.getPageStartIndex();
        laborListBean.reset();
        sessionContext.queueRefreshEvent();
        setPageStartIndex(workListStartRow);
        laborListBean.setPageStartIndex(laborStartRow);
       return 1;
    }

    public int amworkrefresh() throws MXException, RemoteException {
        resetWorkList();
        return 1;
    }

    /**
     * Unlike the other handlers, this one returns whatever super.SAVE() returned. After the save
     * it reloads the set and fires structure and data change events so the table redraws from the
     * saved data.
     */
    public int SAVE() throws MXException, RemoteException {
        tableStateFlags.setFlag(64L, false);
        int retValue = super.SAVE();
        reset();
        fireStructureChangedEvent();
        fireDataChangedEvent();
        sessionContext.queueRefreshEvent();
        return retValue;
    }

   /**
    * Drops the user's own where clause and any QBE on the labor list. It then limits the
    * craft-rate set to the active labor and vendor restrictions supplied by the labor bean, with
    * defaultcraft set to 1.
    */
   public int SHOWALLLAB() throws MXException, RemoteException {
      AMLaborTableBean laborListBean = (AMLaborTableBean)getAMLaborTableBean();
      laborListBean.setUserWhere("");
      LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)laborListBean.getMboSet();
      // The labor restriction sits inside a subquery on the labor table, while the vendor
      // restriction applies to the craft-rate rows directly. Both are raw SQL fragments joined
      // with "and".
      laborCraftRateSet.setWhere("laborcode in (select laborcode from labor where " + laborListBean.getActiveLaborRestriction() + ") and " + laborListBean.getActiveVendorRestriction());
      laborListBean.resetQbe();
      laborListBean.setQbe("defaultcraft", "1");
      laborListBean.reset();
      sessionContext.queueRefreshEvent();
      return 1;
   }

   public int ASSIGNLAB() throws MXException, RemoteException {
      try {
        // No specific day is passed. theDay stays null for both assign calls.
        String theDay = null;
        WMAssignmentSetRemote wmassignSet = (WMAssignmentSetRemote)getMboSet();
        AMLaborTableBean laborListBean = (AMLaborTableBean)getAMLaborTableBean();
        LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote) laborListBean.getMboSet();
        Vector lcrMboVec = laborCraftRateSet.getSelection();

        // With more than one selected labor row, the many-to-many path runs and nothing else is
        // saved here. With zero or one selected row, assignLabor builds an assignment set that is
        // either handed to the dialog or saved directly.
        if (lcrMboVec.size() > 1) {
          wmassignSet.assignLaborManyToMany(laborCraftRateSet, theDay);
        }
        else {
          AssignmentSetRemote assignSet = null;
          assignSet = (AssignmentSetRemote)wmassignSet.assignLabor(laborCraftRateSet, theDay);
          boolean displayDialog = wmassignSet.isShowPage();
          // When the set asks for the page, the dialog takes over the unsaved assignment set, and
          // the lists are not reset here.
          if (displayDialog) {
            wmassignSet.setAssignLaborSet(assignSet);
            RequestHandler.showDialog(sessionContext, "assignlabdlg");
            return 1;
          }
          assignSet.save();
        }
        resetWorkAndLaborLists();
        return 1;
      }
      catch (MXException mxe){
         Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
         return 1;
      }

   }

   /**
    * Checks that the selected assignments can move to STARTED, then either opens the startassign
    * dialog or starts, saves, reports and reloads. The selection is read before startAssignment
    * and save, and that same vector is what printReport receives.
    */
   public int STARTASSN() throws MXException, RemoteException {
      try {
         WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote)getMboSet();
         wmasgnSet.checkAssignSet("STARTED");
         Vector selectedAssignments = wmasgnSet.getSelection();
         boolean displayDialog = wmasgnSet.getDisplayDialog();
         if (displayDialog) {
            RequestHandler.showDialog(sessionContext, "startassign");
            return 1;
         }
         AssignmentSetRemote assignSet = (AssignmentSetRemote)wmasgnSet.getAssignSet();
         assignSet.startAssignment();
         assignSet.save();
         printReport(selectedAssignments, wmasgnSet);
         resetWorkAndLaborLists();
         return 1;
      }
      catch (MXException mxe){
         Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
         return 1;

      }

   }

   /**
    * Follows the same flow as STARTASSN, using the INTERRUPT check and the interruptassign dialog,
    * but no report is printed.
    */
   public int INTRPTASSN() throws MXException, RemoteException {
      try {
         WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote)getMboSet();
         wmasgnSet.checkAssignSet("INTERRUPT");

         boolean displayDialog = wmasgnSet.getDisplayDialog();

         if (displayDialog) {
            RequestHandler.showDialog(sessionContext, "interruptassign");
            return 1;
         }
         AssignmentSetRemote assignSet = (AssignmentSetRemote)wmasgnSet.getAssignSet();
         assignSet.interruptAssignment();
         assignSet.save();
         resetWorkAndLaborLists();
         return 1;
      }
      catch (MXException mxe){
         Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
          return 1;
      }

   }

   /**
    * Follows the same flow as STARTASSN for FINISH, including the optional report over the
    * selected assignments.
    */
   public int FNSHASSN() throws MXException, RemoteException {
      try {
       WMAssignmentSetRemote wmasgnSet = (WMAssignmentSetRemote)getMboSet();
       wmasgnSet.checkAssignSet("FINISH");
       Vector selectedAssignments = wmasgnSet.getSelection();
       boolean displayDialog = wmasgnSet.getDisplayDialog();
       if (displayDialog) {
          RequestHandler.showDialog(sessionContext, "finishassign");
          return 1;
       }
        AssignmentSetRemote assignSet = (AssignmentSetRemote)wmasgnSet.getAssignSet();
        assignSet.finishAssignment();
        assignSet.save();
          printReport(selectedAssignments, wmasgnSet);
        resetWorkAndLaborLists();
        return 1;

      }
      
      catch (MXException mxe){
         Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
         return 1;
      }

   }

   /**
    * Builds and queues a report run for the work orders behind the given assignments, but only
    * when the dispatch settings ask for it.
    */
   private void printReport(Vector selectedAssignments, WMAssignmentSetRemote wmasgnSet) throws RemoteException, MXException {
      // The DISPATCHASSIGN set is reached through the assignment at index 0 and add() is called on
      // it. PRINTREPORT and reportname are then read from the row at index 0 of that set.
      DispatchAssignSetRemote dispatchassignSet=(DispatchAssignSetRemote)wmasgnSet.getMbo(0).getMboSet("DISPATCHASSIGN");
      dispatchassignSet.add();
      boolean printReport = dispatchassignSet.getMbo(0).getBoolean("PRINTREPORT");
      if(printReport) {
         String reportName = dispatchassignSet.getMbo(0).getString("reportname");
         MboRemote mbo = null;
         ArrayList<Integer> WOList = new ArrayList();

         // For each selected assignment, its first WORKORDER row decides what is added. A task
         // adds its own workorderid; any other work order adds each non-task descendant found
         // through woancestor in the same site. For example, a parent whose woancestor rows give
         // two non-task children adds those two ids.
         for ( int i = 0 ; i < selectedAssignments.size(); i++ ){
            mbo = (MboRemote)selectedAssignments.elementAt(i);
            MboSetRemote woSet = mbo.getMboSet("WORKORDER");
            WORemote wo = (WORemote)woSet.getMbo(0);
            // Placeholder :1 is bound to the work order number and :2 to its site. :2 appears
            // twice, once in the ancestor subquery and once in the outer site filter.
            SqlFormat sqf = new SqlFormat("wonum in (select wonum from woancestor where ancestor=:1 and siteid =:2) and siteid=:2 and istask=0");
            sqf.setObject(1,"WORKORDER","WONUM",wo.getString("wonum"));
            sqf.setObject(2,"WORKORDER","SITEID",wo.getString("siteid"));
            // The descendant set is built for every work order but read only when that work order
            // is not a task.
            MboSetRemote workorderSet = wo.getMboSet("$workorder","WORKORDER", sqf.format());
            if (wo.getBoolean("istask")==true){
               WOList.add(wo.getInt("workorderid"));
            }else
            {
               // Walks the set by index until getMbo returns null, which marks the end of the
               // rows.
               for(int x=0; ;x++){
                  if (workorderSet.getMbo(x) != null)
                  {
                     WOList.add(workorderSet.getMbo(x).getInt("workorderid"));
                  }
                  else
                  {
                     break;
                  }
               }
            }
         }



         // Joins the ids with commas for the SQL IN list; for example, 101, 102 and 103 become
         // 101,102,103.
         String sql = "";
         for(int x=0; x < WOList.size(); x++){

            Integer woid = WOList.get(x);
            if (sql.equals(""))
               sql = "" + woid +  "";
            else
               sql += "," + woid +  "";
         }


         // The report event carries the current app name, the report name and a where clause on
         // workorder.workorderid. It is queued against the mainrec control rather than run here.
         Hashtable <String,String> reportInfo = new Hashtable(); 
         reportInfo.put("appname", sessionContext.getCurrentApp().getApp());
         reportInfo.put("reportname", reportName);
         reportInfo.put("whereclause", "workorder.workorderid in (" + sql + ") ");


         sessionContext.queueEvent(new WebClientEvent ("RUNREPORTBYNAME", "mainrec", reportInfo, sessionContext));

      }
   }

}
