/*
 * Builds the data map for a line chart of KPI history, with one line per KPI in the given list and
 * a time axis and value axis shared by all lines. makeDojoGraphMap drives the work. It loads each
 * KPI's history for the range or the From/To dates. It sets latestDate from the first KPI with
 * history before building the time axis, and widens running value extremes for the value axis.
 * makeDojoLineData turns each history into a line, coloured from a table fetched once in the
 * constructor. Errors inside the builders are printed and leave parts of the result unset.
 */
package psdi.webclient.beans.kpi;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import psdi.app.kpi.KPIHistorySetRemote;
import psdi.app.kpi.KPIUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetData;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChartUtil;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class KPITrendGraph
{
	/**
	 * Holds MboRemote KPI rows, and each row's index in the list also picks its line color.
	 */
	private ArrayList kpis = null;
	private long mainKPI;
	/**
	 * Starts at 0 and only grows, so the value axis top is never below 0; being a field, it keeps
	 * its value across calls on the same object.
	 */
	private double highestValue = 0;
	/**
	 * Set by makeDojoGraphMap; setDojoBottomAxis reads it when From or To is null.
	 */
	private Date latestDate = null;
	private String range = null;
	private Date From = null;
	private Date To = null;
	private Locale userLocale = null;
	private WebClientSession clientsession = null;
	
	private int kpisize = 0;

	private String[] colorTable = null;
	
	public KPITrendGraph(ArrayList kpis,Date From, Date To,String range, long mainKPI,
                         WebClientSession clientsession)
	{
		this.kpis = kpis;
		this.From = From;
		this.To = To;
		this.range = range;
		this.mainKPI = mainKPI;
		this.clientsession = clientsession;
		userLocale = clientsession.getUserInfo().getLocale();
		if(kpis != null)
			kpisize = kpis.size();
		colorTable = ChartUtil.getChartUtil().getKPITrendChartColors(clientsession);	
	}
	
	public String[] makeDojoLineData(MboRemote kpi,MboSetData historyData, int i)
	{
		String[] linedata = new String[3];
		JSONArray yarray = new JSONArray();
		JSONObject ydata = new JSONObject();

		try {
			String color = getColor(i);

			// The description is passed through shortenString with a limit of 25 before use as the
			// line label.
			String desc = WebClientRuntime.shortenString(kpi.getString("description"),25);

			if(BidiUtils.isBidiEnabled())
				desc = BidiUtils.enforceBidiDirection(desc, BidiUtils.getMboTextDirection(kpi.getName(), "description", true));

			int count = historyData.getMboDataCount();

			for (int j = 0; j < count ; j++)
			{
				ydata = new JSONObject();
				double kpiValue = historyData.getMboData(j).getMboValueData("kpivalue").getDataAsDouble();
				String kpiValues = ChartUtil.getChartUtil().formatNumber(kpiValue,userLocale);
				Date date = historyData.getMboData(j).getMboValueData("recordedon").getDataAsDate();
				String displaydate = DateFormat.getDateInstance(DateFormat.SHORT, userLocale).format(date);

				// The tooltip joins the short locale date and formatted value with a comma, and x
				// is the row index, so points are evenly spaced whatever the gaps between
				// recordedon dates.
				String displaydate1 = displaydate + "," + kpiValues;

				ydata.put("x", j);
				ydata.put("y", kpiValue);
				ydata.put("tooltip", displaydate1);
				yarray.add(ydata);
			}

			linedata[0] = desc;
			linedata[1] = color;
			linedata[2] = yarray.toString();

		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
		} catch (MXException e) {

			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// If an exception hits part way, the entries not yet set stay null.
		return linedata;
	}
	
	
	
	public Vector getDates(int datePart, int points, GregorianCalendar g, int skip)
	{
		// Get dates for labels depending upon range
		Vector vecLabels = new Vector();
		// The list was just created, so g's current time is always the first label; each further
		// label adds skip units of datePart to g, which this call changes. Example: points 3,
		// datePart Calendar.MONTH, skip 1 give the start, one month later and two months later.
		if (vecLabels.isEmpty())
		{
			vecLabels.addElement(g.getTime());
		}
		for (int i = 1; i < points; i++) 
		{
			g.add(datePart, skip);
			vecLabels.addElement(g.getTime());
		}
		return vecLabels;
		
	}

	public int makeDojoTimeStep()
	{
		int timeStep = 1;
		
		try
		{
			// Step in days: 30 for month-based ranges, 365 for yearly ones, 7 for week-based, 180
			// for 2YEARS and 1 otherwise; a null range throws inside the try and also leaves 1.
			if(range.equals("3MONTHS") || range.equals("6MONTHS") || range.equals("YEAR") || range.equals("MONTHS"))
			{
				timeStep = 30;
			}
			else if(range.equals("5YEARS") || range.equals("YEARS"))
			{
				timeStep = 365;
			}
			else if(range.equals("MONTH") || range.equals("WEEKS"))
			{
				timeStep = 7;
			}
			else if(range.equals("2YEARS"))
			{
				timeStep = 180;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return timeStep;
	}

	/*This method creates different parts of the graph
	 * and puts them in a Map which it returns*/
	
	public Map makeDojoGraphMap()
	{
		Map datamap = new HashMap();
	
		boolean hasData = false;
		double lowestValue = Double.MAX_VALUE;
		boolean bottomAxisDone = false;
		
		String leftAxis = "";
		String[] bottomAxis = null;
		ArrayList lsdatacolors = new ArrayList();
		ArrayList lsdatadesc = new ArrayList();
		ArrayList lsdata = new ArrayList();
		
		try
		{
			if(kpis == null || kpis.isEmpty())
				return null;
			
			for(int i=0; i<kpisize; i++)
			{
				MboRemote kpi = (MboRemote)kpis.get(i);
				
				KPIHistorySetRemote history = (KPIHistorySetRemote)clientsession.getMXSession().getMboSet("KPIHISTORY");
				MboSetData historyData = history.getKPIHistory(kpi.getUniqueIDValue(), range, From, To);
				
				if(historyData == null || historyData.getMboDataCount() == 0)
				{
					// Missing history only stops the chart when it belongs to the main KPI and
					// others are being compared; then a nocomparision message names it and no map
					// is returned. Any other KPI without history is just left out.
					if(mainKPI == kpi.getUniqueIDValue() && kpis.size() > 1)
					{
						String[] params = {kpi.getString("kpiname")};
						if (BidiUtils.isBidiEnabled())
							params[0] =	BidiUtils.buildAndPush(kpi.getName(),"kpiname",params[0], (kpi.getUserInfo()).getLangCode());
						clientsession.showMessageBox(clientsession.getCurrentEvent(),"kpi", "nocomparision", params);
						return null;
					}
				}
				else
				{
					// Only the first KPI with history sets latestDate and the time axis, and
					// latestDate must be set before setDojoBottomAxis runs.
					if(!bottomAxisDone)
					{
						latestDate = KPIUtil.makeDateFromDBDate(history.getLatestDate());
						bottomAxis = setDojoBottomAxis();
						bottomAxisDone = true;
					}
					double kpiValue = history.highestKPIValue();
					double lowestKPIValue = history.lowestKPIValue();
					// highestValue and lowestValue are running extremes over the KPIs so far,
					// so the left axis is redone each time with the range seen so far.
					if(kpiValue > highestValue)
						highestValue = kpiValue;
					if(lowestKPIValue < lowestValue)
						lowestValue = lowestKPIValue;
					leftAxis = setDojoLeftAxis(lowestValue, highestValue);
					// Index i is the KPI's place in the list rather than the count of lines drawn,
					// so a skipped KPI leaves its color unused.
					String[] ydata = makeDojoLineData(kpi,historyData,i);
					
					lsdatadesc.add(ydata[0]);
					lsdatacolors.add(ydata[1]);
					lsdata.add(ydata[2]);
					hasData = true;
				}
			}
			// No KPI had any history, so there is nothing to draw.
			if(!hasData)
				return null;
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
		catch(MXException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Pass the values in map and return
		datamap.put("CHARTTYPE", "LINE");
		datamap.put("XAXIS", bottomAxis);
		datamap.put("YAXIS", leftAxis);
		datamap.put("LINEDATASIZE", Integer.toString(lsdata.size()));
		datamap.put("LINEDATACOLORS", lsdatacolors);
		datamap.put("LINEDATADESCS", lsdatadesc);
		datamap.put("LINEDATA", lsdata);
	
		return datamap;
	}
	
	public String setDojoLeftAxis(double lowestKPIValue, double highestValue)
	{
		String leftAxis = "";
		double maxValue = ChartUtil.getChartUtil().roundUp(highestValue);
		double minValue = ChartUtil.getChartUtil().roundDown(lowestKPIValue);
		// The step comes from ChartUtil.tic for ten intervals, and the loop makes 11 labels from
		// min up; if min is 0 and step is 10, labels run 0, 10, and so on up to 100.
		double step =  ChartUtil.getChartUtil().tic(minValue,maxValue,10);
		
		JSONArray ylabels = new JSONArray();
		double temp = minValue;
		JSONObject ylabel = null;
		for(int i=0; i< 11; i++)
		{
			String temps = ChartUtil.getChartUtil().formatNumber(temp, userLocale);
			ylabel = new JSONObject();
			ylabel.put("value", temp);
			ylabel.put("text", temps);
			ylabels.add(ylabel);
			temp += step;
			
		}
		
		JSONObject yaxis = new JSONObject();
		yaxis.put("vertical", true);
		yaxis.put("includeZero", false);
		yaxis.put("majorTicks", true);
		yaxis.put("minorTicks", false);
		yaxis.put("min", minValue);
		yaxis.put("max", maxValue);
		yaxis.put("majorTickStep", step);

		String left = yaxis.toString();
		// The axis JSON's closing brace is cut off and a labels array is spliced in before a new
		// brace, giving one JSON object.
		leftAxis = left.substring(0,left.length()-1) + ", \"labels\":" + ylabels.toString() + "}";
		
		return leftAxis;
	}

	public String[] setDojoBottomAxis()
	{
		String[] bottomAxis = new String[3];
		Date min = new Date();
		Date max = new Date();
		
		try
		{
			if(From != null && To != null)
			{
				// Explicit From and To dates win; otherwise the axis ends at latestDate and starts
				// at the date calendarEndDate returns for the range.
				min = KPIUtil.makeDateFromDBDate(From);
				max = KPIUtil.makeDateFromDBDate(To);
			}
			else
			{
				min = KPIUtil.calendarEndDate(range, latestDate, null);
				max = latestDate;
			}
			
			// Span in whole days at 86400000 ms per day, so a gap of 2592000000 ms gives 30, and
			// long division drops any fraction.
			long diff = (max.getTime()-min.getTime())/86400000;

			String step = Integer.toString(makeDojoTimeStep());

			String dateFormat = null;
			ResourceBundle greetingsBundle = ResourceBundle.getBundle("resources.defaults.setting",userLocale);
			try
			{
				dateFormat = greetingsBundle.getString("DISPLAYDATE");
			}catch(Exception e){}
			if (dateFormat == null)
			{
				SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT,
						userLocale);
				dateFormat = sdf.toPattern();

			}
			
			// The entries are the time step, the start date as Date.toString and the day count.
			bottomAxis[0] = step;
			bottomAxis[1] = min.toString();
			bottomAxis[2] = Long.toString(diff);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bottomAxis;
	}

	public void setURL(HttpServletRequest request)
	{						
		WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
		WebClientSession sc = wcr.getWebClientSession(request);
		sc.getMaximoRequestContextURL();
	}
	
	public String getColor(int i)
	{		
		// len is one below the table size, so indexes above it wrap modulo len: with 8 colors len
		// is 7, index 7 keeps color 7 and index 8 maps to 8 % 7 = 1.
		int len = colorTable.length-1;
		
		if(i > len)
		{
			i = i%len;
		}
		
		return colorTable[i];
	}

}
