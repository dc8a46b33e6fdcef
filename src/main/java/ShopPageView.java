/*
 * Draws a page-selection screen over the menu background: a centred title, a page label with an
 * arrow on each side, and two footer hints, then flushes the frame. previousPage and nextPage
 * change pageIndex within limits tied to GameScreen.instance.nextLevel. Each also resets one
 * arrow's scroll counter, so the following paint calls replay that arrow's nudge animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ShopPageView
{
  public Sprite     leftArrow           = null;
  public Sprite     rightArrow          = null;
  /**
   * Zero-based; paint shows it plus one.
   */
  public int        pageIndex;
  /**
   * Nudge counters: 0 starts an arrow's animation, and from 20 on the arrow rests.
   */
  public int        leftScroll;
  public int        rightScroll;
  public int        idleTicks           = 0;
  
  
  public ShopPageView()
  {
    this.pageIndex = 0;
    try
    {
      Image i = Image.createImage("/shop/left.png");
      this.leftArrow = new Sprite(i, i.getWidth(), i.getHeight());
    }
    catch (IOException e)
    {}

    this.leftScroll  = 0;
    this.rightScroll = 0;
  }


  public void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

    int posY = 0;
    int posX = 0;
    if (GameScreen.instance.menu.backgroundImage.getHeight() > g.getClipHeight())
      posY = (g.getClipHeight() - GameScreen.instance.menu.backgroundImage.getHeight())/2;
    
    g.drawImage(GameScreen.instance.menu.backgroundImage, posX, posY, Graphics.LEFT | Graphics.TOP);
        
    // Centring assumes 8 pixels per character. The title block is 22 pixels tall, and the page
    // label sits 11 pixels lower.
    int px = (g.getClipWidth() - 8*GameTables.getMessage(16).length())/2;
    int py = (g.getClipHeight() - 22)/2;
    
    GameScreen.instance.drawText(g, px, py, GameTables.getMessage(16), GameScreen.instance.menu.normalImage);

    py+=11;
    String num = GameTables.getMessage(8) + (this.pageIndex+1);
    
    px = (g.getClipWidth() - 8*num.length()) / 2;
    GameScreen.instance.drawText(g, px, py, num, GameScreen.instance.menu.normalImage);
    py+=1;
    
    this.leftArrow.setTransform(Sprite.TRANS_NONE);
    this.leftArrow.setPosition(px - 10, py);
    // The arrow moves 2 pixels left per frame below 10, then returns 1 pixel per frame from 10 to
    // 19. From 8 it is drawn at px-18 and reaches 10, so the second block runs in the same frame,
    // drawing it at px-20 and stepping to 11.
    if (this.leftScroll < 10)
    {
      this.leftArrow.setPosition(px - 10 - this.leftScroll, py);
      this.leftScroll += 2;
    }
    if (this.leftScroll >= 10 && this.leftScroll < 20)
    {
      this.leftArrow.setPosition(px - 10 - 20 + this.leftScroll, py);
      this.leftScroll++;
    }
    this.leftArrow.paint(g);

    // the right arrow is the left arrow image drawn mirrored
    px = (px + (8*num.length())) + 2;
    this.leftArrow.setTransform(Sprite.TRANS_MIRROR);
    this.leftArrow.setPosition(px, py);

    // Same nudge as the left arrow, but it moves right from the label's end.
    if (this.rightScroll < 10)
    {
      this.leftArrow.setPosition(px  + this.rightScroll, py);
      this.rightScroll += 2;
    }
    if (this.rightScroll >= 10 && this.rightScroll < 20)
    {
      this.leftArrow.setPosition(px + 20 - this.rightScroll, py);
      this.rightScroll++;
    }
    this.leftArrow.paint(g);
    
    GameScreen.instance.drawTextPlain(g, g.getClipWidth() - 30, g.getClipHeight() - 8, GameTables.getMessage(17), GameScreen.instance.miniFont);
    GameScreen.instance.drawStyledText(g, 5, g.getClipHeight() - 8, GameTables.getMessage(18), GameScreen.instance.blackMiniFont, 0);
    
    GameScreen.instance.flushGraphics();
    // With nextLevel at 1, nextPage cannot advance, and every paint raises the exit request.
    if (GameScreen.instance.nextLevel == 1)
    {
      requestExit();
    }
  }

  public void previousPage()
  {
    if (this.pageIndex > 0)
      this.pageIndex = this.pageIndex - 1;
   
    // The nudge replays even when the index is already 0.
    this.leftScroll = 0;
  }

  public void nextPage()
  {
    // With nextLevel 3, only pages 0 and 1 are reachable; 16 is the hard cap.
    if ((this.pageIndex < 16) && 
        (this.pageIndex < (GameScreen.instance.nextLevel - 1)))
      this.pageIndex = this.pageIndex + 1;
    
    this.rightScroll = 0;
  }

  public void requestExit()
  {
    // Only sets a flag; nothing in this class changes its state.
    GameScreen.instance.nextLevelRequested = true;
  }
}
