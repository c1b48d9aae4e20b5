package psdi.iface.app.interror;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.security.ProfileRemote;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Status handler for integration error records; external status values are translated through the
 * INTERRORSTATUS domain before any rule is checked.
 */
public class MaxIntErrorStatusHandler extends StatusHandler{
    //instance vars
    private StatefulMbo parent = null;

    private String RETRY = "RETRY";
    private String HOLD = "HOLD";
    private String EXTRACT = "EXTRACT";

    public MaxIntErrorStatusHandler(StatefulMbo parent) {
        super(parent);
        this.parent = parent;
    }

    /**
     * Checks whether the status change between the given internal statuses is possible
     * @param currentMaxStatus
     * @param desiredMaxStatus
     * @throws MXException if the status change is not allowed
     */
    private void possibleStatusChange (String currentMaxStatus, String desiredMaxStatus) throws MXException
    {
        // Users cannot change status from a status to the same status!!!
        // An error will be issued in this case.
        if (desiredMaxStatus.equals(currentMaxStatus)){
            // Rejecting a same-to-same change here also means canChangeStatus never reaches
            // canRetry or canHold for a no-op request.
            throw new MXAccessException ("iface", "invalidstatus");
        }
        //status cannot be changed to hold while current status is extract
        if (desiredMaxStatus.equals(HOLD) && currentMaxStatus.equals(EXTRACT)){
            throw new MXAccessException ("iface", "invalidstatus");
        }
        //status cannot be changed to retry while current status is extract
        if (desiredMaxStatus.equals(RETRY) && currentMaxStatus.equals(EXTRACT)){
           throw new MXAccessException ("iface", "invalidstatus");
        }
        //status cannot be changed to extract
        if (desiredMaxStatus.equals(EXTRACT)){
          throw new MXAccessException ("iface", "invalidstatus");
        }

    }

    @Override
    public void checkStatusChangeAuthorization(String s) throws MXException, RemoteException
    {
       //convert to the internal status
       String desiredMaxStatus = parent.getTranslator().toInternalString("INTERRORSTATUS", s);
       // Security is checked against the internal value, so synonyms of RETRY, HOLD or EXTRACT map
       // to the same signature option.
       checkUserSecurity(desiredMaxStatus);
    }

    /**
     * Checks whether the user running the application has authorization for this request
     * @param desiredMaxStatus internal status
     * @throws MXException if not authorized
     */
    public void checkUserSecurity(String desiredMaxStatus)throws MXException, RemoteException {
        //check the user authorization
        String application = parent.getThisMboSet().getApp();

        // A set with no application, such as one built in background processing, skips the option
        // check entirely.
        if(application==null || application.equals(""))
        {
           //no application, so no security is checked
           return;
        }
        // Only RETRY, HOLD and EXTRACT have matching signature options; any other status leaves
        // this null and always fails authorization below.
        String optionName = null;
        if(desiredMaxStatus.equals(RETRY))
        {
            optionName = RETRY;
        }else if(desiredMaxStatus.equals(HOLD))
        {
            optionName = HOLD;
        }else   if(desiredMaxStatus.equals(EXTRACT))
        {
            optionName = EXTRACT;
        }
        ProfileRemote p = parent.getMboServer().getProfile(parent.getUserInfo());

        //Now the user should have authorized
        if (optionName != null && p.getAppOptionAuth(application, optionName, null))
        {
           return;
        }
        //user is not authorized
        throw new MXAccessException ("access", "notauthorized");
    }
    /**
    * Checks whether status can be changed
    */
   @Override
    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException
   {


        // Both values are translated so the rule checks compare internal codes, whatever synonym
        // the caller used.
        String currentMaxStatus = parent.getTranslator().toInternalString("INTERRORSTATUS", currentStatus);
        String desiredMaxStatus = parent.getTranslator().toInternalString("INTERRORSTATUS", desiredStatus);

      //to decide to whether or not to status change is possible.
        possibleStatusChange(currentMaxStatus, desiredMaxStatus);
        //restrict the change to retry or hold
        if(desiredMaxStatus.equals(RETRY))
        {
           //check whether it can be retried / reposted
           canRetry(currentMaxStatus);
        }
        else if(desiredMaxStatus.equals(HOLD))
        {
           canHold(currentMaxStatus);
        }
        else
        {
            // Only RETRY and HOLD are valid targets; anything else is rejected even if
            // possibleStatusChange passed it.
            throw new MXApplicationException("iface", "invalidstatus");
        }
   }

   /**
    * Retry and hold share the same precondition: the parent must be a MaxIntError that can still
    * continue.
    */
   private void canRetry(String currentMaxStatus) throws MXException, RemoteException
   {
      ((MaxIntError)parent).canContinue();
   }

   /**
    * Checks whether the error can be held
    * @param currentMaxStatus
    * @throws MXException
    * @throws RemoteException
    */
   private void canHold(String currentMaxStatus) throws MXException, RemoteException
   {
      ((MaxIntError)parent).canContinue();
   }

    /**
     * Changes the max status
     *
     * @param currentStatus
     * @param status
     * @param asOfDate
     * @param memo
     * @throws MXException
     * @throws RemoteException
        */
   @Override
    public void changeStatus(String currentStatus, String status, Date asOfDate, String memo) throws MXException, RemoteException
   {
      //check the status date exists, if so the desired date should be equal to or later to the last status date
      if(parent.getDate("statusdate")!=null && asOfDate.getTime()<parent.getDate("statusdate").getTime())
      {
          // The new status date may equal the current one but never precede it, so status history
          // stays in order.
          throw new MXApplicationException("iface", "statusdate");
      }

      //convert
      String currentMaxStatus = parent.getTranslator().toInternalString("INTERRORSTATUS", currentStatus);
      String desiredMaxStatus = parent.getTranslator().toInternalString("INTERRORSTATUS", status);

      //skip if same
      if(currentMaxStatus.equals(desiredMaxStatus))
      {
          // A change between synonyms of the same internal status is silently ignored rather than
          // written.
          return;
      }

      // Flag 2L is passed on all these writes, consistent with writing fields the user may not
      // edit directly.
      parent.setValue("status",status,MboConstants.NOACCESSCHECK);
      parent.setValue("statusdate",asOfDate,MboConstants.NOACCESSCHECK);
      parent.setValue("memo",memo,MboConstants.NOACCESSCHECK);

      parent.setValue("userid", parent.getUserInfo().getUserName(),MboConstants.NOACCESSCHECK);
      // Retrying starts the message's try counter again from zero; this assumes the MAXINTERRORMSG
      // set has at least one row.
      if(desiredMaxStatus.equals(RETRY))
      {
         //reset retry count
         parent.getMboSet("MAXINTERRORMSG").getMbo(0).setValue("trycount",0);
      }
   }

	/**
	 * No follow-up work is done after a status change.
	 */
	@Override
	public void postStatusChange(String currentStatus, String status, Date asOfDate, String memo) throws MXException, RemoteException {
	}
}
