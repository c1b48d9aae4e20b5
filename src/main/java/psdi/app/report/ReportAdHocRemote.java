/*
 * Declares the operations that the report builder calls on one ad hoc report record from a remote
 * client. Every method throws both MXException and RemoteException, so any call can fail on a
 * business rule or on the remote link.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An ad hoc report (REPORTADHOC), as the report builder sees it.
 */
public interface ReportAdHocRemote extends MboRemote
{
    public void addAllAttributes() throws MXException, RemoteException;

    public void removeAllAttributes() throws MXException, RemoteException;

    public void reorderColumns() throws MXException, RemoteException;

    public void clearFields(String fieldType) throws MXException, RemoteException;

    public String getDuplicateReportName() throws MXException, RemoteException;

    public boolean hasDuplicateReportTitle() throws MXException, RemoteException;

    public String createReportName() throws MXException, RemoteException;

    public void initializeObjectStructureInfo() throws MXException, RemoteException;

    public void setSelectedAttributes() throws MXException, RemoteException;

    public void createReport() throws MXException, RemoteException;

    public String getReportXML() throws MXException, RemoteException;

    public int getReportNum() throws MXException, RemoteException;

    public void setSelectedObjectID(int objectId) throws MXException, RemoteException;

    public void updateAvailableAttributes() throws MXException, RemoteException;

    /**
     * Overloads the next method. This form takes the attribute as a record, the other takes its
     * name, and both take the same add flag.
     */
    public void toggleAttribute(MboRemote attribute, boolean add) throws MXException, RemoteException;

    public void toggleAttribute(String attributeName, boolean add) throws MXException, RemoteException;

    /**
     * fieldType is a plain string here, as it is in clearFields.
     */
    public boolean isGroupOrSortField(MboRemote field, String fieldType) throws MXException, RemoteException;
}
