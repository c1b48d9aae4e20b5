/*
 * Reacts to a change of the PO line number on a service receipt transaction by copying data from
 * that PO line onto the receipt. A cleared value deletes the child receipts and stops. Otherwise
 * the line must be a service type, child material and service lines may be created, and quantity,
 * costs, status and field editability are derived from the line. The bulletin board entries
 * po.ALLOWOVERREC and po.DONTCHECKFORNEGATIVE are read, posted and removed around specific
 * setValue calls, so the order of steps matters.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.po.FldPOLineNum;
import psdi.app.po.POLineRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 *
 *
 * Field class for the service receipt polinenum field
 */
public class FldServRecTransPoLinenum extends FldPOLineNum
{

        public FldServRecTransPoLinenum(MboValue mbv)
                throws MXException, RemoteException
        {
                super(mbv);
        }

        @Override
        public void action()
                throws MXException, RemoteException
        {
                ServRecTrans servMbo = (ServRecTrans)getMboValue().getMbo();
                // An empty line number means no PO line is referenced, so dependent child receipts
                // are removed and nothing else is derived.
                if(getMboValue().isNull())
                {
                    servMbo.deleteChildReceipts();
                    return;
                }
                MboRemote poLineMbo = servMbo.getPOLine();
                // getPOLine may return a line that no longer matches the entered number;
                // refetchPOLine reloads it so the rest of the method reads the matching line.
                if(!poLineMbo.getString("polinenum").equals(getMboValue().getString()))
                    poLineMbo = servMbo.refetchPOLine();
                // Non-service lines are rejected with the labor/receiveonlyservice error before
                // any receipt field is changed.
                if(!((POLineRemote)poLineMbo).isServiceType())
                {
                    throw new MXApplicationException("labor", "receiveonlyservice");
                }
                // issuetype is translated to its internal ISSUETYP value so the RECEIPT check does
                // not depend on the displayed synonym; child lines need both a PO number and that
                // type.
                String internalValue = servMbo.getTranslator().toInternalString("ISSUETYP", servMbo.getString("issuetype"), servMbo);
                if(!servMbo.getString("ponum").equalsIgnoreCase("") && internalValue.equalsIgnoreCase("RECEIPT"))
                    servMbo.createChildMatServLines();
                // prorated is true only when the PO line allows proration and its loaded cost is
                // exactly zero.
                servMbo.setValue("prorated", poLineMbo.getBoolean("prorateservice") && poLineMbo.getDouble("loadedcost") == 0.0D, NOACCESSCHECK);
                servMbo.setValue("siteid", poLineMbo.getString("tositeid"), 11L);
                servMbo.receiptDetails();
                if(!poLineMbo.isNull("ORDERQTY"))
                {
                        double qty = servMbo.getRemainingQty();

                // With over-receipt posted, a negative remaining quantity becomes 0; for example,
                // remaining -2 gives 0 when posted and -2 otherwise.
                if ( qty < 0  &&
                 MXServer.getBulletinBoard().isPosted("po.ALLOWOVERREC", servMbo.getUserInfo())   )
                {
                    servMbo.setValue("QTYTORECEIVE", 0D, 11L);
                }
                else
                {
                        servMbo.setValue("QTYTORECEIVE", qty, 11L);
                }

                }
                servMbo.setValue("CURRENCYLINECOST", 0D, 11L);
                double lineCost = servMbo.getRemainingCurrencyLineCost();
                // po.DONTCHECKFORNEGATIVE is posted just for the following CURRENCYLINECOST set
                // and removed right after, so it affects only that one call.
                MXServer.getBulletinBoard().post("po.DONTCHECKFORNEGATIVE", servMbo.getUserInfo());
                servMbo.setValue("CURRENCYLINECOST", lineCost, 10L);
                MXServer.getBulletinBoard().remove("po.DONTCHECKFORNEGATIVE", servMbo.getUserInfo());
                // LINECOST is the currency cost times exchangerate; for example, 200 at rate 1.5
                // gives 300.
                servMbo.setValue("LINECOST", lineCost * getMboValue("exchangerate").getDouble(), 3L);
                double exchangeRate2 = getMboValue("exchangerate2").getDouble();
                // linecost2 is only set when a second exchange rate exists; a zero rate leaves it
                // unchanged.
                if(exchangeRate2 != 0.0D)
                    servMbo.setValue("linecost2", exchangeRate2 * servMbo.getDouble("currencyLineCost"), NOACCESSCHECK);
                // Unit cost is copied only when belongsto is empty; whether quantity is null only
                // changes the access flag used.
                if(servMbo.getString("belongsto").equals(""))
                {
                    if(servMbo.isNull("quantity"))
                        servMbo.setValue("currencyunitcost", poLineMbo.getDouble("unitcost"), 11L);
                    else
                        servMbo.setValue("currencyunitcost", poLineMbo.getDouble("unitcost"), NOACCESSCHECK);
                }
                servMbo.setValue("remark", poLineMbo.getString("remark"), 11L);
                servMbo.setValue("positeid", poLineMbo.getString("siteid"), 11L);
                servMbo.setValue("commodity", poLineMbo.getString("commodity"), 11L);
                servMbo.setValue("commoditygroup", poLineMbo.getString("commoditygroup"), 11L);
                // Once a PO line is chosen, the work order, task, location, asset and debit
                // account fields are locked.
                servMbo.setFieldFlag("wonum", READONLY, true);
                servMbo.setFieldFlag("taskid", READONLY, true);
                servMbo.setFieldFlag("location", READONLY, true);
                servMbo.setFieldFlag("assetnum", READONLY, true);
                servMbo.setFieldFlag("gldebitacct", READONLY, true);
                // Status takes the external value for WINSP when the line requires inspection,
                // otherwise the one for COMP.
                if(((POLineRemote)poLineMbo).isInspectionRequired())
                    servMbo.setValue("status", getTranslator().toExternalDefaultValue("RECEIPTSTATUS", "WINSP", poLineMbo), NOACCESSCHECK);
                else
                    servMbo.setValue("status", getTranslator().toExternalDefaultValue("RECEIPTSTATUS", "COMP", poLineMbo), NOACCESSCHECK);
                if(!servMbo.isNull("quantity"))
                    servMbo.setFieldFlag("rejectcost", READONLY, true);
                if(servMbo.isNull("quantity"))
                    servMbo.setFieldFlag("qtytoreceive", READONLY, true);
                // A null quantity normally locks qtytoreceive, but a posted over-receipt flag
                // reopens it and is removed here, so later calls see it only if it is posted
                // again.
                if(servMbo.isNull("quantity") && MXServer.getBulletinBoard().isPosted("po.ALLOWOVERREC", servMbo.getUserInfo()))
                {
                    servMbo.setFieldFlag("qtytoreceive", READONLY, false);
                    MXServer.getBulletinBoard().remove("po.ALLOWOVERREC", servMbo.getUserInfo());
                }
        }

}
