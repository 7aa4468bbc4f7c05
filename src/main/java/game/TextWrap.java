/*
 * Word-wraps text to a fixed width using a font: drawWrappedText draws the lines, and countLines
 * applies the same breaking rules to count them for a given font and width. A line grows word by
 * word until the next word would overflow, ends early at a newline, and a single word too wide for
 * a line is cut between characters. Shared fonts are created once in the static initializer, with
 * fontHeight taken from the small bold font.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrap {


    private static Font largeFont;
    private static Font boldFont;
    public static Font smallFont;
    public static Font plainFont;
    public static int fontHeight;//small font height


    /**
     * Uses the Graphics object's current font and a 155-pixel line width, drawing from x, y and
     * moving down one font height per line. It stops once y passes the bottom of the clip; null or
     * empty text draws nothing.
     */
    public static void drawWrappedText(String text2, Graphics gr, int x, int y, int h, int c) {
        int clipY = gr.getClipY();
        int clipHeight = gr.getClipHeight();
        int start = 0;
        int i = 0;
        Font font = gr.getFont();
        do {
            if (text2 == null || text2.length() <= 0 || start >= text2.length()) {
                break;
            }
            // e2 is where the search for the next space starts, and e1 keeps the previous break so
            // an overflowing word can move to the next line. For example, if "aaa" fits but "aaa
            // bbb" does not, i returns to 3 and "aaa" is drawn alone.
            int e2 = start;
            while (i < text2.length()) {
                int e1 = i;
                if ((i = text2.indexOf(' ', e2)) == -1) {
                    i = text2.length();
                }
                int nl = text2.substring(start, i).indexOf('\n');
                int sp = text2.substring(start, i).indexOf(' ');
                if (nl == -1) {
                    int lineWidth = font.substringWidth(text2, start, i - start);
                    if (lineWidth > 155) {
                        if (sp != -1) {
                            i = e1;
                            break;
                        }
                        // a single word wider than the line is split by characters
                        int endOfLine;
                        // Adds characters until their width reaches 155, then keeps one fewer, so
                        // the drawn piece stays under the limit and the rest continues on the next
                        // line.
                        for (endOfLine = 1; font.substringWidth(text2, start, endOfLine) < 155; endOfLine++) {
                        }
                        i = start + endOfLine - 1;
                        gr.drawSubstring(text2, start, i - start, x, y, 0);
                        start = i;
                        y += font.getHeight();
                        e2 = i;
                    } else {
                        e2 = i + 1;
                    }
                } else {
                    // A newline inside the span ends the line there, unless the text up to it is
                    // already too wide; in that case the break falls back to the previous space.
                    i = start + nl;
                    if (font.substringWidth(text2, start, i - start) > 155) {
                        i = e1;
                    }
                    break;
                }
            }

            gr.drawSubstring(text2, start, i - start, x, y, 0);
            // Skips the space or newline at the break so the next line does not start with it.
            start = i + 1;
            if ((y += font.getHeight()) > clipY + clipHeight) {
                break;
            }
        } while (true);
    }

    /**
     * Applies the same rules as drawWrappedText, with maxwidth in place of 155, and returns the
     * line count. For example, "ab cd" within the width gives 1, and null or empty text gives 0.
     */
    public static byte countLines(String text2, Font font, int maxwidth) {
        int start = 0;
        int end = 0;
        byte lines = 0;
        do {
            if (text2 == null || text2.length() <= 0 || start >= text2.length()) {
                break;
            }
            int e2 = start;
            while (end < text2.length()) {
                int e1 = end;
                if ((end = text2.indexOf(' ', e2)) == -1) {
                    end = text2.length();
                }
                int nl = text2.substring(start, end).indexOf('\n');
                int sp = text2.substring(start, end).indexOf(' ');
                if (nl == -1) {
                    int lineWidth;
                    if ((lineWidth = font.substringWidth(text2, start, end - start)) > maxwidth) {
                        if (sp != -1) {
                            end = e1;
                            break;
                        }
                        int endOfLine;
                        for (endOfLine = 1; font.substringWidth(text2, start, endOfLine) < maxwidth; endOfLine++) {
                        }
                        // Each piece cut from an over-long word counts as its own line, matching
                        // the extra drawSubstring in drawWrappedText.
                        start = end = start + endOfLine - 1;
                        e2 = end;
                        lines++;
                    } else {
                        e2 = end + 1;
                    }
                } else {
                    end = start + nl;
                    if (font.substringWidth(text2, start, end - start) > maxwidth) {
                        end = e1;
                    }
                    break;
                }
            }

            start = end + 1;
            lines++;
        } while (true);
        return lines;
    }

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight = smallFont.getHeight();
        plainFont.getHeight();
        largeFont.getHeight();
        boldFont.getHeight();
    }

}
