package psdi.iface.bidi.maximo;

import psdi.iface.mic.ExtSystemCache;
import psdi.iface.mic.ExtSystemInfo;
import psdi.iface.mic.MicUtil;
import psdi.iface.util.XMLUtils;
import psdi.util.MXException;

/**
 * Static helpers that look up an external system's bidi format and apply it to XML byte payloads
 * in either direction; a null format always means the bytes pass through untouched.
 */
public class BidiUtils {
	
	/**
	 * Private constructor: the class holds only static methods and is never instantiated.
	 */
	private BidiUtils(){}
	
	
	/**
	 * Will retrieve the BIDI Format based upon the External System Name
	 * provided. If either Object is null a null value will be returned. 
	 * @param extSystemName
	 * @return String - Will return null if there is no external System Info object with the supplied name,
	 * or a bidi foramt settings a string value will be returned.
	 * @throws MXException 
	 */
        public static String getBidiFormat(String extSystemName) throws MXException {
        	
        	MicUtil.INTEGRATIONLOGGER.debug("Enter -> getBidiFormat(String extSystemName: " + extSystemName + ")");
        	
                String bidiFormat = null;
                // A null name skips the cache lookup entirely, so the result is null and callers
                // treat the data as needing no transformation.
                if(extSystemName != null) {
                        ExtSystemInfo sys = ExtSystemCache.getInstance().getExtSystemInfo(extSystemName);
                        
                        MicUtil.INTEGRATIONLOGGER.debug("ExtSystemInfo: " + sys);
                        // An unknown system name also yields null rather than an error, which
                        // gives the same pass-through behaviour as a missing name.
                        if(sys != null) {
                                bidiFormat = sys.getBidiConfig();
                                
                                MicUtil.INTEGRATIONLOGGER.debug("bidiFormat: " + bidiFormat);
                        }
                }
                return bidiFormat;
        }

        /**
         * Performs the Inbound Transformation from Application Format to Maximo (Internal) format
         * based upon the bidi format associated with the source external system, obtained from the ExtendedSystemInfo
         * cache. 
         * @param extSystemName
         * @param data
         * @return 
         * @throws MXException
         */
        public static byte[] bidiTransformInboundData(
                String extSystemName, byte[] data) throws MXException {
        	
        	MicUtil.INTEGRATIONLOGGER.debug("Enter -> bidiTransformInboundData(String extSystemName: "+extSystemName+", byte[] data: "+(data == null ? "NULL" : "[Data detailed below...]")+")");
        	
                // The format may be null here; the byte-array overload below handles that by
                // returning the data unchanged.
                String bidiFormat = getBidiFormat(extSystemName); 
                
                MicUtil.INTEGRATIONLOGGER.debug("bidiFormat: "+bidiFormat);
                
                MicUtil.INTEGRATIONLOGGER.debug("Step-in -> Calling this.bidiTransformInboundData(data, bidiFormat)");
                
                return bidiTransformInboundData(data, bidiFormat);
        }
        
        /**
         * Performs the Inbound Transformation from Application Format to Maximo (Internal) format
         * based upon a supplied bidi format. This bidi format is typically obtained from the ExtendedSystemInfo
         * cache, although it could be provided from other sources 
         * @param data
         * @param bidiFormat
         * @return 
         * @throws MXException
         */
        public static byte[] bidiTransformInboundData(byte[] data, String bidiFormat) throws MXException {
        	
        	// This debug line builds a String from the whole payload with the platform default
        	// charset, so large messages cost a full copy even when the transformation is skipped.
        	MicUtil.INTEGRATIONLOGGER.debug("Enter -> bidiTransformInboundData(byte[] data: "+(data == null ? "NULL" : new String(data))+", String bidiFormat: "+bidiFormat+")");

                // Only a non-null format triggers the parse, transform and serialise round trip;
                // an empty string still goes through it and is left to the transformer to accept
                // or reject.
                if(bidiFormat != null) {
                	
                	MicUtil.INTEGRATIONLOGGER.debug("Step-in -> Calling XMLUtils.convertDocumentToBytes(MaximoBidiTransformer.transformToMaximoFormat(XMLUtils.convertBytesToDocument(data), bidiFormat)");
                	
			// The bytes are parsed into a document, transformed into the internal format and
			// serialised again, so the result is a new array, not the caller's.
			return XMLUtils.convertDocumentToBytes(MaximoBidiTransformer.transformToMaximoFormat(
					XMLUtils.convertBytesToDocument(data),bidiFormat));
				} 
				else 
				{
                	MicUtil.INTEGRATIONLOGGER.debug("Data array returned without transformation. bidiFormat is null");
                }
                // Reached only when bidiFormat is null; the same array reference the caller passed
                // in is returned.
                return data;
        }

        /**
         * Performs the Outbound Transformation from Maximo (Internal) format to the applications format
         * based upon a supplied bidi format. This bidi format is typically obtained from the ExtendedSystemInfo
         * cache, although it could be provided from other sources
         * @param data
         * @param bidiFormat
         * @return byte[] - Will return the originally supplied byte[] data, or a transformed outbound XML document
         * @throws MXException
         */
        public static byte[] bidiTransformOutboundData(byte[] data, String bidiFormat) throws MXException {
        	
        	// Like the inbound path, the whole payload is turned into a String for logging before
        	// any check on the format.
        	MicUtil.INTEGRATIONLOGGER.debug("Enter -> bidiTransformOutboundData(byte[] data: "+(data == null ? "NULL" : new String(data))+", String bidiFormat: "+bidiFormat+")");

            if(bidiFormat != null) {
            	
            	// The logged text names transformToMaximoFormat, but the call below uses
            	// transformFromMaximoFormat.
            	MicUtil.INTEGRATIONLOGGER.debug("Step-in -> Calling XMLUtils.convertDocumentToBytes(MaximoBidiTransformer.transformToMaximoFormat(XMLUtils.convertBytesToDocument(data), bidiFormat)");

                    // Outbound direction: the internal format is the source and bidiFormat is the
                    // target, the reverse of the inbound call.
                    return XMLUtils.convertDocumentToBytes(MaximoBidiTransformer.transformFromMaximoFormat(
                            XMLUtils.convertBytesToDocument(data),
                            bidiFormat));
            } 
            else 
            {
            	MicUtil.INTEGRATIONLOGGER.debug("Data array returned without transformation. bidiFormat is null");
            }
            return data;
     }
}
