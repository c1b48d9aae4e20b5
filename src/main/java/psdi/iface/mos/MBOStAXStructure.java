/*
 * Writes business objects read through MboRemote as XML through the StAX writer inherited from
 * StAXStructure: one object, a range taken from an MboIterator, or a key-only set built up over
 * several calls. createXML writes the header elements, then one element per object, then the tail
 * elements. When the writer is not external, it also starts and ends the document, closes the
 * writer and returns the bytes collected in bo; otherwise it returns null. Which columns each
 * object writes depends on cols, exclude and considerNpCols. For key sets, the first call must
 * pass INCRSTART or INCRSTARTEND so the set element is opened, and the last must pass INCREND or
 * INCRSTARTEND to close it.
 */
package psdi.iface.mos;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

public class MBOStAXStructure extends StAXStructure {
    /**
     * Column names to write, or the names to skip when exclude is true; when null or empty, every
     * column is considered.
     */
    protected Set<String> cols; // set of columns to write (or to skip, see
    // exclude)
    protected boolean exclude = false; // indicates whether to write all
    // columns except the ones listed
    protected boolean considerNpCols = false; // indicates whether to write
    // non-persistent columns
    protected int rsStart = -1;
    /**
     * rsStart, rsCount and rsTotal describe the last set serialization: the start index, the
     * number of objects written, and the total from the iterator (0 unless total count is in use).
     */
    protected int rsCount = -1;
    protected int rsTotal = -1;
    /**
     * Every element name for sets, keys and single objects is built from this, so each public
     * entry point sets it before writing.
     */
    private String mboName;
    /**
     * Values for incrInd in serializeMboAsKeySet: first object of the set, a middle object, the
     * last object, or an object that is both first and last.
     */
    public static final int INCRSTART = 1;
    public static final int INCRCONTINUE = 2;
    public static final int INCREND = 3;
    public static final int INCRSTARTEND = 4;
    /**
     * When true and a single object is written, no Mbo wrapper element is written and the
     * namespaces are written on the object element itself.
     */
    protected boolean objectOnly = false;

    public MBOStAXStructure() {
    }

    public MBOStAXStructure(boolean dropNullCols) {
        super(dropNullCols);
    }

    public MBOStAXStructure(boolean dropNullCols, boolean retainMbos) {
        super(dropNullCols, retainMbos);
    }

    public MBOStAXStructure(boolean dropNullCols, boolean retainMbos,
            boolean objectOnly, boolean exclude, Set<String> cols,
            boolean considerNpCols) {
        super(dropNullCols, retainMbos);
        this.objectOnly = objectOnly;
        this.exclude = exclude;
        this.cols = cols;
        this.considerNpCols = considerNpCols;
    }

    public void serializeMboAsKeySet(final XMLStreamWriter writer,
            final MboRemote mbo, final int incrInd,
            final String[] keys)
            throws MXException, RemoteException {
        serializeMboAsKeySet(writer, mbo, incrInd, keys, null);
    }

    /**
     * Writes one object's key columns as part of a key set spread across calls. INCRSTART
     * initializes the writer and opens the set element, INCREND closes it after the object,
     * INCRSTARTEND does both, and any other value only writes the object. For example, three
     * objects take INCRSTART, INCRCONTINUE and INCREND.
     */
    public void serializeMboAsKeySet(final XMLStreamWriter writer,
            final MboRemote mbo, final int incrInd,
            final String[] keys, String mosName)
            throws MXException, RemoteException {
        mboName = mbo.getName();
        try {
            if (incrInd == INCRSTART) {
                this.init(mbo, writer);
                writer.writeStartElement(getMboKeySetElementName(mosName));
                createMboKey(mbo, keys);
            } else if (incrInd == INCREND) {
                createMboKey(mbo, keys);
                writer.writeEndElement();
            } else if (incrInd == INCRSTARTEND) {
                // only one mbo in this set
                init(mbo, writer);
                writer.writeStartElement(getMboKeySetElementName(mosName));
                createMboKey(mbo, keys);
                writer.writeEndElement();
            } else {
                createMboKey(mbo, keys);
            }
        } catch (final XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        }
    }

