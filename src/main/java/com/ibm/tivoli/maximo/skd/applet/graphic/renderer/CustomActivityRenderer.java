/*
 * Paints each Gantt activity as one bar. The colors come from read-only state, status or priority,
 * or a constraint-violation override. Extension bar renderers run before the base paint, and
 * non-working periods of interruptible activities are shaded over the bar afterwards. The same bar
 * builds the HTML tooltips for the middle, start and end of an activity: the activity name and
 * dates, plus critical-path values when late dates exist, laid out for mirrored and BIDI display,
 * with extension text appended.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.ext.SKDActivityBar;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDViewerAppletExtensionManager;
import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * The composite holds a single child renderer, so every drawing and tooltip call for an activity
 * goes through MyActivityBar.
 */
public class CustomActivityRenderer extends IlvActivityCompositeRenderer {
	public CustomActivityRenderer() {
		IlvActivityBar mainBar = new MyActivityBar();
		addRenderer(mainBar);
	}

	/**
	 * The skdu field is fetched once per bar and used by draw and getToolTipCenterText. The start
	 * and end tooltip methods fetch their own SKDUtility instead.
	 */
	public class MyActivityBar extends IlvActivityBar {
		SKDUtility skdu = SKDUtility.getSKDUtility();

		@Override
		public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t) {
			IlvActivity activity = ag.getActivity();
			Date startTime = activity.getStartTime();
			Date endTime = activity.getEndTime();
			// nwDates stays null unless the activity is interruptible and the non-working lookup
			// succeeds; a null value skips the shading pass after the bar is drawn.
			LinkedHashSet<TreeSet<Date>> nwDates = null;
			// The bar bounds are taken before any painting, and their y and height later give the
			// vertical extent of the shaded non-working rectangles.
			IlvRect rect = getBounds(ag, t);
			IlvTimeConverter timeConverter = ag.getGanttRow().getTimeConverter();
			// Any exception in this block, including a failed cast or the non-working lookup, is
			// printed and drawing continues without shading.
			try {
				boolean isAcrivityInterruptible = false;
				// A missing _INTERRUPTIBLE property counts as not interruptible.
				Object v = ((IlvGeneralActivity) activity)
						.getProperty("_INTERRUPTIBLE");
				if (v != null) {
					Boolean b = (Boolean) v;
					isAcrivityInterruptible = b.booleanValue();
				}
				if (isAcrivityInterruptible) {
					// Each element is a TreeSet of dates. Because a TreeSet sorts ascending,
					// element 0 of its array is the earlier date. A pair of equal dates collapses
					// to one element and is skipped by the length check below.
					nwDates = SKDActivityDuration
							.getSKDActivityDuration()
							.getNWDateListBetweenDates(startTime, endTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			IlvGeneralActivity activityBringProcessed = (IlvGeneralActivity) activity;
			Boolean isreadonly = (Boolean) activityBringProcessed
					.getProperty("_READONLY");
			String status = (String) activityBringProcessed
					.getProperty("_INTERNALSTATUS");
			String priority = (String) activityBringProcessed
					.getProperty("_PRIORITY");
			String datagroupname = (String) activityBringProcessed
					.getProperty("_DATAGROUPNAME");
			Color[] colors = null;
			// A read-only activity uses the "readonly" status colors and draws at once. This skips
			// the violation override, the extension renderers and the non-working shading.
			if (isreadonly != null && isreadonly.booleanValue()) {
				colors = skdu.getStatusColors("readonly", datagroupname);
				this.setBackground(colors[0]);
				this.setForeground(colors[1]);
				super.draw(dst, ag, t);
				return;
			}
			// In both color arrays, index 0 is used as the background and index 1 as the
			// foreground.
			if (skdu.usingStatusColors()) {
				colors = skdu.getStatusColors(status, datagroupname);
			} else {
				colors = skdu.getPriorityColors(priority, datagroupname);
			}

			Object v = activityBringProcessed
					.getProperty("_SNEFLNCONSTRAINTVIOLATED");
			// A true violation flag replaces the computed colors with viewer properties keyed by
			// the lower-cased data group name, falling back to "workorder" when the name is null.
			// For example, a group "PM" reads "pm.violated.background", which defaults to
			// "ff4444".
			if (v != null) {
				Boolean b = (Boolean) v;
				if (b.equals(Boolean.TRUE)) {
					if (datagroupname == null) {
						datagroupname = "workorder";
					} else {
						datagroupname = datagroupname.toLowerCase();
					}
					this.setBackground(skdu.decodeColor(skdu.getViewerProperty(
							datagroupname + ".violated.background",
							"ff4444")));
					String fgColor = skdu.getViewerProperty(datagroupname
							+ ".violated.foreground", "");
					// The foreground falls back in two steps: first the group's violated
					// foreground, then the group's ordinary foreground, then "000000" when neither
					// is set.
					if (fgColor.equals("")) {
						fgColor = skdu.getViewerProperty(datagroupname + ".foreground",
								"000000");
					}
					this.setForeground(skdu.decodeColor(fgColor));
				} else {
					this.setForeground(colors[1]);
					this.setBackground(colors[0]);
				}
			} else {
				this.setForeground(colors[1]);
				this.setBackground(colors[0]);
			}

			// Extension renderers run in iterator order after the colors are set and before the
			// base bar is painted. Each receives this bar, so any change it makes to the bar's
			// settings applies to this paint.
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager
					.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr
					.getActivityBarRenderers();
			while (activityBarIterator.hasNext()) {
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				skdActivityBar.draw(this, dst, ag, t);

			}

			super.draw(dst, ag, t);

			// Shading is painted after the bar so it covers the bar across each non-working
			// interval.
			if (nwDates != null) {
				Iterator i = nwDates.iterator();
				while (i.hasNext()) {
					TreeSet pair = (TreeSet) i.next();
					Object[] nwdatepair = pair.toArray();
					if (nwdatepair != null && nwdatepair.length == 2) {
						Date nwStartTime = (Date) nwdatepair[0];
						Date nwEndTime = (Date) nwdatepair[1];
						if (nwStartTime != null && nwEndTime != null) {
							// Dates are converted to time units and then to view coordinates
							// through the transformer. Only x is read afterwards; y is given the
							// same value and ignored.
							float nwStartPoint = (float) timeConverter
									.getUnits(nwStartTime);
							float nwEndPoint = (float) timeConverter
									.getUnits(nwEndTime);
							IlvPoint startpoint = new IlvPoint(nwStartPoint,
									nwStartPoint);
							t.apply(startpoint);
							nwStartPoint = startpoint.x;
							IlvPoint endpoint = new IlvPoint(nwEndPoint,
									nwEndPoint);
							t.apply(endpoint);
							nwEndPoint = endpoint.x;
							// The width is the horizontal distance between the transformed points.
							int distance = (int) (nwEndPoint - nwStartPoint);
							dst.setColor(SKDConstants.NON_WORKING_COLOR);
							dst.fillRect((int) nwStartPoint, (int) rect.y,
									distance, (int) rect.height);
						}
					}
				}
			}
		}

		/**
		 * Builds the tooltip for the body of the bar: name, duration, start and end. Critical,
		 * float, latest start and latest finish lines are added whenever either late date is
		 * present.
		 */
		public String getToolTipCenterText(IlvActivityGraphic ag, IlvPoint p,
				IlvTransformer t) {
			IlvActivity activity = ag.getActivity();
			IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;

			IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
			// tipText starts as the raw name, and the non-BIDI mirrored layouts use it. The BIDI
			// layouts use name instead, after direction enforcement.
			String tipText = gActivity.getName();
			String startTitle = ganttConfigInfo.getActivityPropertyInfo(
					"startTime").getTitle();
			String endTitle = ganttConfigInfo.getActivityPropertyInfo(
					"endTime").getTitle();
			java.util.Date startTime = (java.util.Date) gActivity
					.getProperty("startTime");
			java.util.Date endTime = (java.util.Date) gActivity
					.getProperty("endTime");

			String start = "";
			String end = "";
			start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,
					skdu.getUserLocale(), skdu.getUserTimeZone());
			end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,
					skdu.getUserLocale(), skdu.getUserTimeZone());

			Boolean bInterruptable = (Boolean) gActivity
					.getProperty("_INTERRUPTIBLE");
			boolean isInterruptable = false;
			if (bInterruptable != null) {
				isInterruptable = bInterruptable.booleanValue();
			}

			// The duration stays 0 if the first computation throws. If only the non-working
			// subtraction throws, the full span is kept. For an interruptible activity, the
			// non-working hours in the range are subtracted, so a 10-hour span with 2 non-working
			// hours shows 8.
			double durationInDouble = 0;
			try {
				durationInDouble = SKDActivityDuration
						.getSKDActivityDuration()
						.durationBetweenTwoDates(startTime, endTime,
								skdu.getSKDFormat(), skdu.getUserLocale());
				if (isInterruptable) {
					double nwTime = SKDActivityDuration
							.getSKDActivityDuration()
							.getNonWorkingHoursBetweenStartAndEndDates(
									startTime, endTime);
					durationInDouble -= nwTime;
				}
			} catch (Exception e) {
			}

			String durationTitle = skdu.getMessage("duration");
			String durationTxt = skdu.getSKDFormat().doubleToDuration(
					durationInDouble);

			java.util.Date latestStartDate = (java.util.Date) gActivity
					.getProperty("_CPMLATESTART");
			java.util.Date latestFinishDate = (java.util.Date) gActivity
					.getProperty("_CPMLATEFINISH");
			IlvDuration cpmfloat = (IlvDuration) gActivity
					.getProperty("_CPMFLOAT");
			Boolean bCritical = (Boolean) gActivity.getProperty("_CPMCRITICAL");

			// A missing float or a failed conversion leaves 0, which is still formatted and shown
			// in the critical-path lines.
			double cpmfloatdouble = 0;
			try {
				if (cpmfloat != null)
					cpmfloatdouble = skdu.IlvDurationToDouble(cpmfloat);
			} catch (Exception e) {
			}

			// The late-date strings stay null when their properties are absent; they are set only
			// from non-null dates.
			String latestStart = null;
			String latestFinish = null;
			boolean isCoritical = false;
			String cpmcritical;
			String cpmfloatStr = skdu.getSKDFormat().doubleToDuration(cpmfloatdouble);
			
			if (latestStartDate != null) {
				latestStart = skdu.getSKDFormat().dateTimeToDisplayString(
						latestStartDate, skdu.getUserLocale(),
						skdu.getUserTimeZone());
			}
			if (latestFinishDate != null) {
				latestFinish = skdu.getSKDFormat().dateTimeToDisplayString(
						latestFinishDate, skdu.getUserLocale(),
						skdu.getUserTimeZone());
			}
			if (bCritical != null) {
				isCoritical = bCritical.booleanValue();
			}
			cpmcritical = skdu.getSKDFormat().booleanToString(isCoritical,
					skdu.getUserLocale());

			String latestStartTitle = skdu.getMessage("lateststart");
			String latestFinishTitle = skdu.getMessage("latestfinish");
			String floatTitle = skdu.getMessage("float");
			String criticalTitle = skdu.getMessage("critical");
			String name = gActivity.getName();
			// Under BIDI, each displayed value is wrapped with the text direction of its
			// configured column. Latest start reuses the start time direction and latest finish
			// reuses the end time direction. Computed values use the instance direction, but only
			// when one is defined.
			if (skdu.isBIDIEnabled()) {
				String fromdirection = ganttConfigInfo.getActivityPropertyInfo(
						"startTime").getTextDirection();
				String todirection = ganttConfigInfo.getActivityPropertyInfo(
						"endTime").getTextDirection();
				String nameDir = ganttConfigInfo.getActivityPropertyInfo("name")
						.getTextDirection();
				latestStart = skdu.enforceBidiDirection(latestStart,
						fromdirection);
				latestFinish = skdu
						.enforceBidiDirection(latestFinish, todirection);
				start = skdu.enforceBidiDirection(start, fromdirection);
				end = skdu.enforceBidiDirection(end, todirection);
				name = skdu.enforceBidiDirection(name, nameDir);

				String instDir = skdu.getApplet().getSKDUserLocaleData()
						.getInstanceTextDirection();
				if (instDir != null) {
					cpmcritical = skdu.enforceBidiDirection(cpmcritical,
							instDir);
					cpmfloatStr = skdu.enforceBidiDirection(cpmfloatStr, instDir);
					durationTxt = skdu.enforceBidiDirection(durationTxt,
							instDir);
				}
			}
			// Mirrored layouts use a right-aligned paragraph. Without BIDI, each line is reversed
			// to "value :title"; with BIDI, the title stays first.
			if (skdu.isGUIMirrored()) {
				if (latestStartDate == null && latestFinishDate == null) {
					if (skdu.isBIDIEnabled()) {
						tipText = "<p style='text-align:right'>" + name
								+ "<br>" + durationTitle + " :" + durationTxt
								+ "<br>" + startTitle + " :" + start + "<br>"
								+ endTitle + " :" + end + "</p>";
					} else {
						tipText = "<p align=\"right\">" + tipText + "<br>"
								+ durationTxt + " :" + durationTitle + "<br>"
								+ start + " :" + startTitle + "<br>" + end
								+ " :" + endTitle + "</p>";
					}
				} else {
					if (skdu.isBIDIEnabled()) {
						tipText = "<p style='text-align:right'>" + name
								+ "<br>" + criticalTitle + " :" + cpmcritical
								+ "<br>" + floatTitle + " :" + cpmfloatStr
								+ "<br>" + latestStartTitle + " :" + latestStart
								+ "<br>" + latestFinishTitle + " :"
								+ latestFinish + "<br>" + durationTitle + " :"
								+ durationTxt + "<br>" + startTitle + " :"
								+ start + "<br>" + endTitle + " :" + end
								+ "</p>";
					} else {
						tipText = "<p align=\"right\">" + tipText + "<br>"
								+ cpmcritical + " :" + criticalTitle + "<br>"
								+ cpmfloatStr + " :" + floatTitle + "<br>"
								+ latestStart + " :" + latestStartTitle + "<br>"
								+ latestFinish + " :" + latestFinishTitle + "<br>"
								+ durationTxt + " :" + durationTitle + "<br>"
								+ start + " :" + startTitle + "<br>" + end
								+ " :" + endTitle + "</p>";
					}
				}
			} else {
				// The unmirrored layout has plain "title: value" lines, except the duration line,
				// which uses " :" in all layouts.
				if (latestStartDate == null && latestFinishDate == null) {
					tipText = tipText + "<br>" + durationTitle + " :"
							+ durationTxt + "<br>" + startTitle + ": " + start
							+ "<br>" + endTitle + ": " + end;
				} else {
					tipText = tipText + "<br>" + criticalTitle + ": "
							+ cpmcritical + "<br>" + floatTitle + ": "
							+ cpmfloatStr + "<br>" + latestStartTitle + ": "
							+ latestStart + "<br>" + latestFinishTitle + ": "
							+ latestFinish + "<br>" + durationTitle + " :"
							+ durationTxt + "<br>" + startTitle + ": " + start
							+ "<br>" + endTitle + ": " + end;
				}
			}
			// Every extension may add a line; null or blank results add nothing.
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
			while (activityBarIterator.hasNext()) {
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				String extTipText = skdActivityBar.getToolTipCenterText(this, ag, p, t);
				if(extTipText != null && extTipText.trim().length() > 0)
					tipText += "<br>" + extTipText;
			}
			// The surrounding <HTML> tag makes Swing render the line breaks and paragraph
			// alignment rather than show them as text.
			tipText = "<HTML>" + tipText + "</HTML>";
			return tipText;
		}

		/**
		 * Builds the tooltip for the start edge of the bar, showing only the name and start time.
		 * It uses the same mirrored and BIDI layouts and the same extension appending as the
		 * center tooltip.
		 */
		public String getToolTipStartText(IlvActivityGraphic ag, IlvPoint p,
				IlvTransformer t) {

			IlvActivity activity = ag.getActivity();
			IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;
			SKDUtility skdu = SKDUtility.getSKDUtility();
			IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
			String tipText = gActivity.getName();
			String startTitle = ganttConfigInfo.getActivityPropertyInfo(
					"startTime").getTitle();
			java.util.Date startTime = (java.util.Date) gActivity
					.getProperty("startTime");
			String start = "";
			start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,
					skdu.getUserLocale(), skdu.getUserTimeZone());
			String name = gActivity.getName();
			if (skdu.isBIDIEnabled()) {
				String fromdirection = ganttConfigInfo.getActivityPropertyInfo(
						"startTime").getTextDirection();
				String nameDir = ganttConfigInfo.getActivityPropertyInfo("name")
						.getTextDirection();
				start = skdu.enforceBidiDirection(start, fromdirection);
				name = skdu.enforceBidiDirection(name, nameDir);
			}
			// Mirrored output right-aligns the paragraph. Without BIDI, the line is reversed to
			// "start :title"; with BIDI, the title stays first.
			if (skdu.isGUIMirrored()) {
				if (skdu.isBIDIEnabled()) {
					tipText = "<p style='text-align:right'>" + name + "<br>"
							+ startTitle + " :" + start + "</p>";
				} else {
					tipText = "<p align=\"right\">" + tipText + "<br>" + start
							+ " :" + startTitle + "</p>";
				}
			} else {
				tipText = tipText + "<br>" + startTitle + ": " + start;
			}
			// Extensions are asked for start-edge text specifically, and each non-blank result
			// goes on its own line.
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
			while (activityBarIterator.hasNext()) {
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				String extTipText = skdActivityBar.getToolTipStartText(this, ag, p, t);
				if(extTipText != null && extTipText.trim().length() > 0)
					tipText += "<br>" + extTipText;
			}
			tipText = "<HTML>" + tipText + "</HTML>";
			return tipText;
		}

