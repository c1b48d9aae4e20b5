/*
 * Turns a list of per-value counts into dojo pie or bar chart descriptions, as maps of JavaScript
 * literal strings. The constructor keeps the data list, chart properties and session, reads the
 * chart type and loads a session color table. makeDojoGraphMap then picks the pie or bar builder
 * by that type. Each builder walks the list once, making a tooltip per entry (bidi-aware when bidi
 * is on or the layout is right to left), a color by position and 1-based filter numbers. It then
 * joins each list with commas inside brackets. getTitle builds the caption from the query name, a
 * session message and the attribute name.
 */
package psdi.webclient.beans.startcntr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChartUtil;
import psdi.webclient.system.session.WebClientSession;

/**
 * This class creates chart data objects that can used by the browser for
 * displaying graphs
 * 
 */
public class ResultSetGraph
{

   /**
    * Constructor.
    * 
    * @param datatoPlot
    *           a list of hashtables holding the value, count and percent of
    *           each entry
    * @param graphDetails
    *           chart properties such as chart type, attribute name, query name
    *           and language code
    * @param sessionContext
    *           the web client session context
    */
   public ResultSetGraph(ArrayList datatoPlot, Properties graphDetails,
         WebClientSession sessionContext)
   {
      dataToPlot = datatoPlot;
      this.graphDetails = graphDetails;
      if (graphDetails != null)
      {
         // The chart type is read only when properties are given, so makeDojoGraphMap depends on a
         // non-null graphDetails holding a charttype entry.
         chartType = graphDetails.getProperty(CHARTYPE);
      }

      this.sessionContext = sessionContext;
      // The color table comes from ChartUtil for this session and is indexed by entry position in
      // getColor.
      this.colorTable = ChartUtil.getChartUtil().getResultSetChartColors(
            sessionContext); 
   }

   /**
    * Creates chart data for dojo
    * 
    * @return a hashmap containing chart data
    */
   public Map<String, String> makeDojoGraphMap()
   {
      if (dataToPlot == null)
      {
         // With no data there is nothing to chart, so callers get null instead of a map.
         return null;
      }

      Map<String, String> datamap = null;

      // The type must match "PIE" or "BAR" exactly; any other value leaves datamap null.
      if (chartType.equals("PIE"))
      {
         datamap = makeDojoPieChartMap();
      }
      else if (chartType.equals("BAR"))
      {
         datamap = makeDojoBarChartMap();
      }

      return datamap;
   }