    /**
     * With mosName X the element is XSet; with no mosName, an object named ASSET gives
     * ASSETMboKeySet.
     */
    private String getMboKeySetElementName(String mosName) {
        if (mosName != null) {
            return mosName + "Set";
        }
        return mboName + "MboKeySet";
    }

    private String getMboSetElementName() {
        return mboName + "MboSet";
    }

    private String getMboElementName() {
        return mboName + "Mbo";
    }

    /**
     * Writes an element named after the object with one child per key, passing no value info to
     * setMboColumnElement; an empty keys array gives an empty element.
     */
    private void createMboKey(final MboRemote mbo, final String[] keys)
            throws MXException, RemoteException {
        try {
            writer.writeStartElement(mboName);
            for (int i = 0; i < keys.length; i++) {
                final String key = keys[i];
                setMboColumnElement(key, key, null, mbo, null, false);
            }
            writer.writeEndElement();
        } catch (final XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        }
    }

    /**
     * asSet decides whether the single object is wrapped in a MboSet element or in a Mbo element
     * (or in nothing, when objectOnly is set).
     */
    protected byte[] createXML(final MboRemote mbo, boolean asSet)
            throws MXException, RemoteException {
        if (integrationLogger.isDebugEnabled()) {
            integrationLogger.debug("Entering create " + mbo.getName());
        }
        this.mboName = mbo.getName();
        createHeaderElements(asSet);

        createMBOElement(mbo);

        createTailElements(asSet);
        integrationLogger.debug("Leaving mbo create");
        if (externalWriter) {
            return null;
        } else {
            return bo.toByteArray();
        }
    }

    /**
     * Writes objects from startIndex onward, stopping at the first null from get, or after
     * maxCount objects when maxCount is positive.
     */
    protected byte[] createXML(final MboIterator mboSet, int startIndex,
            int maxCount) throws MXException, RemoteException {
        // A negative start index is treated as 0.
        rsStart = startIndex < 0 ? 0 : startIndex;
        rsTotal = 0;
        int databaseCount = 0, objSize = 0;
        // The count is only queried when total count is in use. For example, count 50, start 10
        // and maxCount -1 give databaseCount 40, maxCount 40 and rsCount 40 before the header is
        // written; without total count the estimate stays 0.
        if (this.isUseTotalCount()) {
            rsTotal = mboSet.count();
            databaseCount = rsTotal - rsStart;
            if (maxCount < 0) {
                maxCount = databaseCount;
            }
            objSize = Math.min(databaseCount, maxCount);
        }
        this.mboName = mboSet.getName();
        rsCount = objSize;
        createHeaderElements(true);
        // Unless objects are retained, the set is marked discardable before any object is fetched.
        if (!retainMbos) {
            mboSet.setDiscardable();
        }
        int i = rsStart;
        MboRemote mbo = mboSet.get(i);
        while (mbo != null) {
            createMBOElement(mbo);
            i++;
            // A maxCount of 0 or less means no limit. For example, start 5 and maxCount 3 write
            // indexes 5, 6 and 7, then stop when i reaches 8.
            if (maxCount > 0 && i >= (rsStart + maxCount)) {
                break;
            }
            mbo = mboSet.get(i);
        }
        // The number actually written replaces the estimate set before the header.
        rsCount = i - rsStart;
        createTailElements(true);
        integrationLogger.debug("Leaving create");
        if (externalWriter) {
            return null;
        } else {
            return bo.toByteArray();
        }
    }

