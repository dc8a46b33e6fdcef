/*
 * Paints a splash screen: the logo centred on black, with a message typed out beneath it one
 * character at a time. paint flushes the graphics itself and returns true for the first 150 calls,
 * then false.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
{
    public Image logoImage;
    public int elapsed;
    public String introText;

    public SplashScreen()
    {
        logoImage = null;
        elapsed = 0;
        introText = null;
        try
        {
            logoImage = Image.createImage("/log.png");
        }
        catch(IOException _ex) { }
        introText = GameTables.getMessage(33);
    }

    public boolean paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        int x = (graphics.getClipWidth() - logoImage.getWidth()) / 2;
        int y = (graphics.getClipHeight() - logoImage.getHeight()) / 2;
        graphics.drawImage(logoImage, x, y, 20);
        // The text starts 70 pixels below the logo's top edge and is centred on an assumed width
        // of 35 pixels.
        y += 70;
        x = (graphics.getClipWidth() - 35) / 2;
        // reveal the text one character every ten frames
        int visibleChars = elapsed / 10;
        // Clamped so substring stays in range; for example, elapsed 47 shows 4 characters.
        if(visibleChars > introText.length())
        	visibleChars = introText.length();
        GameScreen.instance.drawTextPlain(graphics, x, y, introText.substring(0, visibleChars), GameScreen.miniFont);
        GameScreen.instance.flushGraphics();
        elapsed++;
        // elapsed first exceeds 150 on the 151st call.
        if(elapsed > 150)
            return false;
        return true;
    }
}