		/**
		 * Builds the tooltip for the end edge of the bar, showing only the name and end time. It
		 * uses the same layout rules and extension appending as the start-edge tooltip.
		 */
		public String getToolTipEndText(IlvActivityGraphic ag, IlvPoint p,
				IlvTransformer t) {

			IlvActivity activity = ag.getActivity();
			IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;
			SKDUtility skdu = SKDUtility.getSKDUtility();
			IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

			String tipText = gActivity.getName();

			String endTitle = ganttConfigInfo.getActivityPropertyInfo(
					"endTime").getTitle();
			java.util.Date endTime = (java.util.Date) gActivity
					.getProperty("endTime");
			String end = "";
			end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,
					skdu.getUserLocale(), skdu.getUserTimeZone());

			String name = gActivity.getName();
			// The end value takes the direction configured for the end time column, and the name
			// takes the direction of the name column.
			if (skdu.isBIDIEnabled()) {
				String todirection = ganttConfigInfo.getActivityPropertyInfo(
						"endTime").getTextDirection();
				String nameDir = ganttConfigInfo.getActivityPropertyInfo("name")
						.getTextDirection();
				end = skdu.enforceBidiDirection(end, todirection);
				name = skdu.enforceBidiDirection(name, nameDir);
			}
			if (skdu.isGUIMirrored()) {
				if (skdu.isBIDIEnabled()) {
					tipText = "<p style='text-align:right'>" + name + "<br>"
							+ endTitle + " :" + end + "</p>";
				} else {
					tipText = "<p align=\"right\">" + tipText + "<br>" + end
							+ " :" + endTitle + "</p>";
				}
			} else {
				tipText = tipText + "<br>" + endTitle + ": " + end;
			}
			// Extensions are asked for end-edge text, and each non-blank result goes on its own
			// line before the HTML wrapper is added.
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
			Iterator<SKDActivityBar> activityBarIterator = extMgr.getActivityBarRenderers();
			while (activityBarIterator.hasNext()) {
				SKDActivityBar skdActivityBar = activityBarIterator.next();
				String extTipText = skdActivityBar.getToolTipEndText(this, ag, p, t);
				if(extTipText != null && extTipText.trim().length() > 0)
					tipText += "<br>" + extTipText;
			}
			tipText = "<HTML>" + tipText + "</HTML>";
			return tipText;
		}
	}
}
