package psdi.webclient.beans.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.app.kpi.KPIUtil;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * The numbers, colors and drawing of the web client's charts: the axis steps of a chart and a
 * line chart (the map that KPITrendGraph makes) drawn as a PNG image with Java2D. The colours of
 * KPI statuses come from the web client property webclient.chartcolors.kpi (status=RRGGBB pairs
 * separated by commas), those of result set charts from webclient.chartcolors.resultset (RRGGBB
 * values separated by commas); the values here are taken where they are not set.
 */
public class ChartUtil
{
	/**
	 * Each pair is status=RRGGBB.
	 */
	static final String KPI_COLORS = "good=33A532,alert=FFCC00,warning=CC0000";
	static final String RESULTSET_COLORS = "4178BE,F19027,5AA700,D0021B,8C63AB,00B4A0,FDD600,7F1C7D";
	static final String DEFAULT_COLOR = "CCCCCC";

	/**
	 * A single shared instance; the class has no instance fields.
	 */
	private static final ChartUtil chartUtil = new ChartUtil();

	// the line colors of a trend chart when the property webclient.kpitrendchartcolors names none
	private static final String[] TREND_COLORS = {"#3366CC", "#DC3912", "#FF9900", "#109618", "#990099", "#0099C6", "#DD4477", "#66AA00", "#B82E2E"};

	public static ChartUtil getChartUtil()
	{
		return chartUtil;
	}

	/**
	 * The colors of the lines of a KPI trend chart, from the property
	 * webclient.kpitrendchartcolors (separated by commas) or the default ones.
	 */
	public String[] getKPITrendChartColors(WebClientSession wcs)
	{
		String colors = WebClientRuntime.getWebClientProperty("webclient.kpitrendchartcolors");
		if (WebClientRuntime.isNull(colors))
		{
			// A copy, so a caller that changes the array leaves the defaults as they are.
			return TREND_COLORS.clone();
		}
		// String.split drops trailing empty entries, so "a,b," gives two entries. An inner empty
		// entry, as in "a,,b", stays as "".
		String[] list = colors.split(",");
		for (int i = 0; i < list.length; i++)
		{
			list[i] = list[i].trim();
		}
		return list;
	}

	public String formatNumber(double value, Locale locale)
	{
		return KPIUtil.formatDouble(value, locale);
	}

	/**
	 * The value rounded up to its first digit: 437 gives 500, 0.23 gives 0.3, -437 gives -400.
	 */
	public double roundUp(double value)
	{
		// log10(0) is negative infinity, so zero returns before the scaling.
		if (value == 0.0D)
		{
			return 0.0D;
		}
		// The unit is the power of ten of the first digit: 437 gives 100 and 0.23 gives 0.1.
		// ceil(4.37) is 5, so the result is 500. For -437, ceil(-4.37) is -4, which gives -400.
		double unit = Math.pow(10, Math.floor(Math.log10(Math.abs(value))));
		return Math.ceil(value / unit) * unit;
	}

	/**
	 * The value rounded down to its first digit: 437 gives 400, -437 gives -500.
	 */
	public double roundDown(double value)
	{
		if (value == 0.0D)
		{
			return 0.0D;
		}
		double unit = Math.pow(10, Math.floor(Math.log10(Math.abs(value))));
		return Math.floor(value / unit) * unit;
	}

	/**
	 * The step between the ticks that divide min to max in about the number of intervals, rounded
	 * up to one significant digit; 1 when they are equal.
	 */
	public double tic(double min, double max, int intervals)
	{
		// A flat or reversed range, or no intervals, gives 1, never a zero step.
		if (max <= min || intervals <= 0)
		{
			return 1.0D;
		}
		// For example, 0 to 437 in 5 intervals gives 87.4, which becomes 90.
		return roundUpWithLog((max - min) / intervals);
	}

	/**
	 * The value rounded up to one significant digit: 0.3 stays, 37 gives 40, 412 gives 500; 0 or
	 * less gives 0.
	 */
	public double roundUpWithLog(double value)
	{
		if (value <= 0)
		{
			return 0;
		}
		double magnitude = Math.pow(10, Math.floor(Math.log10(value)));
		// The 1e-9 keeps a quotient that binary rounding puts a hair above a whole number at that
		// number. Without it, 0.3 could come out as 0.4.
		return Math.ceil(value / magnitude - 1e-9) * magnitude;
	}

