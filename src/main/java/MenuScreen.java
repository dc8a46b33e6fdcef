/*
 * Draws the main menu: a black screen, a background picture and a centred column of text entries,
 * one of them highlighted. The constructor puts the two font images into static fields, which
 * every instance shares, and loads the background. Each call to paint may replace the shared
 * background with a scaled copy. It then lays out five entries, or six when the game's level is
 * ready, 11 pixels apart. Each entry is centred on the assumption that every character is 8 pixels
 * wide. selectPrevious and selectNext move the highlight and wrap around, and entry 0 can only be
 * reached while a level is ready.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{
    /**
     * The shared background; paint can overwrite it with its scaled copy, so the change carries
     * over to every later paint and every instance.
     */
    public static Image backgroundImage = null;
    public static Image normalImage = null;
    public static Image selectedImage = null;
    /**
     * Ranges over 0..5 when game.levelReady is true and over 1..5 otherwise; it starts at 1, the
     * first entry that is always shown.
     */
    public int selectedIndex;
    public GameScreen game;
    public boolean formShown;
    /**
     * When true, a background shorter than the screen is drawn at its own size instead of being
     * stretched.
     */
    public boolean noScale;

    public MenuScreen(Image normalFont, Image selectedFont, GameScreen game)
    {
        noScale = false;
        formShown = false;
        selectedIndex = 1;
        this.game = game;
        MenuScreen.normalImage = normalFont;
        MenuScreen.selectedImage = selectedFont;
        try {
            MenuScreen.backgroundImage = Image.createImage("/fon_menu.png");
        } catch (IOException ioexception) {}

    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        int offsetY = 0;
        // A background taller than the screen gets a negative offset so it is cropped equally at
        // top and bottom, e.g. height 220 on a 200 clip gives -10.
        if(MenuScreen.backgroundImage.getHeight() > graphics.getClipHeight())
            offsetY = (graphics.getClipHeight() - MenuScreen.backgroundImage.getHeight()) / 2;
        // stretch the background to the screen height, keeping its aspect ratio
        if(MenuScreen.backgroundImage.getHeight() < graphics.getClipHeight() && !noScale)
        {
            int height = graphics.getClipHeight();
            // Integer division truncates: a 176x160 image on a 208-pixel-high clip becomes
            // 208*176/160 = 228 pixels wide.
            int width = (height * MenuScreen.backgroundImage.getWidth()) / MenuScreen.backgroundImage.getHeight();
            MenuScreen.backgroundImage = ImageUtils.scaleImage(MenuScreen.backgroundImage, width, height, true);
            // The offset is worked out again from the new image, since the scaled height decides
            // whether it still needs centring.
            if(MenuScreen.backgroundImage.getHeight() > graphics.getClipHeight())
                offsetY = (graphics.getClipHeight() - MenuScreen.backgroundImage.getHeight()) / 2;
            else
                offsetY = 0;
        }
        graphics.drawImage(MenuScreen.backgroundImage, 0, offsetY, 20);
        // Five entries are always listed; the extra one at index 0 appears only when a level is
        // ready.
        int count = 5;
        if(game.levelReady)
            count++;
        // Centres the block of 11-pixel rows vertically, e.g. a 208-pixel clip with six rows gives
        // (208 - 66) / 2 = 71.
        int itemY = (graphics.getClipHeight() - count * 11) / 2;
        // With 8 pixels per character, a 9-character message on a 176-pixel clip starts at (176 -
        // 72) / 2 = 52.
        int startX = (graphics.getClipWidth() - 8 * GameTables.getMessage(35).length()) / 2;
        int itemX;
        if(game.levelReady)
        {
            itemX = (graphics.getClipWidth() - 8 * GameTables.getMessage(34).length()) / 2;
            // Small extra downward nudge: 1 pixel when six rows are shown and 4 when five are
            // shown.
            itemY++;
            if(selectedIndex == 0)
                game.drawText(graphics, itemX, itemY, GameTables.getMessage(34), MenuScreen.selectedImage);
            else
                game.drawText(graphics, itemX, itemY, GameTables.getMessage(34), MenuScreen.normalImage);
            itemY += 11;
            startX = (graphics.getClipWidth() - 8 * GameTables.getMessage(35).length()) / 2;
        } else
        {
            itemY += 4;
        }
        if(selectedIndex == 1)
            game.drawText(graphics, startX, itemY, GameTables.getMessage(35), MenuScreen.selectedImage);
        else
            game.drawText(graphics, startX, itemY, GameTables.getMessage(35), MenuScreen.normalImage);
        itemY += 11;
        itemX = (graphics.getClipWidth() - 8 * GameTables.getMessage(36).length()) / 2;
        if(selectedIndex == 2)
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(36), MenuScreen.selectedImage);
        else
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(36), MenuScreen.normalImage);
        itemY += 11;
        itemX = (graphics.getClipWidth() - 8 * GameTables.getMessage(37).length()) / 2;
        if(selectedIndex == 3)
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(37), MenuScreen.selectedImage);
        else
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(37), MenuScreen.normalImage);
        itemY += 11;
        itemX = (graphics.getClipWidth() - 8 * GameTables.getMessage(38).length()) / 2;
        if(selectedIndex == 4)
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(38), MenuScreen.selectedImage);
        else
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(38), MenuScreen.normalImage);
        itemY += 11;
        itemX = (graphics.getClipWidth() - 8 * GameTables.getMessage(39).length()) / 2;
        if(selectedIndex == 5)
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(39), MenuScreen.selectedImage);
        else
            game.drawText(graphics, itemX, itemY, GameTables.getMessage(39), MenuScreen.normalImage);
        // Two footer strings sit 8 pixels above the bottom edge, one at the left and one 35 pixels
        // in from the right.
        game.drawStyledText(graphics, 5, graphics.getClipHeight() - 8, GameTables.getMessage(40), GameScreen.blackMiniFont, 0);
        game.drawTextPlain(graphics, graphics.getClipWidth() - 35, graphics.getClipHeight() - 8, GameTables.getMessage(41), GameScreen.miniFont);
    }

    /**
     * Moving up from the lowest valid entry wraps to entry 5, e.g. without a ready level, 1
     * becomes 0, which is below 1 and so becomes 5.
     */
    public void selectPrevious()
    {
        selectedIndex--;
        if(game.levelReady)
        {
            if(selectedIndex < 0)
                selectedIndex = 5;
        } else
        if(selectedIndex < 1)
            selectedIndex = 5;
    }

    /**
     * Moving past entry 5 wraps to 0 when a level is ready, otherwise to 1.
     */
    public void selectNext()
    {
        selectedIndex++;
        if(selectedIndex > 5)
            if(game.levelReady)
                selectedIndex = 0;
            else
                selectedIndex = 1;
    }

}
