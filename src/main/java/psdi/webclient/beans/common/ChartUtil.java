package psdi.webclient.beans.common;

import java.util.Properties;
import java.util.StringTokenizer;

import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Colours and axis scales of the start center's charts. The colours of KPI statuses come from
 * the web client property webclient.chartcolors.kpi (status=RRGGBB pairs separated by commas),
 * those of result set charts from webclient.chartcolors.resultset (RRGGBB values separated by
 * commas); the values here are taken where they are not set.
 */
public class ChartUtil
{
	static final String KPI_COLORS = "good=33A532,alert=FFCC00,warning=CC0000";
	static final String RESULTSET_COLORS = "4178BE,F19027,5AA700,D0021B,8C63AB,00B4A0,FDD600,7F1C7D";
	static final String DEFAULT_COLOR = "CCCCCC";

	private static final ChartUtil chartUtil = new ChartUtil();

	public static ChartUtil getChartUtil()
	{
		return chartUtil;
	}

	/**
	 * The colour of each KPI status (good, alert for caution, warning).
	 */
	public Properties getKPIChartColors(WebClientSession wcs)
	{
		Properties colors = new Properties();
		StringTokenizer pairs = new StringTokenizer(WebClientRuntime.getWebClientProperty("webclient.chartcolors.kpi", KPI_COLORS), ",");
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken().trim();
			int eq = pair.indexOf('=');
			if (eq > 0)
				colors.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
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
		String[] colors = new String[values.countTokens()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = values.nextToken().trim();
		return colors;
	}

	/**
	 * The value rounded up to one significant digit: 0.3 stays, 37 gives 40, 412 gives 500; 0 or
	 * less gives 0.
	 */
	public double roundUpWithLog(double value)
	{
		if (value <= 0)
			return 0;
		double magnitude = Math.pow(10, Math.floor(Math.log10(value)));
		return Math.ceil(value / magnitude - 1e-9) * magnitude;
	}

	/**
	 * The step between ticks dividing the range from min to max into about count steps, rounded
	 * up to one significant digit.
	 */
	public double tic(double min, double max, int count)
	{
		return roundUpWithLog((max - min) / count);
	}
}