	/**
	 * The colour of each KPI status (good, alert for caution, warning).
	 */
	public Properties getKPIChartColors(WebClientSession wcs)
	{
		Properties colors = new Properties();
		// StringTokenizer skips empty tokens. A pair with no '=', or with nothing before it, is
		// skipped. A status named twice keeps its last colour.
		StringTokenizer pairs = new StringTokenizer(WebClientRuntime.getWebClientProperty("webclient.chartcolors.kpi", KPI_COLORS), ",");
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken().trim();
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				colors.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return colors;
	}

	/**
	 * The colour of a KPI that has no status colour.
	 */
	public String getDefaultColor()
	{
		return DEFAULT_COLOR;
	}

	/**
	 * The colours of a result set chart's bars or slices, in order.
	 */
	public String[] getResultSetChartColors(WebClientSession wcs)
	{
		StringTokenizer values = new StringTokenizer(WebClientRuntime.getWebClientProperty("webclient.chartcolors.resultset", RESULTSET_COLORS), ",");
		// The count is taken before any token is read, so the array fits every value exactly.
		String[] colors = new String[values.countTokens()];
		for (int i = 0; i < colors.length; i++)
		{
			colors[i] = values.nextToken().trim();
		}
		return colors;
	}

	/**
	 * Draws the line chart of the map (LINEDATA: the points of each line as JSON, x and y;
	 * LINEDATACOLORS, LINEDATADESCS; YAXIS: min and max as JSON) as a PNG image.
	 */
	public byte[] drawLineChart(Map graph, int width, int height) throws IOException
	{
		List lines = (List) graph.get("LINEDATA");
		List colors = (List) graph.get("LINEDATACOLORS");
		List descs = (List) graph.get("LINEDATADESCS");
		JSONObject yaxis = JSONObject.parse((String) graph.get("YAXIS"));
		double min = ((Number) yaxis.get("min")).doubleValue();
		double max = ((Number) yaxis.get("max")).doubleValue();
		// The axis is widened to keep (max - min) from being zero in the y scaling below.
		if (max <= min)
		{
			max = min + 1.0D;
		}
		// The bottom margin is 30 plus 15 for each legend row. Three lines give 75.
		int left = 60, right = 20, top = 20, bottom = 30 + 15 * lines.size();
		int plotW = width - left - right, plotH = height - top - bottom;
		// The image has no alpha, so it is filled white before anything is drawn.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			g.setColor(Color.LIGHT_GRAY);
			// Eleven grid lines are drawn at tenths of the range. Each label is rounded to two
			// decimals.
			for (int i = 0; i <= 10; i++)
			{
				// i = 0 is the bottom of the plot (min) and i = 10 is the top (max).
				int y = top + plotH - plotH * i / 10;
				g.drawLine(left, y, left + plotW, y);
				g.setColor(Color.DARK_GRAY);
				g.drawString(String.valueOf(Math.round((min + (max - min) * i / 10) * 100) / 100.0), 4, y + 4);
				// The grid colour comes back for the next grid line.
				g.setColor(Color.LIGHT_GRAY);
			}
			g.setColor(Color.BLACK);
			g.drawRect(left, top, plotW, plotH);
			g.setStroke(new BasicStroke(2f));
			for (int l = 0; l < lines.size(); l++)
			{
				// LINEDATACOLORS and LINEDATADESCS are read at the same index as LINEDATA.
				JSONArray points = JSONArray.parse((String) lines.get(l));
				// Color.decode reads values such as "#3366CC".
				g.setColor(Color.decode((String) colors.get(l)));
				int n = points.size();
				int px = 0, py = 0;
				for (int i = 0; i < n; i++)
				{
					JSONObject point = (JSONObject) points.get(i);
					double y = ((Number) point.get("y")).doubleValue();
					// A single point sits in the middle. Otherwise the points spread from the left
					// edge to the right edge. With plotW 400 and n = 5, the x offsets are 0, 100,
					// 200, 300 and 400.
					int x = left + (n == 1 ? plotW / 2 : plotW * i / (n - 1));
					// min maps to the bottom edge and max to the top. A y outside min..max is
					// drawn outside the frame.
					int yy = top + plotH - (int) Math.round(plotH * (y - min) / (max - min));
					if (i > 0)
					{
						g.drawLine(px, py, x, yy);
					}
					g.fillOval(x - 3, yy - 3, 6, 6);
					px = x;
					py = yy;
				}
				// The legend square is filled while the line's colour is still set.
				g.fillRect(left, top + plotH + 20 + 15 * l, 10, 10);
				g.setColor(Color.BLACK);
				g.drawString(String.valueOf(descs.get(l)), left + 15, top + plotH + 29 + 15 * l);
			}
		}
		finally
		{
			// The graphics context is released even when parsing a line throws.
			g.dispose();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