    /**
     * Writes one object element with its columns. With an include list, columns follow the list's
     * iteration order; otherwise they follow the object's attribute order, with excluded names
     * skipped.
     */
    private void createMBOElement(final MboRemote mbo) throws RemoteException,
            MXException {
        try {
            writer.writeStartElement(mbo.getName());
            if (!externalWriter && objectOnly) {
                // Only for the root element do we want to write the ns. In the
                // case of a collection
                // this is done in the createHeaderElements method
                writeDefaultNS();
                writeXSINS();
            }
            addObjectExtensibilityAttributes(mbo);
            final MboSetInfo info = mbo.getThisMboSet().getMboSetInfo();
            // This sets the instance field, so once a non-persistent object is met, non-persistent
            // columns stay enabled for every later object this instance writes.
            if (!info.isPersistent()) {
                considerNpCols = true;
            }
            MboValueInfo mboValueInfo = null;
            if (!exclude && cols != null && cols.size() > 0) {
                final Iterator<String> itr = cols.iterator();
                while (itr.hasNext()) {
                    final String attributeName = itr.next();
                    mboValueInfo = info.getAttribute(attributeName);
                    // A column is written when non-persistent columns are wanted, when the object
                    // itself is non-persistent, or when the column is persistent.
                    if (considerNpCols || !info.isPersistent()
                            || mboValueInfo.isPersistent()) {
                        final String name = mboValueInfo.getName();
                        setMboColumnElement(name, name, mboValueInfo, mbo, null, false);
                    }
                }
            } else {
                final Iterator itr = info.getAttributes();
                while (itr.hasNext()) {
                    mboValueInfo = (MboValueInfo) itr.next();
                    if (considerNpCols || !info.isPersistent()
                            || mboValueInfo.isPersistent()) {
                        // Exclusion is matched on getAttributeName, while the element is named
                        // with getName.
                        if (exclude
                                && cols != null
                                && cols.contains(mboValueInfo
                                        .getAttributeName())) {
                            if (getLogger().isDebugEnabled()) {
                                getLogger()
                                        .debug(
                                                "Excluding column "
                                                        + mboValueInfo
                                                                .getAttributeName());
                            }
                            continue;
                        }
                        final String name = mboValueInfo.getName();
                        setMboColumnElement(name, name, mboValueInfo, mbo, null, false);
                    }
                }
            }
            // Runs after the columns and before the element is closed, so anything a derived class
            // adds lands inside the object element.
            setAdditionalData(mbo);
            writer.writeEndElement();
        } catch (final XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        }
    }

    protected MXLogger getLogger() {
        return MicUtil.INTEGRATIONLOGGER;
    }

    protected void addObjectExtensibilityAttributes(final MboRemote mbo)
            throws RemoteException, MXException, XMLStreamException {
        // Stub, to be implemented in the derived class
    }

    /**
     * Starts the document and sets the namespaces only when this class owns the writer. It then
     * opens the set element, or the Mbo wrapper unless objectOnly is set.
     */
    private void createHeaderElements(final boolean set) throws MXException,
            RemoteException {
        try {
            if (!externalWriter) {
                writer.writeStartDocument();
                setDefaultNS();
                setXSINS();
            }
            if (set) {
                writer.writeStartElement(getMboSetElementName());
                addRootExtensibilityAttributes();
            } else {
                if (!objectOnly) {
                    writer.writeStartElement(getMboElementName());
                }
            }
            // Namespace attributes go on whichever element is the root here, the set or the Mbo
            // wrapper; objectOnly single objects get them in createMBOElement instead.
            if (!externalWriter) {
                if (set || !objectOnly) {
                    // Only for the root element do we want to write the ns. If
                    // only the object is written,
                    // this is done in the createMBOElement method
                    writeDefaultNS();
                    writeXSINS();
                }
            }
        } catch (final XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        }
    }

    /**
     * Called right after the set element is opened, while attributes can still be added to it.
     */
    protected void addRootExtensibilityAttributes() throws RemoteException,
            MXException, XMLStreamException {
        // Stub, to be implemented in the derived class
    }

    /**
     * Closes the wrapper that createHeaderElements opened, under the same condition, and then ends
     * the document. An owned writer is closed even if ending fails, and a failure to close is only
     * logged, so it does not replace the earlier exception.
     */
    private void createTailElements(final boolean set) throws MXException {
        try {
            if (set || !objectOnly) {
                writer.writeEndElement();
            }
            if (!externalWriter) {
                writer.writeEndDocument();
            }
        } catch (final XMLStreamException stre) {
            throw new MXSystemException("iface", "createxmlerror", stre);
        } finally {
            if (writer != null && !externalWriter) {
                try {
                    writer.close();
                } catch (final XMLStreamException stre) {
                    integrationLogger.error(stre.getMessage(), stre);
                }
            }
        }
    }

    // Allow to optionally add additional data to the outgoing XML
    protected void setAdditionalData(MboRemote mbo) throws MXException,
            RemoteException {
        // to be implemented in derived class
    }

}
