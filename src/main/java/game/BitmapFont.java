/*
 * Draws digit strings centred on a point by clipping single glyphs out of a horizontal strip
 * image. The constructor loads the strip images into image arrays. drawNumbers measures the string
 * with the row-0 width table, shifts x left by half the total, then blits each character through a
 * clip window and restores the caller's clip afterwards.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {


    /**
     * Advance widths per row, with one entry per charset character in order, so the column index
     * from charset.indexOf picks a character's width; drawNumbers reads row 0 only.
     */
    private byte charWidths[][] = {
            {
                18, 14, 20, 19, 20, 19, 20, 19, 19, 19,
                10
            }, {
                27, 27, 27, 27, 27, 27, 27, 27, 27, 27,
                27
            }, {
                18, 14, 20, 19, 20, 19, 20, 19, 19, 19,
                10
            }
    };
    private String charset = "0123456789:";
    private byte glyphs[] = {
            17, 15
    };
    /**
     * Width and height of one glyph cell in the strip; character n starts n * 20 pixels into the
     * image.
     */
    private byte glyphSize[] = {
            20, 27
    };
    private byte glyphLeading[] = {
            25, 18
    };
    private byte glyphTrailing[] = {
            25, 18
    };
    private Image mainFonts[];
    private Image timeFonts[];
    private Image altFonts[];
    private Image targetFonts[];
    private byte charWidths2[][] = {
            {
                    17, 11, 13, 15, 15, 14, 17, 15, 16, 17,
                    7
            }, {
            15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
            15
    }, {
            9, 7, 9, 9, 9, 9, 9, 9, 9, 9,
            7
    }
    };

    /**
     * Images load in order, so one failure skips the rest and leaves them null; the exception is
     * swallowed.
     */
    public BitmapFont() {
        try {
            mainFonts = new Image[2];
            altFonts = new Image[2];
            mainFonts[0] = Image.createImage("/res/drawstring/FONTS.png");
            altFonts[0] = Image.createImage("/res/drawstring/FONTS1.png");
            timeFonts = new Image[2];
            timeFonts[0] = Image.createImage("/res/drawstring/timefonts.png");
            timeFonts[1] = Image.createImage("/res/drawstring/number0.png");
            targetFonts = new Image[2];
            targetFonts[0] = Image.createImage("/res/drawstring/targetfont.png");
            targetFonts[1] = Image.createImage("/res/drawstring/number0.png");
        } catch (Exception exception) {
        }
    }

    /**
     * Characters missing from charset add no width and are not drawn. For example, "12" measures
     * (14 + 1) + (20 + 1) = 36, so drawing starts 18 pixels left of x.
     */
    public final void drawNumbers(String s, Graphics g, int x, int y, int w, int c) {
        int mCX = g.getClipX();
        int mCY = g.getClipY();
        int mCWidth = g.getClipWidth();
        int mCHeight = g.getClipHeight();
        int width = 0;
        int length = s.length();
        for (byte i = 0; i < length; i++) {
            int charIndex = charset.indexOf(s.charAt(i));
            if (charIndex >= 0) {
                width += charWidths[0][charIndex] + 1;
            }
        }

        x -= width >> 1;
        for (byte i = 0; i < length; i++) {
            int charIndex;
            if ((charIndex = charset.indexOf(s.charAt(i))) >= 0) {
                // clipRect only narrows the current clip, which is why the caller's clip is
                // restored after each character. The strip is shifted left so only the cell for
                // charIndex shows; for example, ':' at index 10 draws the strip at x - 200.
                g.clipRect(x, y, glyphSize[0], glyphSize[1]);
                g.drawImage(targetFonts[0], x - charIndex * glyphSize[0], y, Graphics.TOP | Graphics.LEFT);
                x += charWidths[0][charIndex] + 1;
            }
            g.setClip(mCX, mCY, mCWidth, mCHeight);
        }

        g.setClip(mCX, mCY, mCWidth, mCHeight);
    }

}