   /**
    * Creates pie chart data using dojox libs
    * 
    * @return a hashmap containing the js data & its parameters used for
    *         generating the chart
    */
   public Map<String, String> makeDojoPieChartMap()
   {
      HashMap<String, String> piemap = new HashMap<>();
      
      String attributename = graphDetails.getProperty(ATTRIBUTENAME);
      StringBuffer jdata = new StringBuffer();
      StringBuffer urls = new StringBuffer();

      String langCode = graphDetails.getProperty(LANGCODE);
      String dir = BidiUtils.getLayoutOrientation(langCode);

      for (int i = 0; i < dataToPlot.size(); i++)
      {
         // Each list element is a Hashtable with keys "value", "count" and "percent"; count and
         // percent are turned to text with toString.
         Hashtable htdata = (Hashtable) dataToPlot.get(i);
         
         // Filters are 1-based positions, so the third entry gets "3"; they end up in the URLS
         // list.
         String filter = Integer.toString(i+1);

         String attributevalue = (String) htdata.get("value");
         String count = htdata.get("count").toString();
         String percent = htdata.get("percent").toString();

         // Plain tooltip, e.g. attribute status, value APPR, count 4 and percent 40 gives "status:
         // APPR(4) - 40%".
         String tooltip = attributename + ": " + attributevalue + "("
         + count + ") - " + percent + "%";
               
         // Each piece is pushed separately for the session language, while the percent is wrapped
         // in English markers so the number and % sign keep left-to-right order.
         if (BidiUtils.isBidiEnabled() || "RTL".equals(dir))
         {
            tooltip = BidiUtils.enforceBidiDirection(attributename, dir)
            + BidiUtils.pushBidiString(": ", langCode)
            + BidiUtils.pushBidiString(attributevalue, langCode)
            + BidiUtils.pushBidiString(" (", langCode)
            + count + BidiUtils.pushBidiString(")", langCode)
            + BidiUtils.pushBidiString(" - ", langCode)
            +BidiUtils.pushBidiString(
            BidiUtils.getStartingMarkers("en")
            + htdata.get("percent").toString()
            + "%" + BidiUtils.getFinalMarkers("en"),langCode);
         }
         
      
         // Count serves as both label text and slice size; the tooltip is escaped because it sits
         // inside a double-quoted literal.
         jdata.append("{text:").append(count).append(", stroke:\"white\", y:")
            .append(count).append(", color: '#").append(
                  getColor(i)).append("', tooltip: \"").append(
                  escapeJsString(tooltip)).append(
                  "\"}").append(",");
      

         urls.append(filter).append(",");
       }

      // Dropping the last character removes the trailing comma, so three entries give "[1,2,3]";
      // an empty buffer gives "[]" because Math.max keeps the end index at zero.
      String urlvalues = "["
            + urls.toString().substring(0, Math.max(0, urls.length() - 1)) + "]";

      String piedata = "["
            + jdata.toString().substring(0, Math.max(0, jdata.length() - 1)) + "]";

      // Keys CHARTTYPE, URLS and JDATA are the map's contract with whoever renders the chart.
      piemap.put("CHARTTYPE", "PIE");
      piemap.put("URLS", urlvalues);
      piemap.put("JDATA", piedata);
      
      return piemap;
   }

