package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.model.general.IlvGeneralActivity;

/**
 * The row of a preventive maintenance activity: a bar for each forecast segment, from the
 * segment's start (PMFORECAST-SEGMENTn-S) to its end (PMFORECAST-SEGMENTn-E). The segments are the
 * _PMFORECAST-SEGMENTCOUNT ones from _PMFORECAST-SEGMENTSTARTSEQ.
 */
public class CustomPMActivityRenderer extends IlvActivityCompositeRenderer {

	public CustomPMActivityRenderer(IlvActivity activity) {
		IlvGeneralActivity pm = (IlvGeneralActivity) activity;
		Integer count = (Integer) pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
		Object startSeq = pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
		// Without both properties the row has no segment renderers.
		if (count == null || startSeq == null)
			return;
		// The start sequence can be any object whose text is an integer, such as "3". Any other
		// text throws NumberFormatException.
		int start = Integer.parseInt(startSeq.toString());
		// A count of 2 from start 3 gives segments 3 and 4.
		for (int seq = start; seq < start + count.intValue(); seq++) {
			CustomActivitySegmentRenderer segment = new CustomActivitySegmentRenderer();
			segment.setSequenceNum(seq);
			segment.setFirstSegment(seq == start);
			segment.setStartTimeProperty("PMFORECAST-SEGMENT" + seq + "-S");
			segment.setEndTimeProperty("PMFORECAST-SEGMENT" + seq + "-E");
			// The segment is locked only when LOCKED is Boolean.TRUE.
			segment.setLocked(Boolean.TRUE.equals(pm.getProperty("LOCKED")));
			addRenderer(segment);
		}
	}
}
