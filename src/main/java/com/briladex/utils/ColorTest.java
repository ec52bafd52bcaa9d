/*
 * Converts a hue, saturation and brightness triple to RGB and writes it into the given Color,
 * keeping its alpha.
 */
package com.briladex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class ColorTest {
    public static Color setColor(Color c, float hue, float saturation, float brightness) {
        float r, g, b;
        float i, f, p, q, t;
        saturation = MathUtils.clamp(saturation, 0, 1);
        // Hue wraps into [0, 1), so -0.25 becomes 0.75. Saturation and brightness are clamped to
        // [0, 1].
        while (hue < 0)
            hue += 1;
        while (hue >= 1)
            hue -= 1;
        brightness = MathUtils.clamp(brightness, 0, 1);
        // i picks one of six hue sectors and f is the position within it. Example: hue 0.5,
        // saturation 1 and brightness 1 give i 3, f 0, p 0 and q 1, so r is 0, g is 1 and b is 1.
        i = (int) (hue * 6);
        f = hue * 6 - i;
        p = brightness * (1 - saturation);
        q = brightness * (1 - saturation * f);
        t = brightness * (1 - saturation * (1 - f));
        switch ((int) i % 6) {
            case 0:
                r = brightness;
                g = t;
                b = p;
                break;
            case 1:
                r = q;
                g = brightness;
                b = p;
                break;
            case 2:
                r = p;
                g = brightness;
                b = t;
                break;
            case 3:
                r = p;
                g = q;
                b = brightness;
                break;
            case 4:
                r = t;
                g = p;
                b = brightness;
                break;
            case 5:
                r = brightness;
                g = p;
                b = q;
                break;
            default:
                r = g = b = 0;
                break;
        }
        return c.set(r, g, b, c.a);
    }
}
