/*
 * Loads inbound purchase contract data, deciding per message whether to add a contract, revise an
 * approved one or update an existing one. createMboSet finds the primary contract, throws when the
 * action conflicts with what exists, and sets skipHeader from its status. setAdditionalData sets
 * skipChildren the same way for the PURCHVIEW row. presetMboRules reads both flags, so those calls
 * must run before it.
 */
package psdi.iface.app.pc;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.iface.mic.StatefulMicSetIn;
import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MaxPCProcess extends StatefulMicSetIn
{
  private boolean skipHeader = false;
  /**
   * Set in setAdditionalData for PURCHVIEW and read by presetMboRules for CONTRACTAUTH and
   * CONTRACTTERM rows.
   */
  private boolean skipChildren = false;

  public MaxPCProcess()
    throws MXException, RemoteException
  {
  }

  public MboSetRemote createMboSet(boolean isPrimaryMbo, MboRemote parentMbo, MosDetailInfo mdi, String processTable)
    throws MXException, RemoteException
  {
    if (isPrimaryMbo)
    {
      String action = this.struc.getAction();

      MboSetRemote purchContractSet = super.createMboSet(isPrimaryMbo, parentMbo, mdi, processTable);
      this.mbo = purchContractSet.getMbo(0);
      if (this.mbo == null)
      {
        // With no matching contract, a non-null action other than Add or AddChange fails with
        // doesntexist, while a null action goes on to revise or add.
        if ((!this.struc.isActionNull()) && (!action.equals("Add")) && (!action.equals("AddChange")))
        {
          String[] params = { processTable };
          throw new MXApplicationException("iface", "doesntexist", params);
        }

        // An approved contract with the same number is revised instead of adding a new one
        PurchViewRemote activePurchContract = findActivePurchContract();
        if (activePurchContract != null)
        {
          String revDesc = this.struc.getCurrentData("REVCOMMENTS");
          // The revision replaces the primary set and record, and its child sets are reset so
          // later child rows work against the revision.
          this.mbo = activePurchContract.reviseContract(revDesc);
          this.primaryMboSet = this.mbo.getThisMboSet();
          this.mbo.getMboSet("CONTRACTLINE").reset();
          this.mbo.getMboSet("CONTRACTAUTH").reset();
          this.mbo.getMboSet("CONTRACTTERM").reset();
          if (INTEGRATIONLOGGER.isDebugEnabled())
          {
            INTEGRATIONLOGGER.debug("the contract type is ========" + this.mbo.getString("CONTRACTTYPE"));
            INTEGRATIONLOGGER.debug("the XML contract type is ========" + this.struc.getCurrentData("CONTRACTTYPE"));
          }
        }
        else
        {
          this.mbo = this.primaryMboSet.add();
        }
      }
      else
      {
        // An explicit Add for a contract that already exists fails with alreadyexist.
        if ((!this.struc.isActionNull()) && (action.equals("Add")))
        {
          String[] params = { processTable };
          throw new MXApplicationException("iface", "alreadyexist", params);
        }

        String internalStatus = ((StatefulMbo)this.mbo).getInternalStatus();
        // Example: an APPR contract sets skipHeader, so presetMboRules returns 7 for its header,
        // while a DRAFT one clears it.
        if ((!internalStatus.equals("DRAFT")) && (!internalStatus.equals("WAPPR")) && (!internalStatus.equals("PNDREV")))
          this.skipHeader = true;
        else
          this.skipHeader = false;
      }
      return this.primaryMboSet;
    }
    return super.createMboSet(isPrimaryMbo, parentMbo, mdi, processTable);
  }

  public int checkBusinessRules(MboSetRemote mboSet, String mboname)
    throws MXException, RemoteException
  {
    if (INTEGRATIONLOGGER.isDebugEnabled()) {
      INTEGRATIONLOGGER.debug("Entering checkBusinessRules " + mboname);
    }
    super.checkBusinessRules(mboSet, mboname);
    if (mboname.equals("PURCHVIEW"))
    {
      String contractType = this.struc.getCurrentData("CONTRACTTYPE");

      // The incoming CONTRACTTYPE must match PRICE, PURCHASE or BLANKET, or an access/method error
      // naming the type and interface is thrown. The method returns 1 whenever it does not throw.
      if ((!isValueEQ("CONTRACTTYPE", "PRICE", contractType)) && (!isValueEQ("CONTRACTTYPE", "PURCHASE", contractType)) && (!isValueEQ("CONTRACTTYPE", "BLANKET", contractType)))
      {
        INTEGRATIONLOGGER.info("Returning back from checkBusinessRules() due to CONTRACTTYPE != PRICE/BLANKET/PURCHASE.");

        String[] params = { contractType, "MXPCInterface" };
        throw new MXApplicationException("access", "method", params);
      }
    }

    if (INTEGRATIONLOGGER.isDebugEnabled()) {
      INTEGRATIONLOGGER.debug("Leaving checkBusinessRules " + mboname);
    }
    return 1;
  }

  public void setAdditionalData(MboSetRemote pMboSet, String pProcessTable)
    throws MXException, RemoteException
  {
    if (INTEGRATIONLOGGER.isDebugEnabled()) {
      INTEGRATIONLOGGER.debug("Entering setAdditionalData " + pProcessTable);
    }
    if (pProcessTable.equals("PURCHVIEW"))
    {
      String status = ((StatefulMbo)this.mbo).getInternalStatus();

      // Uses the same status test as skipHeader, applied to the current record when the PURCHVIEW
      // row is processed, so a revision made in createMboSet is judged by its own status.
      if ((!status.equals("DRAFT")) && (!status.equals("WAPPR")) && (!status.equals("PNDREV")))
        this.skipChildren = true;
      else {
        this.skipChildren = false;
      }
    }
    if (INTEGRATIONLOGGER.isDebugEnabled())
      INTEGRATIONLOGGER.debug("Leaving setAdditionalData " + pProcessTable);
  }

  private PurchViewRemote findActivePurchContract()
    throws MXException, RemoteException
  {
    // With no incoming CONTRACTNUM there is nothing to revise.
    if (this.struc.isCurrentDataNull("CONTRACTNUM")) {
      return null;
    }
    String contractNum = this.struc.getCurrentData("CONTRACTNUM");
    String orgid = this.struc.getCurrentData("ORGID");

    MboSetRemote mboSet = MXServer.getMXServer().getMboSet("PURCHVIEW", this.getUserInfo());

    // Exact-match QBE with double-quoted values keeps only rows whose CONTRACTNUM and ORGID equal
    // the incoming ones.
    mboSet.setQbeExactMatch(true);
    mboSet.setQbe("CONTRACTNUM", "\"" + contractNum + "\"");
    mboSet.setQbe("ORGID", "\"" + orgid + "\"");
    mboSet.reset();

    PurchViewRemote mbo = (PurchViewRemote)mboSet.getMbo(0);
    if (mbo == null) return null;

    // Find the first approved revision; null if none is approved
    int i = 0;
    while (mbo != null)
    {
      String internalStatus = mbo.getInternalStatus();
      if (internalStatus.equals("APPR")) {
        break;
      }
      i++;
      mbo = (PurchViewRemote)mboSet.getMbo(i);
    }
    return mbo;
  }

  /**
   * Returns 7 for CONTRACTAUTH or CONTRACTTERM rows when skipChildren is set, and for the
   * PURCHVIEW row when skipHeader is set. Every other case returns 1, and an approved CONTRACTLINE
   * is first moved to WAPPR without an access check.
   */
  public int presetMboRules()
    throws MXException, RemoteException
  {
    if (this.mbo.getName().equals("CONTRACTLINE"))
    {
      ContractLineRemote clineMbo = (ContractLineRemote)this.mbo;

      String linestat = clineMbo.getInternalLineStatus();
      if (linestat.equals("APPR"))
      {
        clineMbo.setValue("linestatus", "WAPPR", MboConstants.NOACCESSCHECK);
      }
    }
    else if ((((this.mbo.getName().equals("CONTRACTAUTH") ? 1 : 0) | (this.mbo.getName().equals("CONTRACTTERM") ? 1 : 0)) != 0) && (this.skipChildren))
    {
      return 7;
    }
    else if (this.mbo.getName().equals("PURCHVIEW"))
    {
      if (this.skipHeader)
        return 7;
    }
    return 1;
  }

  public void checkValidateErrors()
    throws MXException, RemoteException
  {
    super.checkValidateErrors();

    // After base validation, a LINESTATUS given in the message overrides the WAPPR that
    // presetMboRules may have set on a contract line.
    if ((this.mbo.getName().equals("CONTRACTLINE")) && (this.struc.isInCurrentData("LINESTATUS")))
      this.mbo.setValue("linestatus", this.struc.getCurrentData("LINESTATUS"), 38L);
  }
}
