import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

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
        int i = (graphics.getClipWidth() - logoImage.getWidth()) / 2;
        int j = (graphics.getClipHeight() - logoImage.getHeight()) / 2;
        graphics.drawImage(logoImage, i, j, 20);
        j += 70;
        i = (graphics.getClipWidth() - 35) / 2;
        // reveal the text one character every ten frames
        int visibleChars = elapsed / 10;
        if(visibleChars > introText.length())
        	visibleChars = introText.length();
        GameScreen.instance.drawTextPlain(graphics, i, j, introText.substring(0, visibleChars), GameScreen.miniFont);
        ((GameCanvas) GameScreen.instance).flushGraphics();
        elapsed++;
        if(elapsed > 150)
            return false;
        return true;
    }
}
