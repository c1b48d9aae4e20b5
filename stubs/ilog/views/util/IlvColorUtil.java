// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util;

import java.awt.Color;

public class IlvColorUtil
{
    /** The color with the alpha, 0 (clear) to 1 (opaque). */
    public static Color setAlpha(Color color, float alpha)
    {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * 255));
    }

    /** The color with the brightness of the HSB model, 0 to 1. */
    public static Color setBrightness(Color color, float brightness)
    {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return new Color(Color.HSBtoRGB(hsb[0], hsb[1], brightness));
    }
}
