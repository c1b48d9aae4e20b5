package psdi.iface.mos;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

/**
 * Writes records as XML through a StAX writer: either the caller's writer (the document then
 * belongs to the caller) or one of its own over a byte buffer. The elements are in the
 * integration namespace (mxe.int.xmlnamespace).
 */
public class StAXStructure
{
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    protected final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
    protected XMLStreamWriter writer;
    protected ByteArrayOutputStream bo;
    protected boolean externalWriter = false;
    protected boolean dropNullCols = false;
    protected boolean retainMbos = true;
    /**
     * Fixed at true, so isUseTotalCount always answers true.
     */
    private final boolean useTotalCount = true;

    public StAXStructure()
    {
    }

    public StAXStructure(boolean dropNullCols)
    {
        this.dropNullCols = dropNullCols;
    }

    public StAXStructure(boolean dropNullCols, boolean retainMbos)
    {
        this.dropNullCols = dropNullCols;
        this.retainMbos = retainMbos;
    }

    /**
     * Whether a set's header counts all its records (rsTotal); off, the set is only read.
     */
    public boolean isUseTotalCount()
    {
        return useTotalCount;
    }

    /**
     * Takes the caller's writer, or without one makes a writer over a new byte buffer.
     */
    protected void init(MboRemote mbo, XMLStreamWriter writer) throws MXException
    {
        // With the caller's writer no buffer is made, and the caller owns the document.
        if (writer != null)
        {
            this.writer = writer;
            externalWriter = true;
            return;
        }
        externalWriter = false;
        // Each init starts a fresh buffer, so an instance used again does not append to its last
        // output.
        bo = new ByteArrayOutputStream();
        try
        {
            // The writer encodes its bytes as UTF-8.
            this.writer = XMLOutputFactory.newInstance().createXMLStreamWriter(bo, "UTF-8");
        }
        catch (XMLStreamException e)
        {
            throw new MXSystemException("iface", "createxmlerror", e);
        }
    }

    protected String getNamespace() throws RemoteException
    {
        return MXServer.getMXServer().getProperty("mxe.int.xmlnamespace");
    }

    protected void setDefaultNS() throws XMLStreamException, RemoteException
    {
        // Without mxe.int.xmlnamespace no default namespace is set or written.
        if (getNamespace() != null)
            writer.setDefaultNamespace(getNamespace());
    }

    protected void setXSINS() throws XMLStreamException, RemoteException
    {
        writer.setPrefix("xsi", XSI_NS);
    }

    protected void writeDefaultNS() throws XMLStreamException, RemoteException
    {
        if (getNamespace() != null)
            writer.writeDefaultNamespace(getNamespace());
    }

    protected void writeXSINS() throws XMLStreamException, RemoteException
    {
        writer.writeNamespace("xsi", XSI_NS);
    }

    /**
     * Writes one attribute of the record as an element: the given value, else the record's;
     * an empty value is left out when null columns are dropped. Marked changed="1" when asked and
     * the value changed in this record.
     */
    protected void setMboColumnElement(String elementName, String attributeName, MboValueInfo info, MboRemote mbo,
        String value, boolean markChanged) throws MXException, RemoteException
    {
        // A given value wins even when it is empty. The record's value is read only when none is
        // given.
        String text = value != null ? value : mbo.getString(attributeName);
        // Empty values are left out only when null columns are dropped. Otherwise an empty element
        // is written.
        if (dropNullCols && (text == null || text.length() == 0))
            return;
        try
        {
            writer.writeStartElement(elementName);
            // changed="1" needs both the request and a modified attribute.
            if (markChanged && mbo.isModified(attributeName))
                writer.writeAttribute("changed", "1");
            if (text != null)
                writer.writeCharacters(text);
            writer.writeEndElement();
        }
        catch (XMLStreamException e)
        {
            throw new MXSystemException("iface", "createxmlerror", e);
        }
    }
}
