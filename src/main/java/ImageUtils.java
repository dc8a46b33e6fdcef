/*
 * Draws word-wrapped, line-scrolled text inside an ArmorSet box with dot markers for hidden text
 * above and below, and builds new RGB images by tinting or resizing existing ones. drawWrappedText
 * walks the text word by word, counting lines in scrollY and drawing only lines whose index is at
 * least page, so callers scroll by raising page one line at a time. tintImage and scaleImage share
 * nothing with the text code; both copy the source pixels with getRGB, work on int arrays and
 * return a new image with alpha.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtils {
    public static boolean drawWrappedText(Graphics g, String text,
            ArmorSet bounds, Image font, int charW, int page) {
        // The two-argument-shorter form draws with the same colour the dot markers use.
        return drawWrappedText(g, text, bounds, font, charW, page, 0x446380);
    }

    public static boolean drawWrappedText(Graphics g, String text,
            ArmorSet bounds, Image font, int charW, int page, int borderColor) {
        int textStart = 0;
        int startY = 0;
        int nextSpace = 0;
        boolean hasMore = false;
        int scrollY = 0;
        int reqWidth = bounds.hitRight - bounds.hitLeft;
        int posX = bounds.hitLeft;
        int posY = bounds.hitTop;

        // Any skipped lines mean text exists above the box, so three dots are drawn 3 pixels above
        // its top edge.
        if (page > 0) {
            drawFooterDots(g, bounds, charW);
        }

        do {
            hasMore = false;
            // A word ends at the next space or newline, whichever comes first; a newline also
            // forces a line break after the word is drawn.
            nextSpace = text.indexOf(' ', textStart);
            int newlineIndex = text.indexOf('\n', textStart);
            if (newlineIndex >= 0 && (nextSpace < 0 || newlineIndex < nextSpace)) {
                nextSpace = newlineIndex;
                hasMore = true;
            }
            // The last word runs to the end of the text.
            if (nextSpace < 0) {
                nextSpace = text.length();
            }

            String word = text.substring(textStart, nextSpace);
            // Words are measured as monospaced, length times charW; a word that would pass
            // hitRight moves to a new line, and the check is made once, so a word wider than the
            // box is still drawn there.
            if (word.length() * charW + posX > bounds.hitRight) {
                if (page <= scrollY) {
                    posY += charW + 4;
                }
                scrollY++;
                posX = bounds.hitLeft;
                // Stopping here happens before the word is drawn, so nothing is painted at or
                // below hitBottom.
                if (posY >= bounds.hitBottom) {
                    break;
                }
            }

            if (page <= scrollY) {
                GameScreen.instance.drawStyledText(g, posX, posY, word, font,
                        borderColor);
            }

            // Each word is followed by one character width of gap; with charW 5 the word "radar"
            // moves posX by 30.
            posX += word.length() * charW + charW;
            textStart = nextSpace + 1;

            // Reaching the end of the text means nothing is hidden below, so no dots are drawn.
            if (nextSpace >= text.length()) {
                // We are done, no need for the dots
                return false;
            } else if (hasMore) {
                if (page <= scrollY) {
                    posY += charW + 4;
                }
                scrollY++;
                posX = bounds.hitLeft;
                hasMore = false;
                if (posY >= bounds.hitBottom) {
                    break;
                }
            }
        } while (true);

        // Reached only through a break at the bottom edge; the dots go at the left of the line
        // that did not fit to show more text follows, and true lets callers allow further
        // scrolling.
        if (nextSpace < text.length()) {
            // There are more words to be displayed also
            drawDots(g, bounds.hitLeft + 5, posY, charW);
            return true;
        }

        return false;
    }

    /**
     * Three single-pixel points charW apart on one row, always in the fixed marker colour,
     * whatever borderColor the text used.
     */
    public static void drawDots(Graphics g, int x, int y, int charW) {
        g.setColor(0x446380);
        g.drawLine(x, y, x, y);
        x += charW;
        g.drawLine(x, y, x, y);
        x += charW;
        g.drawLine(x, y, x, y);
    }

    public static void drawFooterDots(Graphics g, ArmorSet bounds, int charW) {
        int x = bounds.hitLeft + 5;
        int y = bounds.hitTop - 3;
        g.setColor(0x446380);
        g.drawLine(x, y, x, y);
        x += charW;
        g.drawLine(x, y, x, y);
        x += charW;
        g.drawLine(x, y, x, y);
    }

    /**
     * Replaces every pixel with a nonzero alpha byte by color, alpha included, and leaves fully
     * transparent pixels as they were; color 0xFFFF0000 gives an opaque red silhouette, while a
     * color with a zero alpha byte makes those pixels invisible.
     */
    public static Image tintImage(Image source, int mask, int color) {
        int[] rgb = new int[source.getWidth() * source.getHeight()];
        source.getRGB(rgb, 0, source.getWidth(), 0, 0, source.getWidth(),
                source.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFF000000) != 0) {
                rgb[i] = color;
            }
        }
        return Image.createRGBImage(rgb, source.getWidth(), source.getHeight(),
                true);
    }

    /**
     * Resizes in two passes, first rows from w to scaledW into rawOutput (scaledW by h), then
     * columns from h to scaledH into rawResult. Both paths are box filters: each source pixel gets
     * a weight proportional to how much of it falls under each output pixel, and sums are divided
     * by the source size.
     */
    public static Image scaleImage(Image srcImg, int scaledW, int scaledH,
            boolean smooth) {
        int w = srcImg.getWidth();
        int h = srcImg.getHeight();
        int[] rawInput = new int[w * h];
        srcImg.getRGB(rawInput, 0, srcImg.getWidth(), 0, 0, srcImg.getWidth(),
                srcImg.getHeight());
        int[] rawOutput = new int[scaledW * h];
        int[] rawResult = new int[scaledW * scaledH];

        int a1;
        int r1;
        int g1;
        int b1;
        int a2;
        int r2;
        int g2;
        int b2;

        int Sr;
        int Sg;
        int Sb;
        int Sa;

        if (smooth) {

            int scaledSizeRatio;
            int Sp;
            int Dp;
            int Tc;

            // scale the width
            if (scaledW < w) {
                // Downscaling rows: each source pixel carries scaledW units and each output pixel
                // needs w units, so with w 3 and scaledW 2 the outputs are (2*p0 + p1) / 3 and (p1
                // + 2*p2) / 3.
                scaledSizeRatio = scaledW;

                for (int i = 0; i < h; i++) {
                    Sp = i * w;
                    Dp = i * scaledW;
                    Tc = 0;
                    a2 = r2 = g2 = b2 = 0;

                    for (int j = 0; j < scaledW; j++) {
                        int Tr = w;
                        Sa = Sr = Sg = Sb = 0;

                        // Tc holds the units of the last source pixel left over from the previous
                        // output pixel and is counted first.
                        if (0 != Tc) {
                            Sr = Tc * r2;
                            Sg = Tc * g2;
                            Sb = Tc * b2;
                            Sa = Tc * a2;
                            Tr -= Tc;
                        }
                        for (; 0 < Tr; Tr -= scaledSizeRatio) {
                            a2 = (rawInput[Sp] >> 24) & 0xFF;
                            r2 = (rawInput[Sp] >> 16) & 0xFF;
                            g2 = (rawInput[Sp] >> 8) & 0xFF;
                            b2 = (rawInput[Sp] & 0xFF);
                            Sp++;
                            if (Tr > scaledSizeRatio) {
                                Sr += scaledSizeRatio * r2;
                                Sg += scaledSizeRatio * g2;
                                Sb += scaledSizeRatio * b2;
                                Sa += scaledSizeRatio * a2;
                            } else {
                                Sr += Tr * r2;
                                Sg += Tr * g2;
                                Sb += Tr * b2;
                                Sa += Tr * a2;
                                // The source pixel crossed the output boundary: its remaining
                                // units go to Tc and one averaged pixel is written.
                                Tc = scaledSizeRatio - Tr;
                                int color = Sb / w;
                                color |= (Sg / w) << 8;
                                color |= (Sr / w) << 16;
                                color |= (Sa / w) << 24;
                                rawOutput[Dp] = color;
                                Dp++;
                            }
                        }
                    }
                }
            } else {
                // Upscaling rows: each output pixel takes w units and each source pixel supplies
                // scaledW units, with Tc counting what is left of the current source pixel.
                scaledSizeRatio = w;

                for (int i = 0; i < h; i++) {
                    Sp = i * w;
                    Dp = i * scaledW;
                    Tc = 0;
                    a2 = 0;
                    r2 = 0;
                    g2 = 0;
                    b2 = 0;
                    for (int j = 0; j < scaledW; j++) {
                        Sa = 0;
                        Sr = 0;
                        Sg = 0;
                        Sb = 0;
                        // The current source pixel alone covers this output pixel; with w 2 and
                        // scaledW 3 the outputs are p0, (p0 + p1) / 2 and p1.
                        if (Tc >= scaledSizeRatio) {
                            Sa = scaledSizeRatio * a2;
                            Sr = scaledSizeRatio * r2;
                            Sg = scaledSizeRatio * g2;
                            Sb = scaledSizeRatio * b2;
                            Tc -= scaledSizeRatio;

                        } else {

                            if (0 != Tc) {
                                Sa = Tc * a2;
                                Sr = Tc * r2;
                                Sg = Tc * g2;
                                Sb = Tc * b2;
                            }

                            a2 = (rawInput[Sp] >> 24) & 0xFF;
                            r2 = (rawInput[Sp] >> 16) & 0xFF;
                            g2 = (rawInput[Sp] >> 8) & 0xFF;
                            b2 = (rawInput[Sp] & 0xFF);
                            Sp++;
                            Sa += (scaledSizeRatio - Tc) * a2;
                            Sr += (scaledSizeRatio - Tc) * r2;
                            Sg += (scaledSizeRatio - Tc) * g2;
                            Sb += (scaledSizeRatio - Tc) * b2;
                            // Whatever the newly read pixel still has after filling this output
                            // pixel is carried in Tc.
                            Tc = scaledW - (scaledSizeRatio - Tc);
                        }

                        a1 = Sa / w;
                        r1 = Sr / w;
                        g1 = Sg / w;
                        b1 = Sb / w;

                        int color = b1;
                        color |= g1 << 8;
                        color |= r1 << 16;
                        color |= a1 << 24;
                        rawOutput[Dp] = color;
                        Dp++;
                    }
                }
            }

            // scale the height; only the presence of alpha is kept
            if (scaledH < h) {

                // Same weighting down each column, stepping Sp by scaledW to move one row in
                // rawOutput.
                scaledSizeRatio = scaledH;

                for (int i = 0; i < scaledW; i++) {
                    Sp = i;
                    Dp = i;
                    Tc = 0;
                    a2 = r2 = g2 = b2 = 0;

                    for (int j = 0; j < scaledH; j++) {
                        int Tr = h;
                        Sa = Sr = Sg = Sb = 0;

                        if (0 != Tc) {
                            Sr = Tc * r2;
                            Sg = Tc * g2;
                            Sb = Tc * b2;
                            // Alpha is kept only as a presence sum, so a carried pixel adds its
                            // alpha once instead of being weighted.
                            Sa = a2;
                            Tr -= Tc;
                        }
                        for (; 0 < Tr; Tr -= scaledSizeRatio) {
                            // The alpha byte stays in the top byte instead of being shifted down,
                            // so Sa adds these values in place.
                            a2 = rawOutput[Sp] & 0xFF000000;
                            r2 = (rawOutput[Sp] >> 16) & 0xFF;
                            g2 = (rawOutput[Sp] >> 8) & 0xFF;
                            b2 = (rawOutput[Sp] & 0xFF);
                            Sp += scaledW;
                            if (Tr > scaledSizeRatio) {
                                Sr += scaledSizeRatio * r2;
                                Sg += scaledSizeRatio * g2;
                                Sb += scaledSizeRatio * b2;
                                Sa += a2;
                            } else {
                                Sr += Tr * r2;
                                Sg += Tr * g2;
                                Sb += Tr * b2;
                                Sa += a2;
                                Tc = scaledSizeRatio - Tr;

                                // A nonzero alpha sum gives a fully opaque pixel and a zero sum a
                                // fully transparent one, so edges come out hard instead of partly
                                // transparent.
                                if (0 != Sa) {
                                    int color = Sb / h;
                                    color |= (Sg / h) << 8;
                                    color |= (Sr / h) << 16;
                                    color |= 0xff000000;
                                    rawResult[Dp] = color;
                                } else {
                                    rawResult[Dp] = 0;
                                }
                                Dp += scaledW;
                            }
                        }
                    }
                }

            } else {

                // Upscaling columns mirrors the upscaled row pass, with h units per output pixel
                // and scaledH per source pixel.
                scaledSizeRatio = h;

                for (int i = 0; i < scaledW; i++) {
                    Sp = i;
                    Dp = i;
                    Tc = a2 = r2 = g2 = b2 = 0;
                    for (int j = 0; j < scaledH; j++) {
                        Sa = Sr = Sg = Sb = 0;
                        if (Tc >= scaledSizeRatio) {
                            Sa = a2;
                            Sr = scaledSizeRatio * r2;
                            Sg = scaledSizeRatio * g2;
                            Sb = scaledSizeRatio * b2;
                            Tc -= scaledSizeRatio;

                        } else {

                            if (0 != Tc) {
                                Sa = a2;
                                Sr = Tc * r2;
                                Sg = Tc * g2;
                                Sb = Tc * b2;
                            }

                            a2 = rawOutput[Sp] & 0xFF000000;
                            r2 = (rawOutput[Sp] >> 16) & 0xFF;
                            g2 = (rawOutput[Sp] >> 8) & 0xFF;
                            b2 = (rawOutput[Sp] & 0xFF);
                            Sp += scaledW;
                            Sa += a2;
                            Sr += (scaledSizeRatio - Tc) * r2;
                            Sg += (scaledSizeRatio - Tc) * g2;
                            Sb += (scaledSizeRatio - Tc) * b2;
                            Tc = scaledH - (scaledSizeRatio - Tc);
                        }

                        if (0 != Sa) {
                            int color = Sb / h;
                            color |= (Sg / h) << 8;
                            color |= (Sr / h) << 16;
                            color |= 0xff000000;
                            rawResult[Dp] = color;
                        } else {
                            rawResult[Dp] = 0;
                        }
                        Dp += scaledW;
                    }
                }
            }
        } else {
            // The plain path gives the same weights by sampling: each source pixel is repeated
            // scaledW times and each output pixel averages w consecutive samples, so with w 3 and
            // scaledW 2 the samples p0 p0 p1 p1 p2 p2 give (p0 + p0 + p1) / 3 and (p1 + p2 + p2) /
            // 3.
            int Sp;
            int bufA;

            // scaleWidth
            for (int i = 0; i < h; i++) {

                Sp = i * w;
                a1 = (rawInput[Sp] >> 24) & 0xFF;
                r1 = (rawInput[Sp] >> 16) & 0xFF;
                g1 = (rawInput[Sp] >> 8) & 0xFF;
                b1 = (rawInput[Sp] & 0xFF);
                bufA = scaledW;

                for (int j = 0; j < scaledW; j++) {
                    Sr = Sg = Sb = Sa = 0;

                    for (int x = 0; x < w; x++) {
                        Sa += a1;
                        Sr += r1;
                        Sg += g1;
                        Sb += b1;
                        // bufA counts the repeats left for the current source pixel; at zero the
                        // next one is loaded.
                        bufA--;
                        if (0 == bufA) {
                            Sp += 1;
                            bufA = scaledW;
                            // The bound stops a read past the array after the last sample of the
                            // last row; within other rows Sp may run into the next row, but that
                            // row restarts Sp itself.
                            if (((w * h) > Sp)) {
                                a1 = (rawInput[Sp] >> 24) & 0xFF;
                                r1 = (rawInput[Sp] >> 16) & 0xFF;
                                g1 = (rawInput[Sp] >> 8) & 0xFF;
                                b1 = (rawInput[Sp] & 0xFF);
                            }
                        }
                    }
                    int outPos = j + i * scaledW;
                    int color = Sb / w;
                    color |= (Sg / w) << 8;
                    color |= (Sr / w) << 16;
                    color |= (Sa / w) << 24;
                    rawOutput[outPos] = (color);
                }
            }
            // scale the height (rawOutput is scaled by width)
            for (int i = 0; i < scaledW; i++) {

                Sp = i;

                a1 = (rawOutput[Sp] >> 24) & 0xFF;
                r1 = (rawOutput[Sp] >> 16) & 0xFF;
                g1 = (rawOutput[Sp] >> 8) & 0xFF;
                b1 = rawOutput[Sp] & 0xFF;
                bufA = scaledH;
                for (int j = 0; j < scaledH; j++) {
                    Sr = Sg = Sb = Sa = 0;
                    for (int y = 0; y < h; y++) {
                        Sa += a1;
                        Sr += r1;
                        Sg += g1;
                        Sb += b1;

                        bufA--;
                        if (0 == bufA) {
                            Sp += scaledW;
                            bufA = scaledH;
                            // scaledW * h is the size of rawOutput, so this bound keeps the column
                            // walk inside it.
                            if (((scaledW * h) > Sp)) {
                                a1 = (rawOutput[Sp] >> 24) & 0xFF;
                                r1 = (rawOutput[Sp] >> 16) & 0xFF;
                                g1 = (rawOutput[Sp] >> 8) & 0xFF;
                                b1 = (rawOutput[Sp] & 0xFF);
                            }
                        }
                    }
                    int outPos = j * scaledW + i;
                    int color = Sb / h;
                    color |= (Sg / h) << 8;
                    color |= (Sr / h) << 16;
                    color |= (Sa / h) << 24;
                    rawResult[outPos] = (color);
                }
            }
        }

        return Image.createRGBImage(rawResult, scaledW, scaledH, true);

    }

}