   /**
    * Creates Bar chart data using dojox libs
    * 
    * @return a hashmap containing the js data & its parameters used for
    *         generating the chart
    */
   public Map<String, String> makeDojoBarChartMap()
   {
       double highestValue=0;
       double iTic = 0;
       // The largest count is rounded up by ChartUtil, and the tick step comes from ChartUtil.tic
       // over 0 up to that value rounded again, with 5 as its last argument.
       highestValue = ChartUtil.getChartUtil().roundUpWithLog(
             getHighestValue()); 
      iTic = ChartUtil.getChartUtil().tic(0,
             ChartUtil.getChartUtil().roundUpWithLog(highestValue), 5);

      // keep a usable axis range and tick step for very small values
      if(highestValue <=1)
        highestValue=2;
      // Any maximum of 2 or less, including one raised from 1 above, forces a tick step of 1; for
      // example a largest count of 1 becomes 2 and iTic becomes 1.
      if(highestValue <=2)
        iTic=1;
       HashMap<String, String> barmap = new HashMap<>();

       String attributename = graphDetails.getProperty(ATTRIBUTENAME);
       StringBuffer jdata = new StringBuffer();
       StringBuffer urls = new StringBuffer();
       StringBuffer xlabels = new StringBuffer();

       String langCode = graphDetails.getProperty(LANGCODE);
       String dir = BidiUtils.getLayoutOrientation(langCode);

       for (int i = 0; i < dataToPlot.size(); i++)
       {
          Hashtable htdata = (Hashtable) dataToPlot.get(i);
          String filter = Integer.toString(i+1);
          // Unlike the pie builder, the value is read with toString here, so it need not be a
          // String.
          String attributevalue = htdata.get("value").toString();
          String count = htdata.get("count").toString();
          String percent = htdata.get("percent").toString();
          
       String tooltip = attributename + ": " + attributevalue + "("
       + count + ") - " + percent + "%";
             
          if (BidiUtils.isBidiEnabled() || "RTL".equals(dir))
          {
             tooltip = BidiUtils.enforceBidiDirection(attributename, dir)
             + BidiUtils.pushBidiString(": ", langCode)
             + BidiUtils.pushBidiString(attributevalue, langCode)
             + BidiUtils.pushBidiString(" (", langCode)
             + count + BidiUtils.pushBidiString(")", langCode)
             + BidiUtils.pushBidiString(" - ", langCode)
             +BidiUtils.pushBidiString(
                      BidiUtils.getStartingMarkers("en")
                      + htdata.get("percent").toString()
                      + "%" + BidiUtils.getFinalMarkers("en"),langCode);
          }
                    
      
         // Bar entries carry only height, fill color and tooltip; the color is chosen by position
         // just as for the pie.
         jdata.append("{y:").append(count).append(", fill: '#").append(
            getColor(i)).append("', tooltip: \"").append(
            escapeJsString(tooltip)).append("\"}")
            .append(",");

         
         urls.append(filter).append(",");

         // Axis labels use the same 1-based positions as the filters, so the label with value 2
         // belongs to the second bar and URL filter "2".
         if (!BidiUtils.isBidiEnabled() && !"RTL".equals(dir))
         {
            xlabels.append("{value:").append(i+1).append(", text:\"").append(
               escapeJsString(attributevalue)).append("\"}").append(",");
         }
         else
         {
            // In bidi or right-to-left mode the value is pushed for the language before escaping,
            // so the markers are escaped along with the text.
            xlabels.append("{value:").append(i+1).append(", text:\"").append(
               escapeJsString(BidiUtils.pushBidiString(attributevalue, langCode))).append("\"}").append(",");
         }
      }

      String urlvalues = "["
            + urls.toString().substring(0, Math.max(0, urls.length() - 1)) + "]";

      String bardata = "["
            + jdata.toString().substring(0, Math.max(0, jdata.length() - 1)) + "]";

      String xlabelvalues = "["
            + xlabels.toString().substring(0, Math.max(0, xlabels.length() - 1)) + "]";

      // The y axis always includes zero and shows only major ticks at the step found above, e.g.
      // majorTickStep: 1.0.
      String yAxis = "{vertical: true, includeZero: true, majorTicks: true, minorTicks: false,majorTickStep: " 
                   + iTic + "}";

      // The bar map adds XLABELS and YAXIS to the keys the pie map uses.
      barmap.put("CHARTTYPE", "BAR");
      barmap.put("URLS", urlvalues);
      barmap.put("XLABELS", xlabelvalues);
      barmap.put("YAXIS", yAxis);
      barmap.put("JDATA", bardata);

      return barmap;
   }

   /**
    * returns the chart title
    * 
    * @return String title text
    */
   public String getTitle() throws RemoteException, MXException
   {
      String title = "";
      String queryName = graphDetails.getProperty(QUERYNAME);
      
      String langCode = graphDetails.getProperty(LANGCODE);
      String dir = BidiUtils.getLayoutOrientation(langCode);

      if (queryName.equals(""))
      {
         title = "("
               + sessionContext.getMXSession().getMessage("startcntr", "rsbylbl")
               + " "
               + graphDetails.getProperty(ATTRIBUTENAME) + ")";
      }
      
      // Without bidi and in left-to-right layout the result is "queryName (label attribute)", with
      // the label read from the startcntr message group under rsbylbl.
      if (!BidiUtils.isBidiEnabled() && !"RTL".equals(dir))
      {
         title = queryName
            + " (" + sessionContext.getMXSession().getMessage("startcntr", "rsbylbl")
            + " "
            + graphDetails.getProperty(ATTRIBUTENAME) + ")";
      }
      else
      {
         // In bidi mode the query name first gets the attributes set for QUERY.DESCRIPTION, then
         // each part is wrapped in language markers and delimiter prefixes.
         queryName = BidiUtils.applyBidiAttributes("QUERY", "DESCRIPTION",
               queryName, langCode);

         title = BidiUtils.getStartingMarkers(langCode)
         +queryName
         +BidiUtils.getFinalMarkers(langCode)
         +BidiUtils.getDelimeterPrefix(langCode)
         +" ("
         +BidiUtils.getDelimeterPrefix(langCode)
         +BidiUtils.getStartingMarkers(langCode)
         +sessionContext.getMXSession().getMessage("startcntr", "rsbylbl")
         +BidiUtils.getFinalMarkers(langCode)
         +BidiUtils.getDelimeterPrefix(langCode)
         +" "
         +BidiUtils.getDelimeterPrefix(langCode)
         +graphDetails.getProperty(ATTRIBUTENAME)
         +BidiUtils.getDelimeterPrefix(langCode)
         +")";
      }


      return title;
   }

