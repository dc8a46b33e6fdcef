/*
 * Shows one numbered fact: loadFact reads the text for an index, sets the wrap box, picks a title
 * and readies the player sprite, then drawFactScreen paints the header image with that sprite
 * beside it, the title, wrapped text and a "next" label. Drawing relies on the state loadFact
 * sets, so loadFact must run first. Each draw stores in hasMorePages whether text remains, which
 * scrollDown checks, and scrollOffset is passed to the wrapper as the number of lines to skip.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FactScreen {
    public int scrollOffset = 0;
    public String factText;
    public ArmorSet textBox;
    public boolean hasMorePages;
    public Image factImage;
    public String title;

    public int slideOffset = 0;

    public FactScreen() {
        scrollOffset = 0;
        factText = "";
        this.textBox = new ArmorSet();
        title = "";
        try {
            this.factImage = Image.createImage("/texts/facts.png");
        } catch (IOException e) {}
    }

    public void loadFact(int index) {
        InputStream is = getClass().getResourceAsStream("/tth/t"+index+".txt");
        // A missing resource or a read error returns before anything else changes, so the
        // previously loaded fact stays on screen.
        if (is == null) {
            System.out.println("Could not find the tth " + index);
            return;
        }
        try {
            this.factText = GameTables.readText(is);
            is.close();
        } catch (IOException e)
          {
            System.out.println("error");
            return;
          }
    
        // The box starts at y 42, below the title drawn at y 28, and ends 21 pixels above the
        // bottom, leaving room for the "next" label.
        textBox.hitTop = 20+22;
        textBox.hitLeft = 4;
        textBox.hitBottom = fly256.instance.screenHeight - 21;
        textBox.hitRight = fly256.instance.screenWidth - 4;

        // An index without a case keeps the old title; loadFact(12) after loadFact(3) still shows
        // MANOEUVRABILITY.
        switch (index) {
        case 1:
            title = "SU-47 BERKUT";
            break;
        case 2:
            title = "MANOEUVRABILITY";
            break;
        case 3:
            title = "MANOEUVRABILITY";
            break;
        case 4:
            title = "MANOEUVRABILITY";
            break;
        case 5:
            title = "FUSELAGE";
            break;
        case 6:
            title = "WINGS";
            break;
        case 7:
            title = "WINGS";
            break;
        case 8:
            title = "COCKPIT";
            break;
        case 9:
            title = "LANDING GEAR";
            break;
        case 10:
            title = "SPECIFICATIONS";
            break;
        case 11:
            title = "SPECIFICATIONS";
            break;
        }

        GameScreen.instance.player.setFrame(0);
        GameScreen.instance.player.setTransform(Sprite.TRANS_ROT90);
        GameScreen.instance.player.setVisible(true);
    }

    public boolean drawFactScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

        // Centres the image, a 5-pixel gap and 27 pixels for the sprite; with a 176-pixel clip and
        // a 60-pixel image, xOff = (176 - 27 - 60 - 5) / 2 = 42 and the sprite sits at 107.
        int xOff = (g.getClipWidth() - 27 - factImage.getWidth() - 5) / 2;
        int yOff = 3;
        
        GameScreen.instance.player.setPosition(xOff + factImage.getWidth()+5+slideOffset, yOff);
        GameScreen.instance.player.paint(g);
        yOff = yOff + (22 - factImage.getHeight())/2;
        g.drawImage(factImage, xOff, yOff, Graphics.TOP|Graphics.LEFT);
        GameScreen.instance.drawText(g, 5, 6+22, title, GameScreen.instance.font);
        hasMorePages = ImageUtils.drawWrappedText(g, factText, textBox, GameScreen.instance.miniFont, 5, scrollOffset);
        GameScreen.instance.drawTextPlain(g, g.getClipWidth() - 30, g.getClipHeight()-8, "next", GameScreen.instance.miniFont);

        GameScreen.instance.flushGraphics();

        // Sliding runs only once a caller makes slideOffset positive; the sprite was placed with
        // the old offset, and true is returned once its x reaches the clip width.
        if (slideOffset > 0) {
            slideOffset += 3;
            return (GameScreen.instance.player.getX() >= g.getClipWidth());
        }
        return false;
    }

    public void scrollUp() {
        if (scrollOffset > 0)
            scrollOffset--;
    }

    public void scrollDown() {
        if (this.hasMorePages)
            scrollOffset++;
    }
}
