/*
 * Draws one numbered segment of a PM forecast bar and keeps that segment's editing state in
 * per-segment properties on the owning MXActivity. The property keys are "PMFORECAST-SEGMENT" plus
 * the sequence number plus a suffix such as -S, -E, -MOVABLE, -MODIFIED or -REGENERATE. draw picks
 * a color pair by checking, in order, the locked flag, an edit with a new date, the movable state
 * and zero duration; it lets the base bar paint and then fills any overlap range on top. setEdited
 * and markOtherSegmentsImmovable write those properties, while isMoveable and draw read them back,
 * so the sequence number must be set first or every key is built with -1.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.util.IlvColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

/**
 *   Renderer for a single segment of a PM forecast activity.
 *   The segment is colored by its state (locked, edited,
 *   non movable, active) and overlapping ranges are
 *   highlighted on top of the bar.
 */
public class CustomActivitySegmentRenderer extends  IlvBasicActivityBar {
	
	private boolean isFirstSegment 		= false;
	private int	sequenceNum				= -1;
	private boolean edited				= false;
	/**
	 * Refreshed from the segment info on every draw and returned by getLabel, so it stays null
	 * until the first draw.
	 */
	private String jpnum				= null;
	/**
	 * Overlap range painted over the bar by setupOverlapping; either end being non-null counts as
	 * an overlap.
	 */
	private Date overLapStart			= null;
	private Date overLapEnd				= null;
	private int overlapFlag				= 1;
	/**
	 * Checked before every other state in draw, so a locked segment keeps the locked colors even
	 * when edited or immovable.
	 */
	private boolean locked;
	/**
	 * When true, draw paints nothing at all, not even the overlap fill.
	 */
	private boolean deleted				= false;
	