   /**
    * set a url base for the chart labels
    * 
    * @param url
    */
   public void setURL(String url)
   {
      // The base URL is stored for makeURL; until set it joins the link as the text "null".
      URL = url;
   }

   /**
    * creates a custom url which points to the result set
    * 
    * @param filter
    * @return the url for displaying the result set
    */
   private String makeURL(String filter)
   {
      // A dotted attribute gives a "#" link, and the attribute is read under the key "attribute",
      // not ATTRIBUTENAME; other values build a showrsdata event link for this portlet and UI
      // session.
      if (((String) graphDetails.get("attribute")).indexOf(".") > -1)
         return "#";
      else
         return URL + "/ui/?event=showrsdata&targetid=" + portletId + "&value="
               + filter + "&loadonmainpage=true&uisessionid="
               + sessionContext.getUISessionID();
   }

   /**
    * sets the portlet id for the portlet which initiated this request to render
    * a chart
    * 
    * @param id
    */
   public void setPortletId(String id)
   {
      portletId = id;
   }

   /*
    * Get a color from the color table, for the ith series in a chart
    */
   public String getColor(int i)
   {
      // Only indexes past the last slot wrap, by modulus with length minus one; with ten colors
      // index 9 stays 9, index 10 maps to 1 and index 18 to 0.
      int len = colorTable.length - 1;
      if (i > len)
      {
         i = i % len;
      }

      return colorTable[i];

     }

   /*
    * Encodes text for use inside a quoted JavaScript string literal
    */
   private static String escapeJsString(String s)
   {
      // A null input returns null, which StringBuffer.append writes as the text "null".
      if (s == null)
      {
         return null;
      }
      StringBuilder sb = new StringBuilder(s.length() + 16);
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '\\':
               sb.append("\\\\");
               break;
            case '"':
               sb.append("\\\"");
               break;
            case '\n':
               sb.append("\\n");
               break;
            case '\r':
               sb.append("\\r");
               break;
            case '\t':
               sb.append("\\t");
               break;
            default:
               if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\''
                     || c == '\u2028' || c == '\u2029')
               {
                  sb.append(String.format("\\u%04x", (int) c));
               }
               else
               {
                  sb.append(c);
               }
         }
      }
      return sb.toString();
   }

   /**
    * Finds the largest count by parsing each entry's count text as a double; the start value 0
    * means an empty list, or all counts at or below zero, gives 0.
    */
   private double getHighestValue()
   {
      double highestValue = 0;
      for (int i = 0; i < dataToPlot.size(); i++)
      {
        Hashtable htData = (Hashtable) dataToPlot.get(i);
        double count = new Double(htData.get("count").toString()).doubleValue();

        if (count > highestValue)
          highestValue = count;
      }
      return highestValue;
   }

   private String URL;

   private String chartType;

   /**
    * Entries of this list are Hashtables read by position by both builders and by getHighestValue.
    */
   private ArrayList dataToPlot;

   private Properties graphDetails;

   private String portletId;

   private String[] colorTable;

   private WebClientSession sessionContext;

   /**
    * The four constants are property keys looked up in graphDetails.
    */
   public static final String ATTRIBUTENAME = "attributename";

   public static final String QUERYNAME = "queryname";

   public static final String LANGCODE = "langcode";

   public static final String CHARTYPE = "charttype";

}
