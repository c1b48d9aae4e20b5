/*
 * Writes an outbound message into interface tables and produces no response. invoke runs the base
 * transform, optionally redoes a bidi transform on the original bytes, and resolves the object
 * structure and table names from the metadata, falling back to the publish channel. It flattens
 * the payload with StructureToFlat and writes the rows through WriteToIfaceTable using this
 * endpoint's connection properties, releasing the writer's resources whether or not the write
 * fails.
 */
package psdi.iface.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.bidi.maximo.BidiUtils;
import psdi.iface.intertables.StructureToFlat;
import psdi.iface.intertables.WriteToIfaceTable;
import psdi.iface.mic.ExtSystemCache;
import psdi.iface.mic.ExtSystemInfo;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.iface.mic.PublishChannelCache;
import psdi.iface.mic.PublishInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class IfaceTableHandler extends BaseRouterHandler {

    /**
     * Five static descriptors shared by every instance and returned by getProperties.
     */
    private static List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>(5);

    static {
        props.add(new RouterPropsInfo("DRIVER"));
        props.add(new RouterPropsInfo(USERNAME));
        props.add(new RouterPropsInfo(PASSWORD, true));
        props.add(new RouterPropsInfo("URL"));
        props.add(new RouterPropsInfo("ISREMOTE"));
    }

    public IfaceTableHandler(MaxEndPointInfo endPointInfo) {
        super(endPointInfo);
    }

    public IfaceTableHandler() {
    }

    public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {

        try {
            // Keeps the untransformed bytes because the bidi branch below transforms these rather
            // than the base-transformed result.
            byte[] origData = data;
            data = super.invoke(metaData, data);
            //handling bi-di transformation if bidi config is present in external destination system.
            String extSysName = (String)metaData.get("destination");
            if(extSysName != null) {
                ExtSystemInfo extSysInfo = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
                String bidiConfig = extSysInfo.getBidiConfig();
                // Only a config ending in "H" triggers this: the last character becomes "N" (e.g.
                // "xyzH" becomes "xyzN") and the result of super.invoke is discarded in favour of
                // transforming origData.
                if(bidiConfig != null && bidiConfig.endsWith("H")) {
                    bidiConfig = bidiConfig.substring(0, bidiConfig.length() - 1);
                    bidiConfig = bidiConfig.concat("N");
                    data = BidiUtils.bidiTransformOutboundData(origData, bidiConfig);
                }
            }

            if (metaData != null || (endPointPropVals != null)) {

                String destination = (String) metaData.get("destination");
                String messageId = (String) metaData.get("JMSMessageID");
                String InterfaceName = (String) metaData.get("INTERFACE");
                String mosName = (String) metaData.get("osname");
                String ifaceTbName = (String) metaData.get("ifacetbname");

                // The publish channel is looked up by INTERFACE, but its values are used only when
                // the metadata lacks osname or ifacetbname.
                PublishInfo pubInfo = PublishChannelCache.getInstance().getPublishInfo(InterfaceName);

                if (mosName == null) {
                    mosName = pubInfo.getMosName();
                }

                if (ifaceTbName == null) {
                    ifaceTbName = pubInfo.getIfaceTbName();
                }

                StructureToFlat flatStructure = new StructureToFlat();

                List elementList = flatStructure.convertToFlat(mosName, data);
                // A null or empty flat list stops the write with
                // could_not_convert_structure_to_flat before any table is touched.
                if ((elementList == null) || (elementList.size() == 0)) {
                    throw new MXSystemException("iface", "could_not_convert_structure_to_flat");
                }
                // Actions and translation language are queried on the same StructureToFlat after
                // convertToFlat has run on the payload.
                List actionList = flatStructure.getActionsForPrimaryTable();
                String translanguage = flatStructure.getTransLanguage();
                String interTransTbName = (String) metaData.get("polltable");
                WriteToIfaceTable writeTable = null;

                // A polltable entry in the metadata selects the constructor that also takes that
                // table name; otherwise the writer is built without it.
                if (interTransTbName != null) {
                    writeTable = new WriteToIfaceTable(interTransTbName, destination, InterfaceName,
                        ifaceTbName, elementList, createOverridedMap(), actionList, messageId, translanguage);
                } else {
                    writeTable = new WriteToIfaceTable(destination, InterfaceName, ifaceTbName,
                        elementList, createOverridedMap(), actionList, messageId, translanguage);
                }

                // An exception from setIfaceTabledata still propagates to the outer catch after
                // resources are released.
                try {
                    writeTable.setIfaceTabledata();
                } finally {
                    // Runs whether or not setIfaceTabledata throws.
                    writeTable.releaseResources();
                }
            } else {
                throw new MXApplicationException("iface", "noendpointprops");
            }
            //There is no response for this handler
            byte[] responseMsg  = null;
            // Callers always get null from this handler once the write succeeds.
            return responseMsg ;

        } catch (Exception e) {
            // MXExceptions pass through unchanged; any other failure, including those from the
            // bidi or flattening steps, becomes could_not_write.
            if (e instanceof MXException)
                throw (MXException) e;
            throw new MXSystemException("iface", "could_not_write", e);
        }

    }

    public List<RouterPropsInfo> getProperties() {
        return props;
    }

    /**
     * Collects the endpoint connection properties for the interface table writer.
     */
    private Map<String, String> createOverridedMap() {
        // A fresh map is built per call, using the same property names registered in the static
        // block.
        Map<String, String> map = new HashMap<String, String>();
        map.put(USERNAME, getPropertyValue(USERNAME));
        map.put(PASSWORD, getPropertyValue(PASSWORD));
        map.put("DRIVER", getPropertyValue("DRIVER"));
        map.put("ISREMOTE", getPropertyValue("ISREMOTE"));
        map.put("URL", getPropertyValue("URL"));
        return map;
    }
}