	/** Marks this segment as edited by the user and
	 *  updates the segment properties on the PM.
	 */
	public void setEdited(boolean edited, MXActivity pm) {
		// Written first and unconditionally; draw shows the edited colors only when both this
		// property and the edited field are true.
		pm.setProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-NEWDATENOTNULL", edited);		
		boolean reforcastOn = pm.getProperty("REFORECAST").equals(Boolean.TRUE);
		//when the reforecast flag is set, the edited segment
		//is marked for regeneration and the other segments
		//are marked non movable. If the reforecast is not set,
		//then normal editing of the segments can be allowed
		if (reforcastOn && edited) {
			// Read before the REGENERATE flag is overwritten below, so the activity table is
			// refreshed only the first time this segment becomes pending, not on every repeated
			// edit.
			boolean alreadyPending = pm.getProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-REGENERATE").equals(Boolean.TRUE);
			//also for the current segment mark the generate bit
			pm.setProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-REGENERATE", edited);
			// The edited segment stays movable while ALLSEGMENTSMOVABLE is cleared, so isMoveable
			// falls back to the per-segment flags; with segments 1 to 3 and segment 2 edited, only
			// segment 2 remains movable after the next call.
			pm.setProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-MOVABLE", edited);
			pm.setProperty("ALLSEGMENTSMOVABLE", false, true);
			
			//mark other segments immovable
			this.markOtherSegmentsImmovable(pm);	
			if (!alreadyPending) {
				SKDUtility.getSKDUtility().refreshActivityTable();
			}
		}
		
		//set the modified flag
		pm.setProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-MODIFIED", edited);
		pm.setProperty("MODIFIED", edited);
		
		// Only the field changes here; setOnlyEditedFlag sets it without writing any PM
		// properties.
		this.edited = edited;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean bool) {
		this.deleted = bool;
	}

	
	/** Draws the activity segment */
	public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t) {
		if (deleted) return;
		SKDUtility skdu = SKDUtility.getSKDUtility();
		IlvActivity activity = ag.getActivity();
		MXActivity pm = (MXActivity)activity;
		
		// Without segment info for this sequence number nothing is drawn and the label is not
		// refreshed.
		SKDSegmentInfo pmactsegment = pm.getSKDSegmentInfo(getSequenceNum());
		if (pmactsegment==null) return;
		jpnum = pmactsegment.getJPNum();
		this.setLabel(jpnum);
		// Bounds are taken before coloring so the overlap fill can reuse the bar's vertical
		// position and height.
		IlvRect rect = getBounds(ag, t);
		// Cast without a null check, so this property must already exist on the PM for every drawn
		// segment.
		boolean newdate = ((Boolean)pm.getProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-NEWDATENOTNULL")).booleanValue();
		
		if (locked) {
			// Each color array holds the background at index 0 and the foreground at index 1.
			Color[] lockedColors = skdu.getStatusColors("locked", "pm");			
			this.setBackground(lockedColors[0]);
			this.setForeground(lockedColors[1]);			
			super.draw(dst,ag, t);
			//setup overlapping
			setupOverlapping(ag, dst, t, rect);			
			return;
		}
		
		if (this.isEdited() && newdate) {
			Color[] editedColors = skdu.getStatusColors("edited", "pm");			
			this.setBackground(editedColors[0]);
			this.setForeground(editedColors[1]);			
			super.draw(dst,ag, t);
			//setup overlapping
			setupOverlapping(ag, dst, t, rect);			
			return;
		} 
		
		// Reached only when the segment is neither locked nor edited with a new date.
		if (!isMoveable((MXActivity)activity)) {
			Color[] nonmovableColors = skdu.getStatusColors("nonmovable", "pm");			
			Color clr = nonmovableColors[0];
			Color newClr = IlvColorUtil.setAlpha(clr, (float )0.9);
			newClr = IlvColorUtil.setBrightness(newClr, (float)1.0);
			this.setBackground(nonmovableColors[0]);
			this.setForeground(nonmovableColors[1]);			
			super.draw(dst,ag, t);
			setupOverlapping(ag, dst, t, rect);
			return;
		}
		
		Color[] normalColors = null;
		Date sDate = (Date)pm.getProperty("PMFORECAST-SEGMENT"+getSequenceNum()+"-S");
		Date eDate = (Date)pm.getProperty("PMFORECAST-SEGMENT"+getSequenceNum()+"-E");
		// Equal start and end times, compared in milliseconds, select the zero-duration colors
		// instead of the normal active ones.
		if (sDate.getTime()==eDate.getTime()) { //deal with 0 duration activities
			normalColors = skdu.getStatusColors("zerodurationactive", "pm");						
		} else {
			normalColors = skdu.getStatusColors("active", "pm");
		}
		this.setBackground(normalColors[0]);
		this.setForeground(normalColors[1]);
		super.draw(dst,ag, t);
		setupOverlapping(ag, dst, t, rect);			
		return;
	}
	
	/**
	 * Called after super.draw in every branch of draw, so the fill lands on top of the finished
	 * bar.
	 */
	public void setupOverlapping(IlvActivityGraphic ag, Graphics dst, IlvTransformer t, IlvRect rect) {
		// Runs when either end is set; both ends are then converted to time units through the
		// row's converter and mapped through the transformer.
		if (overLapStart!=null || overLapEnd!=null) {
			Color[] lockedColors = SKDUtility.getSKDUtility().getStatusColors("overlap", "pm");			
			Color clr = lockedColors[0];
			Color newClr = IlvColorUtil.setAlpha(clr, (float )0.9);
			newClr = IlvColorUtil.setBrightness(newClr, (float)1.0);
			IlvTimeConverter timeConverter = ag.getGanttRow().getTimeConverter();
			float nwStartPoint = (float)timeConverter.getUnits(overLapStart);
			float nwEndPoint = (float)timeConverter.getUnits(overLapEnd);
			// Only the x coordinate is kept after the transform; the y value passed in is
			// discarded.
			IlvPoint startpoint = new IlvPoint(nwStartPoint, nwStartPoint);
			t.apply(startpoint);
			nwStartPoint = startpoint.x;
			
			IlvPoint endpoint = new IlvPoint(nwEndPoint, nwEndPoint);
			t.apply(endpoint);
			nwEndPoint = endpoint.x;
			
			// The width is the horizontal gap between the transformed points, e.g. x 120 and 180
			// gives 60 pixels.
			int distance = (int)(nwEndPoint - nwStartPoint);
			dst.setColor(newClr);
			// The fill spans from the overlap start to its end horizontally and the full bar
			// height vertically.
			dst.fillRect((int) nwStartPoint, (int)rect.y, distance, (int)rect.height);
		}
	}
	
	//mark other segments non movable so that the PM gets generated from the segment which is modified
	public void markOtherSegmentsImmovable(MXActivity pm) {
		// Segments are numbered consecutively from the start sequence, which is stored as a String
		// and parsed below.
		Integer segmentCount = (Integer)pm.getProperty("_PMFORECAST-SEGMENTCOUNT");
		String startSeqNo = (String)pm.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
		int startSeqNoValue = (new Integer(startSeqNo)).intValue();
		if (segmentCount!=null) {
			// With start sequence 1 and a count of 3 the loop visits 1, 2 and 3 and skips this
			// segment; without a count nothing is marked.
			int total = startSeqNoValue + segmentCount.intValue();
			for (int i=(startSeqNoValue); i<total; i++) {
				if (i==this.getSequenceNum()) continue;
				pm.setProperty("PMFORECAST-SEGMENT" + i+ "-MOVABLE", false);
			}
		}
	}
	
	/**
	 * A true ALLSEGMENTSMOVABLE overrides the per-segment flags; otherwise this segment's MOVABLE
	 * property must exist as a Boolean.
	 */
	public boolean isMoveable(MXActivity pm) {
		boolean allmoveable = ((Boolean)pm.getProperty("ALLSEGMENTSMOVABLE")).booleanValue();
		if (!allmoveable) {
			return ((Boolean)pm.getProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-MOVABLE")).booleanValue();
		} else {
			return true;
		}		
	}
	
	/**
	 * Writes only the per-segment flag, which isMoveable ignores while ALLSEGMENTSMOVABLE is true.
	 */
	public void setMoveable(boolean moveflag, MXActivity pm) {
		pm.setProperty(
			"PMFORECAST-SEGMENT" + getSequenceNum()	+ "-MOVABLE", moveflag);
	}
	
	public boolean isEdited() {
		return edited;
	}
	public void setOnlyEditedFlag(boolean edited) {
		this.edited = edited;
	}
	public int getSequenceNum() {
		return sequenceNum;
	}
	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
	
	public boolean isFirstSegment() {
		return isFirstSegment;
	}
	public void setFirstSegment(boolean isFirstSegment) {
		this.isFirstSegment = isFirstSegment;
	}
		
	/**
	 * Builds an HTML summary from the activity name, original and current start, duration, remark,
	 * job plan number, LTD counter and regenerate flag, with titles from the segment info and the
	 * Gantt configuration.
	 */
	public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t) {
		IlvActivity activity = ag.getActivity();
		IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;

		SKDUtility skdu = SKDUtility.getSKDUtility();
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		String tipText = gActivity.getName();
		
		MXActivity pm = (MXActivity)gActivity;
		String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
		// Segment info is used without a null check, unlike in draw.
		SKDSegmentInfo pmactsegment = pm.getSKDSegmentInfo(getSequenceNum());		
		Date origStartTime = pmactsegment.getInitialStartDate();
		pmactsegment.getInitialEndDate();
		// The "new start" line shows the current -S property, while the first start line shows the
		// segment's initial start date.
		Date startTime = (Date)pm.getProperty("PMFORECAST-SEGMENT" + getSequenceNum()+ "-S");
		pmactsegment.getEndDate();
		
		
		// Both dates are formatted in the server time zone with the user's locale.
		String origstart = skdu.getSKDFormat().dateTimeToDisplayString(origStartTime, skdu.getUserLocale(), skdu.getServerTimeZone());
		String start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getServerTimeZone());
		double durationInDouble = pmactsegment.getDuration();
		String durationTitle = skdu.getMessage("duration");
		String durationTxt = skdu.getSKDFormat().doubleToDuration(durationInDouble);
		
		String newstartTitle = pmactsegment.getNewDateTitle();
		String remarkTitle = pmactsegment.getRemarkTitle();
		String remarkTxt = pmactsegment.getRemark();
		
		String jpTitle = pmactsegment.getjpnumTitle();
		String jpTxt = pmactsegment.getJPNum();
		// A null or the literal text "null" is shown as an empty value.
		if (jpTxt == null || jpTxt.equals("null")) jpTxt = "";
		
		String ldtTitle = pmactsegment.getltdcounterTitle();
		String ldtTxt = pmactsegment.getLTDCounter()+"";
		
		String reforcastTitle = pmactsegment.getRegenerateTitle();
		String reforcastTxt = pmactsegment.isRegenerate()+"";
		// The regenerate flag is shown as 1 when true and 0 otherwise.
		if (reforcastTxt != null && reforcastTxt.equals("true")) {
			reforcastTxt="1";
		}
		else {
			reforcastTxt="0";
		}
		
		String name = gActivity.getName();
		//if the BIDI is enabled, then enforce the configured
		//text direction on the different properties
		if (skdu.isBIDIEnabled()) {
			String fromdirection = ganttConfigInfo.getActivityPropertyInfo("startTime").getTextDirection();
			String nameDir = ganttConfigInfo.getActivityPropertyInfo("name").getTextDirection();
			origstart = skdu.enforceBidiDirection(origstart, fromdirection);
			start = skdu.enforceBidiDirection(start, fromdirection);
			name = skdu.enforceBidiDirection(name, nameDir);
		
			// Instance direction applies only when configured, and only to the values; the titles
			// are never direction-enforced.
			String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection();
			if (instDir!=null) {
				durationTxt = skdu.enforceBidiDirection(durationTxt, instDir);
				
				remarkTxt = skdu.enforceBidiDirection(remarkTxt, instDir);
				jpTxt = skdu.enforceBidiDirection(jpTxt, instDir);
				ldtTxt = skdu.enforceBidiDirection(ldtTxt, instDir);
				reforcastTxt = skdu.enforceBidiDirection(reforcastTxt, instDir);
			
			}
		}
		
		
		
		// Mirrored layouts are right-aligned; with BIDI each line keeps the title-then-value order
		// and uses the direction-enforced name, while without BIDI most lines put the value before
		// its title.
		if (skdu.isGUIMirrored()) {
			if (skdu.isBIDIEnabled()) {
				tipText = "<HTML><p align=\"right\">" +
					name + "<br>" +				 	 
					startTitle + " :" + origstart + "<br>" +
					newstartTitle + " :" + start + "<br>" +
					durationTitle + " :" + durationTxt + "<br>" +
					remarkTitle + " :" + remarkTxt + "<br>" +
					jpTitle + " :" + jpTxt + "<br>" +
					ldtTitle + " :" + ldtTxt + "<br>" +
					reforcastTitle + " :" + reforcastTxt +
					"</p></HTML>";
			} else {
				tipText = "<HTML><p align=\"right\">" +
					tipText + "<br>" +				 	 
					origstart + " :" + startTitle + "<br>" +
					start + " :" + newstartTitle + "<br>" +
					durationTitle + " :" + durationTxt + "<br>" +
					remarkTxt + " :" + remarkTitle + "<br>" +
					jpTxt + " :" + jpTitle + "<br>" +
					ldtTxt + " :" + ldtTitle + "<br>" +
					reforcastTxt + " :" + reforcastTitle +
					"</p></HTML>";
			}
		} else {
			// Left-to-right layout lists each line as title, colon, value under the raw activity
			// name.
			tipText = "<HTML>" + tipText + "<br>" +
			startTitle + " :" + origstart + "<br>" +
			newstartTitle + " :" + start + "<br>" +
			durationTitle + " :" + durationTxt + "<br>" +			
			remarkTitle + " :" + remarkTxt + "<br>" +
			jpTitle + " :" + jpTxt + "<br>" +
			ldtTitle + " :" + ldtTxt + "<br>" + 			
			reforcastTitle + " :" + reforcastTxt +			
			"</p></HTML>";
		}
		return tipText;
	}
	public String getLabel() {
		return jpnum;
	}
	
	public void setOverLappingDates(Date overLapStart, Date overLapEnd) {
		this.overLapStart = overLapStart;
		this.overLapEnd = overLapEnd;
	}
	
	public void clearOverLappingDates() {
		overLapStart = null;
		overLapEnd = null;
	}
	public void setOverlapFlag(int flag) {
		this.overlapFlag = flag;
	}
	public int getOverlapFlag() {
		return this.overlapFlag;
	}
	
	/**
	 * True when either overlap end is set, matching the condition used by setupOverlapping.
	 */
	public boolean hasOverlappingDates() {
		if (overLapEnd==null && overLapStart==null) {
			return false;
		}
		return true;
	}

	//helper methods which can be overriden by sub classes
	public void setLocked(boolean pmLocked) {
		this.locked = pmLocked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	private boolean dummyHourAdded = false;
	protected void setDummyHourAdded(boolean dummyHourAdded) {
		this.dummyHourAdded = dummyHourAdded;
	}
	public boolean isDummyHourAdded() {
		return this.dummyHourAdded;
	}		
}
