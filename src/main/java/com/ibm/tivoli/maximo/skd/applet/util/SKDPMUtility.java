package com.ibm.tivoli.maximo.skd.applet.util;

import ilog.views.gantt.model.general.IlvGeneralActivity;

/**
 * Rules of preventive maintenance activities in the viewer.
 */
public class SKDPMUtility {

	private static SKDPMUtility pmUtility = new SKDPMUtility();

	public static SKDPMUtility getSKDPMUtility() {
		return pmUtility;
	}

	/**
	 * A PM waits for its forecast to be worked out again when one of its segments
	 * (_PMFORECAST-SEGMENTCOUNT of them from _PMFORECAST-SEGMENTSTARTSEQ) was moved or asked to
	 * regenerate.
	 */
	public boolean isPMPendingReforecast(IlvGeneralActivity activity) {
		Integer count = (Integer) activity.getProperty("_PMFORECAST-SEGMENTCOUNT");
		Object startSeq = activity.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
		if (count == null || startSeq == null)
			return false;
		// The start sequence is parsed from its text, so an Integer or a numeric String both work;
		// any other text throws NumberFormatException.
		int start = Integer.parseInt(startSeq.toString());
		// Segments are numbered one after another: a count of 3 from 5 checks 5, 6 and 7. A count
		// of 0 or less checks none and answers false.
		for (int seq = start; seq < start + count.intValue(); seq++) {
			if (Boolean.TRUE.equals(activity.getProperty("PMFORECAST-SEGMENT" + seq + "-MODIFIED"))
					|| Boolean.TRUE.equals(activity.getProperty("PMFORECAST-SEGMENT" + seq + "-REGENERATE")))
				return true;
		}
		return false;
	}
}
