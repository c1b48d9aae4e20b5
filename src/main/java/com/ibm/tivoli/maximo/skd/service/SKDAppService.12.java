package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMessage;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTimeInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import psdi.app.calendar.Calendar;
import psdi.app.calendar.Shift;
import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.AppServiceRemote;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class SKDAppService extends AppService implements SKDAppServiceRemote {


    /**
     * The TreeSet uses this comparator for equality, so two data groups with the same group
     * sequence count as one and the second add is dropped.
     */
    class SKDDataGroupInfoComparator implements Comparator <SKDDataGroupInfo>  {
        public int compare(SKDDataGroupInfo o1, SKDDataGroupInfo o2 ) {

            if ( o1.getGroupSequence() < o2.getGroupSequence() )
                return -1;
            if ( o1.getGroupSequence() > o2.getGroupSequence() )
                return 1;
            return 0;
        }
    }

    /**
     * Get the Maximo messages of the scheduler message group, keyed by message key.
     * 
     */
     
     public HashMap<String, SKDMessage> getSKDMaxMessages(UserInfo userInfo) throws MXException, RemoteException {
        HashMap<String, SKDMessage> msgMap = new HashMap<String, SKDMessage>();     
       
        
        AppServiceRemote appService = (AppServiceRemote)
        MXServer.getMXServer().lookup("SYSTEM");
        MboSetRemote msgSet = appService.getMboSet("maxmessages", userInfo);
        // The group name is compared in lower case, so the bound value must stay lower case.
        SqlFormat where = new SqlFormat("lower(msggroup)=:1");
        where.setObject(1, "MAXMESSAGES","MSGGROUP", "scheduler");
        msgSet.setWhere(where.format());
        MboRemote record = null;
        int i =0;
        for (i = 0; (record = msgSet.getMbo(i)) != null ; i++) {
        /*
        * Some messages might need parameters.  Need to pass those in.
        * For now just handle messages with no parameters.
        */
            String key = record.getString("msgkey");
            SKDMessage skdMsg = new SKDMessage();
            skdMsg.setMessageKey(key);
            String value = record.getString("value");
            if (value != null) {
                // Formatting with no arguments still turns '' into a single quote. A placeholder
                // such as {0} stays in the text literally.
                MessageFormat fmt = new MessageFormat(value,userInfo.getLocale());
                value = fmt.format(new Object[0]);
            }
            skdMsg.setMessageValue(value);
            skdMsg.setButtonText(record.getString("buttontext"));
            String id = record.getString("msgid");
            skdMsg.setMessageId(id);
            skdMsg.setDisplayMethod(record.getString("displaymethod"));
            skdMsg.setOptions(record.getInt("options"));
            boolean prefix = record.getBoolean("prefix");
            skdMsg.setMessagePrefix(prefix);
            if (prefix) {
                // Prefixed messages are shown as "msgid - value".
                skdMsg.setTaggedMessageValue(id + " - " + value);
            } else {
                skdMsg.setTaggedMessageValue(value);
            }
            msgMap.put(key, skdMsg);
        }

     
        return msgMap;
    }
 
    
	/**
	 * Returns the calendar info keyed by shift name, adjusted for bidi. It is empty when the
	 * project has no calendar. Shifts with no work periods in the calendar range are left out. Any
	 * failure is logged and rethrown as loadcalendarfail with the project name.
	 */
	private HashMap<String, SKDCalendarInfo> getWorkingHours(MboRemote project) throws SchedulerException,
			RemoteException {

		HashMap<String, SKDCalendarInfo> shiftCalMap = new HashMap<String, SKDCalendarInfo>();
		String projectName = null;
		try {
			projectName = project.getString("name");

			// Only the first calendar of the project is used. getCalendarMbo returns null when
			// there is none.
			MboRemote calMbo = getCalendarMbo(project);

			if (calMbo != null) {
				ArrayList<MboRemote> shiftList = getShiftMbos(project);
				Iterator it = shiftList.iterator();
				while (it.hasNext()) {
					MboRemote shift = (MboRemote) it.next();
					if (shift != null) {
						SKDCalendarInfo calInfo = new SKDCalendarInfo();

						String shiftDesc = shift.getString("description");
						if (BidiUtils.isBidiEnabled()) {
							shiftDesc = BidiUtils.applyBidiAttributes(shift
									.getName(), "DESCRIPTION", shiftDesc, shift
									.getUserInfo().getLangCode());
						}

						calInfo.setShiftDescription(shiftDesc);
						// Truncating to date only makes the between range cover the whole first
						// and last day.
						Date startdate = MXFormat.getDateOnly(calMbo.getDate("startdate"));
						Date enddate = MXFormat.getDateOnly(calMbo.getDate("enddate"));

						MboSetRemote workPeriodSet = project.getMboSet("SKDWORKPERIOD");
						workPeriodSet.setOrderBy("workdate asc");
						workPeriodSet.setFlag(39L, true);
						// Non-work rows are included whatever their shift, so days off also appear
						// in each shift's calendar.
						String where = "workdate between :1 and :2 and (shiftnum=:3 or shiftnum in (select value from synonymdomain where domainid = 'NONWORK'))";
						SqlFormat sqf = new SqlFormat(where);
						sqf.setDate(1, startdate);
						sqf.setDate(2, enddate);
						sqf.setObject(3, "WORKPERIOD", "SHIFTNUM", shift.getString("shiftnum"));

						where = sqf.format();

						workPeriodSet.setWhere(where);
						workPeriodSet.reset();
						if (!workPeriodSet.isEmpty()) {
							HashMap<Integer, MboRemote> patternMap = getPatternSet(project, shift);
							fetchWorkPeriodData(workPeriodSet, shift, calMbo, patternMap, calInfo);
							String shiftname = shift.getString("shiftnum");
							if (BidiUtils.isBidiEnabled()) {
								shiftname = BidiUtils.applyBidiAttributes(shift
										.getName(), "SHIFTNUM", shiftname, shift
										.getUserInfo().getLangCode());
							}  
							shiftCalMap.put(shiftname, calInfo);
						}
					}
				}
			}

			return shiftCalMap;
		} catch (Exception e) {
			Object[] params = { projectName };
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet()
						.getMboSetInfo(), "name", (String) params[0], project
						.getUserInfo().getLangCode());
			}

			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(e);
			}
			throw new SchedulerException("loadcalendarfail", params, e);
		}
	}

	private MboRemote getCalendarMbo(MboRemote project) throws MXException,
			RemoteException {

		MboSetRemote projectCalSet = project.getMboSet("SKDCALENDAR");
		projectCalSet
				.setFlag(39L,
						true);
		MboRemote calMbo = null;

		if (!projectCalSet.isEmpty()) {
			calMbo = (MboRemote) projectCalSet.getMbo(0);
		}

		return calMbo;
	}

	/*
	 * get a list of shift mbos for that project
	 */
	private ArrayList<MboRemote> getShiftMbos(MboRemote project)
			throws MXException, RemoteException {
		MboSetRemote prjShiftSet = project.getMboSet("SKDPRJSHIFT");
		int j = 0;
		MboRemote prjShift = prjShiftSet.getMbo(j);
		StringBuffer shiftStr = new StringBuffer();
		while (prjShift != null) {
			// A comma goes before every name except the first.
			if (j > 0)
				shiftStr.append(",");
			String prjShiftName = prjShift.getString("shiftnum");

			// escape quotes so the shift name stays a single SQL literal
			shiftStr.append("'" + prjShiftName.replace("'", "''") + "'");
			j++;
			prjShift = prjShiftSet.getMbo(j);
		}

		MboSetRemote shiftSet = project.getMboSet("SKDSHIFT");
		shiftSet.setFlag(39L,
				true);

		String shiftwhere = "shiftnum in (" + shiftStr + ")";
		SqlFormat sqlFormat = new SqlFormat(shiftwhere);
		shiftwhere = sqlFormat.format();
		shiftSet.setWhere(shiftwhere);
		shiftSet.reset();

		int i = 0;
		ArrayList<MboRemote> shiftList = new ArrayList <MboRemote> ();
		MboRemote shift = shiftSet.getMbo(i);
		while (shift != null) {
			shiftList.add(shift);
			i++;
			shift = shiftSet.getMbo(i);
		}
		return shiftList;
	}

	private void fetchWorkPeriodData(MboSetRemote workPeriodSet,
			MboRemote shiftMbo, MboRemote calMbo,
			HashMap<Integer, MboRemote> patternMap, SKDCalendarInfo calInfo)
			throws Exception {
		TreeMap<Date, SKDWorkTimeInfo> workDateMap = new TreeMap<Date, SKDWorkTimeInfo>();

		MboRemote workPeriodMbo = null;

		int i = 0;
		double workHours = 0;
		// fetch start date
		Date startDate = MXFormat.getDateOnly(calMbo.getDate("startdate"));

		String shiftType = shiftMbo.getString("shiftnum");

		workPeriodMbo = workPeriodSet.getMbo(i);
		int patternIndex = 0;
		Date patternStartDate = null;
		if (!patternMap.isEmpty()) {
			PatternStartInfo patStartInfo = getCalStartDateAndStartPatternIndex(
					startDate, shiftMbo, patternMap);
			patternStartDate = patStartInfo.getPatternStartDate();
			patternIndex = patStartInfo.getPatternStartIndex();
			setCalendarPatternInfo(startDate, patternMap, calInfo, patStartInfo);
		}

		Translate t = (Translate) (MXServer.getMXServer().getMaximoDD()).getTranslator();
		int patternIndexForWorkDate=0;

		while (workPeriodMbo != null) {

			Date workDate = MXFormat.getDateOnly(workPeriodMbo
					.getDate("workdate"));

			Date wpStartTime = workPeriodMbo.getDate("starttime");
			Date wpEndTime = workPeriodMbo.getDate("endtime");
			wpStartTime = DateUtility.combineDate(workDate, wpStartTime);
			wpEndTime = DateUtility.combineDate(workDate, wpEndTime);

			Date retStartDate = wpStartTime;
			Date retEndDate = wpEndTime;
			
			String wpShift = workPeriodMbo.getString("shiftnum");
			// A non-null result is treated as a non-work row, which forces its hours to 0 below.
			String shiftStr = t.toInternalStringNoException("NONWORK", wpShift, workPeriodMbo);

			// An end time earlier than the start time means the period crosses midnight, so the
			// end moves to the next day. Non-work rows keep the unadjusted end held in retEndDate.
			if (wpStartTime.after(wpEndTime)) {
				wpEndTime = DateUtility.addDays(wpEndTime, 1);
			}

			if (shiftStr != null) {
				workHours = 0;
			} else {
				workHours = workPeriodMbo.getDouble("workhours");
				retStartDate = wpStartTime;
				retEndDate = wpEndTime;
			}

			// Only rows of this shift are checked against the pattern. NONWORK rows, and
			// everything when there are no pattern days, end up in the not-applied list.
			boolean patternApplied = false;

			//check if working day that has no workhours is matching the pattern
			//in that date.  if it is, then ignore that date
			if (patternStartDate != null && wpShift.equalsIgnoreCase(shiftType)) {
				// Work periods arrive in ascending workdate order, so the expected pattern date
				// only moves forward, in steps of addDates(..., 7), until it is no earlier than
				// workDate. For example, with pattern date the 1st and work date the 10th, it
				// moves to the 8th and then the 15th, so the 10th is not matched.
				while (true) {
					if (patternStartDate.compareTo(workDate) < 0)
						patternStartDate = ((Calendar) calMbo).addDates(patternStartDate, 7);
					else
						break;
				}
				if (workDate.equals(patternStartDate)) {
					MboRemote patternMbo = (MboRemote) patternMap.get(new Integer(patternIndex));

					patternApplied = isPatternApplied(workPeriodMbo, patternMbo,
								workHours);

					if (patternApplied) {
						// Record the index before advancing, so the work date keeps the pattern
						// day it matched. Dates that match nothing carry the last matched index,
						// because this variable is not reset per row.
						patternIndexForWorkDate = patternIndex;
						patternIndex++;
						if (patternIndex >= patternMap.size())
							patternIndex = 0;
						
						//when we find the workdate match the pattern date
						//the next startdate for the pattern should be either
						//pattern+1
						patternStartDate = ((Calendar) calMbo).addDates(patternStartDate, 1);
						MboRemote pattern = (MboRemote) patternMap.get(new Integer(
								patternIndex));
						//if pattern+1 is null, need to find next valid pattern
						if (pattern.isNull("workhours")) {
							// The loop always ends: at the latest it wraps back to the day just
							// matched, which had work hours. Each skipped pattern day also moves
							// the expected date forward by one.
							while (pattern != null
									&& pattern.isNull("workhours")) {
								patternIndex++;
								if (patternIndex >= patternMap.size())
									patternIndex = 0;

								pattern = (MboRemote) patternMap.get(new Integer(
										patternIndex));
								patternStartDate = ((Calendar) calMbo).addDates(
										patternStartDate, 1);
							}
						}
					}
				}
			}

			populateWorkDateMap(workDateMap, workDate, workHours, retStartDate,
					retEndDate, patternApplied, patternIndexForWorkDate);
			i++;
			workPeriodMbo = workPeriodSet.getMbo(i);
		}

		groupWorkDateList(workDateMap, calInfo);

	}
	
	private void populateWorkDateMap(TreeMap<Date, SKDWorkTimeInfo> workDateMap, Date workDate,
			double workHours, Date retStartDate, Date retEndDate, boolean shiftApplied, int patternIndexForWorkDate) throws Exception {
		// When a date is already present (a shift row and a NONWORK row on the same date), the
		// first entry's start and end times are kept. A later zero-hour row only forces the hours
		// to 0 and clears the pattern flag. A later non-zero row changes nothing.
		if (workDateMap.containsKey(workDate)) {
				//combine if any other entries is 0 hour
				SKDWorkTimeInfo workInfo = (SKDWorkTimeInfo) workDateMap.get(workDate);
				if (workInfo != null) {
					double hour = workInfo.getWorkHour();
					if (hour != 0 && workHours == 0) {
						workInfo.setPatternApplied(false);
						workInfo.setWorkHour(workHours);
						workDateMap.put(workDate, workInfo);
					}
				}
		} else {
			SKDWorkTimeInfo workInfo = new SKDWorkTimeInfo();
			workInfo.setStartTime(retStartDate);
			workInfo.setEndTime(retEndDate);
			workInfo.setWorkHour(workHours);
			workInfo.setPatternApplied(shiftApplied);
			workInfo.setPatternIndexForWorkDay(patternIndexForWorkDate);
			workDateMap.put(workDate, workInfo);
		}
		
	}
	
	/**
	 * TreeMap keys iterate in date order. Pattern-applied dates are therefore reduced to the first
	 * and last such date, with the index of the earliest. Every other date is stored individually.
	 */
	private void groupWorkDateList (TreeMap<Date, SKDWorkTimeInfo> workDateMap, SKDCalendarInfo calInfo) throws Exception {
		TreeSet <Date> shiftAppliedWorkdateList = new TreeSet<Date>();
		Iterator it = workDateMap.keySet().iterator();
		int patternIndexForStartPatternWorkDate = 0;
		while (it.hasNext()) {
			Date wd = (Date) it.next();
			SKDWorkTimeInfo obj = (SKDWorkTimeInfo) workDateMap.get(wd);
			if (obj != null) {
				boolean shiftApply = obj.isPatternApplied();
				if (shiftApply) {
					if (shiftAppliedWorkdateList.isEmpty()) {
						patternIndexForStartPatternWorkDate = obj.getPatternIndexForWorkDay();
					}
					shiftAppliedWorkdateList.add(wd);
				} else {
					SKDWorkTimeInfo workInfo = (SKDWorkTimeInfo) workDateMap.get(wd);
					if (workInfo != null)
					calInfo.setPatternNotAppliedWorkDayList(wd, workInfo);
				}
			}
		}

		if (!shiftAppliedWorkdateList.isEmpty()) {
			Date firstDate = (Date) shiftAppliedWorkdateList.first();
			Date lastDate = (Date) shiftAppliedWorkdateList.last();
			ArrayList <Date> firstLast = new ArrayList <Date> ();
			if (firstDate != null && lastDate != null) {
				firstLast.add(firstDate);
				firstLast.add(lastDate);
				calInfo.setPatternIndexForStartWorkDay(patternIndexForStartPatternWorkDate);
				calInfo.setPatternAppliedWorkDayList(firstLast);
			}
		}
		
	}
	
	private void setCalendarPatternInfo (Date startDate, HashMap<Integer, MboRemote> patternMap, SKDCalendarInfo calInfo, PatternStartInfo patternInfo) throws Exception {
		Iterator itp = patternMap.keySet().iterator();
		while (itp.hasNext()) {
			int pInt = ((Integer) itp
					.next()).intValue();
			MboRemote patternMbo = (MboRemote) patternMap
					.get( new Integer(pInt));
			if (patternMbo != null) {
				Date patternStartTime = patternMbo
						.getDate("starttime");
				Date patternEndTime = patternMbo
						.getDate("endtime");
				double pWH = 0;
				boolean nullWorkHour = false;
				// A null work hour is reported as 0 with a flag, so it can be told apart from an
				// explicit 0.
				if (patternMbo.isNull("workhours")) {
					pWH = 0;
					nullWorkHour = true;
				} else
					pWH = patternMbo
							.getDouble("workhours");

				calInfo.setPatternInfo(pInt,
						patternStartTime,
						patternEndTime, pWH,
						nullWorkHour,
						patternInfo.getPatternStartDay());
			}

		}
	}

	/**
	 * Load the shift pattern days of the shift in the project's organization,
	 * keyed by their position in pattern day sequence order.
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	private HashMap<Integer, MboRemote> getPatternSet(MboRemote project, MboRemote shift)
			throws MXException, RemoteException {
		HashMap<Integer, MboRemote> patternMap = new HashMap<Integer, MboRemote>();

		MboSetRemote patternSet = null;

			SqlFormat sqf = new SqlFormat(project.getUserInfo(),
					"shiftnum = :1 and orgid = :2 ");
			sqf.setObject(1, "SHIFTPATTERNDAY", "shiftnum", shift.getString("shiftnum"));
			sqf.setObject(2, "SHIFT", "orgid", project.getString("orgid"));

			patternSet = project.getMboSet("$SHIFTPATTERNDAY", "shiftpatternday",
					sqf.format());
			patternSet.setOrderBy("patterndayseq");

			int currentIndex = 0;
			MboRemote patternMbo = (MboRemote) patternSet
					.getMbo(currentIndex);

			while (patternMbo != null) {
				patternMap.put(new Integer(currentIndex), patternMbo);
				currentIndex++;
				patternMbo = (MboRemote) patternSet.getMbo(currentIndex);
			}

		return patternMap;
	}

	private PatternStartInfo getCalStartDateAndStartPatternIndex(
			Date calStartDate, MboRemote shift, HashMap<Integer, MboRemote> patternMap)
			throws MXException, RemoteException {
		
		PatternStartInfo ret = new PatternStartInfo();
		GregorianCalendar cal = new GregorianCalendar();

		cal.setTime(calStartDate);

		int dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);

		int dayPatternStarts = ((Shift) shift).startDayToInt();

		Date currentDate = calStartDate;
		// startDayToInt must give a DAY_OF_WEEK value from 1 to 7, or this loop never ends. It
		// moves from the calendar start date to the first day of the week the pattern starts on.
		while (dayOfStartDate != dayPatternStarts) {
			cal.add(java.util.Calendar.DATE, 1);

			currentDate = cal.getTime();

			dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);
		}

		int patternStartIndex = 0;
		// Leading pattern days with null work hours are skipped, one calendar day each. For
		// example, a pattern starting Monday whose days 0 and 1 have no hours gives Wednesday and
		// index 2. If every day is null, the index equals the map size, and that key has no
		// pattern.
		for (int i = 0; i < patternMap.size(); i++) {
			MboRemote pattern = (MboRemote) patternMap.get(new Integer(i));
			if (pattern != null && pattern.isNull("workhours")) {

				cal.add(java.util.Calendar.DATE, 1);
				currentDate = cal.getTime();
				patternStartIndex++;
			} else {
				patternStartIndex = i;
				break;
			}
		}
		ret.setPatternStartDate(currentDate);
		ret.setPatternStartIndex(patternStartIndex);
		ret.setPatternStartDay(dayPatternStarts);

		return ret;

	}

	private boolean isPatternApplied(MboRemote workPeriod, MboRemote pattern,
			double workHours) throws MXException, RemoteException {
		boolean applied = false;

		if (pattern == null || workPeriod == null)
			return applied;

		Date patternStartTime = pattern.getDate("starttime");
		Date patternEndTime = (Date) pattern.getDate("endtime");
		double patternWH = pattern.getDouble("workhours");

		// A pattern day without times or with 0 hours never matches.
		if (patternStartTime == null || patternEndTime == null
				|| patternWH == 0)
			return false;

		Date wpStartTime = workPeriod.getDate("starttime");
		Date wpEndTime = workPeriod.getDate("endtime");

		int start = DateUtility.compareTime(patternStartTime, wpStartTime);
		int end = DateUtility.compareTime(patternEndTime, wpEndTime);

		// Start time, end time and exact work hours must all be equal for the pattern to count as
		// applied.
		if (start == 0 && end == 0) {
			if (patternWH == workHours)
				applied = true;
		}

		return applied;
	}

	private class PatternStartInfo {
		Date startDate;
		int patternIndex = 0;
		int dayPatternStarts = 0;

		public void setPatternStartDate(Date date) {
			startDate = date;
		}

		public Date getPatternStartDate() {
			return startDate;
		}

		public void setPatternStartIndex(int index) {
			patternIndex = index;
		}

		public int getPatternStartIndex() {
			return patternIndex;
		}

		public void setPatternStartDay(int dayInt) {
			dayPatternStarts = dayInt;
		}

		public int getPatternStartDay() {
			return dayPatternStarts;
		}
	}
	
    /**
     * This method returns the set of data group info found in the skddatagroup table
     * @param skdObjectName - Name of the Maximo mbo this method will search on:  SKDACTIVITY, SCHEDULELINK, etc.
     * @return - TreeSet of SKDDataGroupInfo objects holding data group properties, ordered by group sequence
     * @throws psdi.util.MXException
     * @throws java.rmi.RemoteException
     */
    public TreeSet <SKDDataGroupInfo> getDataGroupInfoSet (UserInfo userInfo, String projectId, String skdObjectName) throws MXException, RemoteException {
        TreeSet <SKDDataGroupInfo> dataGroupInfoSet =
                new TreeSet <SKDDataGroupInfo> (
                new SKDDataGroupInfoComparator() );
        
        // skdObjectName is written into the SQL text as a table name below, so this check must
        // come first. Only letters, digits and underscores pass.
        if (!isIdentifier(skdObjectName)) {
            throw new IllegalArgumentException(skdObjectName);
        }
        MXServer mxServer = getMXServer();
        MboSetRemote dataGroupSetRemote =  mxServer.getMboSet("SKDDATAGROUP", userInfo);
        StringBuffer whereBuf = new StringBuffer();
        /***
         * Returns only those classes that are specified within the skdobject table
         */
        whereBuf.append("groupname in (select datagroupname from skdobject where ");
        whereBuf.append("objectname in (select objectname from ");
        whereBuf.append(skdObjectName.toLowerCase());
        whereBuf.append(" where skdprojectid = :1 ))");
        SqlFormat sqf = new SqlFormat(userInfo, whereBuf.toString());
        sqf.setObject(1, "SKDPROJECT", "SKDPROJECTID", projectId);
        dataGroupSetRemote.setQbeExactMatch(true);
        dataGroupSetRemote.setQbe("SKDOBJECTNAME", skdObjectName);
        dataGroupSetRemote.setWhere(sqf.format());
        dataGroupSetRemote.setOrderBy("groupseq");
        int i = 0;
        while (true) {
            MboRemote dataGroupRemote = dataGroupSetRemote.getMbo(i);
            if (dataGroupRemote == null) break;
            String dataGroupName = dataGroupRemote.getString("GROUPNAME");
            String className = dataGroupRemote.getString("CLASSNAME");
            int groupSequence = dataGroupRemote.getInt("GROUPSEQ");
            String title = dataGroupRemote.getString("TITLE");
            SKDDataGroupInfo dataGroupInfo = new SKDDataGroupInfo();
            dataGroupInfo.setGroupName(dataGroupName);
            dataGroupInfo.setSKDObjectName (skdObjectName);
            dataGroupInfo.setClassName(className);
            dataGroupInfo.setGroupSequence(groupSequence);
            if (BidiUtils.isBidiEnabled()) {
		        title = BidiUtils.applyBidiAttributes(dataGroupRemote.getName(),
		          "TITLE", title, dataGroupRemote.getUserInfo().getLangCode());
		    }
            dataGroupInfo.setTitle(title);

            dataGroupInfoSet.add(dataGroupInfo);
            i ++;
        }
        return dataGroupInfoSet;
    }

    private static boolean isIdentifier(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int k = 0; k < name.length(); k++) {
            char c = name.charAt(k);
            // isLetterOrDigit also accepts non-ASCII letters and digits.
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /*
     * Decide whether the count of modified activity and constraint records
     * is over the threshold set in mxe.skd.changecount, in which case
     * the commit is done asynchronously
     */
    @Override
    public boolean asyncCommitNeeded(MboRemote projectMbo) throws MXException, RemoteException {

        // The total is modified activities, plus getAsyncCount's result when positive and some
        // activities were modified, plus modified constraints. Async is chosen only when the total
        // is strictly above mxe.skd.changecount. For example, with a limit of 500, 300 + 150 + 60
        // = 510 goes async. A blank or missing property never does.
        boolean async = false;
        MboSetRemote activitySet = projectMbo.getMboSet(
                "SKDACTIVITY");
        activitySet.setQbe("MODIFIED", "1");
        activitySet.setFlag(39L,
                true);
        // reset re-runs the query so the MODIFIED filter takes effect before count.
        activitySet.reset();

        int count = activitySet.count();

        if (count > 0) {
            int actDataManagerCount = getAsyncCount(projectMbo, activitySet);
            if (actDataManagerCount > 0)
                count = count + actDataManagerCount;

        }

        MboSetRemote constraintSet = projectMbo.getMboSet(
                "SKDCONSTRAINT");
        constraintSet.setQbe("MODIFIED", "1");
        constraintSet.setFlag(39L,
                true);
        constraintSet.reset();

        count = count + constraintSet.count();

        String changeCount = MXServer.getMXServer().getProperty(
                "mxe.skd.changecount", projectMbo.getUserInfo());
        if (changeCount != null && changeCount.trim().length() > 0) {
            // A non-numeric property value throws NumberFormatException here.
            int changeInt = new Integer(changeCount).intValue();
            if (count > changeInt)
                async = true;
        }

        return async;

    }
}
