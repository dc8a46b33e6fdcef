/*
 * Draws and drives an in-game shop with five pages, selected by pageState: a menu (0), repair (1),
 * weapons (2), armor (3) and extras (4). Input handlers such as selectNext, selectLeft and confirm
 * change selectedIndex or scrollCount and then call updateButtons. updateButtons recomputes price
 * and shows or hides buttons through fly256.instance, and paint later reads the same state to draw
 * the active page. Purchases spend GameScreen.instance.player.coins and change the player's
 * arsenal, armor or extras. loadPageImages must run before any page other than the menu is
 * painted, because those paint methods use the sprites and images it loads. The busy flag is
 * raised around each confirm handler, so paint skips drawing meanwhile.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Functionality for shop screen.
 */
public class ShopScreen {

    //used for fonts
    /**
     * normal font.
     */
    public static Image normalFont = null;
    /**
     * selected Font.
     */
    public static Image selectedFont = null;
    /**
     * background image.
     */
    public static Image background = null;
    /**
     * item Image.
     */
    public static Image itemImage = null;
    /**
     * number font.
     */
    public static Image numberFont = null;
    /**
     * shortcut Image.
     */
    public static Image shortcutImage = null;
    /**
     * digit font.
     */
    public static Image digitFont = null;
    /**
     * panel Image.
     */
    public static Image panelImage = null;
    /**
     * indicates left Arrow.
     */
    public Sprite leftArrow = null;

    //index of current selected option
    /**
     * index of current selected option.
     */
    public int selectedIndex;
    //shop current state, displaying one of the shop pages
    /**
     * shop current state, displaying one of the shop pages.
     */
    public int pageState;
    //sprite item
    /**
     * sprite of item.
     */
    public Sprite itemSprite = null;
    //state modifier for animation
    /**
     * state modifier for animation.
     */
    public int animationTick;
    /**
     * State Modifier.
     */
    public int leftArrowOffset;
    /**
     * Bounce counters for the two arrows on the weapon and extra pages. Below 10 the arrow moves
     * outward 2 px per frame, from 10 to 19 it moves back 1 px per frame, and at 20 or more it
     * sits still at its rest position. selectLeft and selectRight reset their own counter to 0 to
     * replay the bounce, and confirmMenuChoice sets both to 30 so the arrows start at rest.
     */
    public int rightArrowOffset;
    //sprites for frames
    /**
     * sprite top Frame.
     */
    public Sprite topFrame = null;
    /**
     * sprite bottom Frame.
     */
    public Sprite bottomFrame = null;
    /**
     * sprite rightframe.
     */
    public Sprite rightFrame = null;
    //busy message
    /**
     * if system is buisy.
     */
    public boolean busy;

    // The price to use on the sale of, say, an upgrade
    /**
     * The price to use on the sale of.
     */
    public int price;
    // This object is used to store image boundaries for
    // the drawWrappedText function.
    /**
     * bounds of the wrapped description text.
     */
    public ArmorSet textBox;
    // This object is used to store the current scroll
    // position for weapon descriptions.
    /**
     * current scroll position of the description.
     */
    public int scrollCount;
    /**
     * whether the description can scroll further down.
     */
    public boolean canScroll;

    //extra
    /**
     * extra visueal image.
     */
    public Sprite extraSprite = null;

    /**
     * Stores the two fonts in static fields, so all instances and the static drawText share them.
     * It also loads the background and the menu item sprite with 32 x 32 frames. On an IOException
     * only a message is printed, which leaves background or itemSprite unset.
     */
    public ShopScreen(Image normalFont, Image selectedFont) {

        // ArmorSet is used here only as a rectangle: the weapon and extra pages write hitTop,
        // hitLeft, hitBottom and hitRight into it before each wrapped-text draw.
        textBox = new ArmorSet();
        scrollCount = 0;
        canScroll = false;

        selectedIndex = 0;
        ShopScreen.normalFont = normalFont;
        ShopScreen.selectedFont = selectedFont;
        pageState = 0;
        animationTick = 0;
        busy = false;
        price = 0;

        try {
            background = Image.createImage("/texts/magazine.png");
            itemSprite = new Sprite(Image.createImage("/shop/mi.png"), 32, 32);
        } catch (IOException e) {
            System.out.println("Could not find the bitmap for shop");
        }

    }

    /**
     * draws the current shop page.
     * @param g graphics to draw on
     */
    public void paint(Graphics g) {

        // Skips the whole frame, including flushGraphics, while busy is set by a confirm handler
        // or page switch.
        if (busy) {
            return;
        }

        // Any pageState outside 0 to 4 draws nothing. Each page method clears the screen itself
        // and ends with flushGraphics.
        switch (pageState) {
            case 0:
                paintMenuPage(g);
                break;
            case 1:
                paintRepairPage(g);
                break;
            case 2:
                paintWeaponPage(g);
                break;
            case 3:
                paintArmorPage(g);
                break;
            case 4:
                paintExtraPage(g);
                break;
        }


    }

    /**
     * draws the menu options on the screen.
     * @param g
     */
    public void paintMenuPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

        // Five rows 11 px apart take 55 px, so h is the top of a vertically centered list. On a
        // 176 x 208 clip, w = (176 - 12) / 2 = 82 and h = (208 - 55) / 2 = 76, which puts the rows
        // at y = 76, 87, 98, 109 and 120.
        int w = (g.getClipWidth() - 60 + 48) / 2;
        int h = (g.getClipHeight() - 55) / 2;

        // The background is centered in the space left of the icon column at w - 40 and clamped to
        // 0 when that space is narrower than the image; y centers it vertically.
        int x = (w - 40 - background.getWidth()) / 2;
        if (x < 0) {
            x = 0;
        }
        int y = (g.getClipHeight() - background.getHeight()) / 2;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), as in every drawImage call in this
        // class, so coordinates give the image's top-left corner.
        g.drawImage(background, x, y, 20);
        // Rows 0 to 3 show the itemSprite frame that matches the row, placed at x = w - 40 and 16
        // px above the row top; with h = 76 and row 2 it lands at (42, 82).
        if (selectedIndex < 4) {
            itemSprite.setFrame(selectedIndex);
            itemSprite.setPosition(w - 40, h + 11 * selectedIndex - 16);
            itemSprite.paint(g);
        } else {
            // The last row instead animates the shared player sprite, so its position is saved
            // here and restored after painting, leaving the game's own player position unchanged.
            int initialX = GameScreen.instance.player.getX();
            int initialY = GameScreen.instance.player.getY();
            GameScreen.instance.player.setPosition(w - 30, h + 11 * selectedIndex - 16);
            GameScreen.instance.player.setFrame(0);
            // Frame timeline by animationTick: 0 to 10 frame 0, 11 to 20 frame 1, 21 to 30 frame
            // 0, 31 to 40 frame 2, and 41 on frame 0. The later checks override the earlier ones
            // because they run in order.
            if (animationTick > 10) {
                GameScreen.instance.player.setFrame(1);
            }
            if (animationTick > 20) {
                GameScreen.instance.player.setFrame(0);
            }
            if (animationTick > 30) {
                GameScreen.instance.player.setFrame(2);
            }
            if (animationTick > 40) {
                GameScreen.instance.player.setFrame(0);
            }
            // After tick 50 the sprite rises 3 px per tick from its row, so at tick 60 it sits 30
            // px higher. Once it is fully above the top edge (y below minus its height), the tick
            // restarts at 0 and the sequence repeats.
            if (animationTick > 50) {
                GameScreen.instance.player.setFrame(0);
                GameScreen.instance.player.setPosition(w - 30, h + 11 * selectedIndex - 16 - (animationTick - 50) * 3);
                if (GameScreen.instance.player.getY() < -GameScreen.instance.player.getHeight()) {
                    animationTick = 0;
                }

            }
            GameScreen.instance.player.setVisible(true);
            GameScreen.instance.player.paint(g);
            // Restores the saved position and sets frame 0, so gameplay code finds the sprite
            // where it left it.
            GameScreen.instance.player.setPosition(initialX, initialY);
            GameScreen.instance.player.setFrame(0);
            // animationTick only advances while the last row is selected; selectPrevious and
            // selectNext reset it to 0, so the animation restarts whenever the highlight moves.
            animationTick++;
        }

        // Message ids 19 to 23 are drawn top to bottom as the five menu rows, with the row equal
        // to selectedIndex drawn in selectedFont.
        if (selectedIndex == 0) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(19), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(19), normalFont);
        }
        h += 11;
        if (selectedIndex == 1) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(20), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(20), normalFont);
        }
        h += 11;
        if (selectedIndex == 2) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(21), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(21), normalFont);
        }
        h += 11;
        if (selectedIndex == 3) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(22), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(22), normalFont);
        }
        h += 11;
        if (selectedIndex == 4) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(23), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(23), normalFont);
        }
        h += 11;

        GameScreen.instance.flushGraphics();
    }

    /**
     * draws repair choices on the screen.
     * @param g
     */
    public void paintRepairPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        // The repair, armor, weapon and extra pages share this layout: w = (clipWidth + 8) / 2 and
        // h = (clipHeight - 66) / 2. On a 176 x 208 clip this gives w = 92 and h = 71.
        int w = (g.getClipWidth() - 40 + 48) / 2;
        int h = (g.getClipHeight() - 66) / 2;

        // The background is centered in w - 50 minus its width and clamped at 0. x then moves past
        // the background, so itemImage is drawn just to its right, bottom-aligned with it.
        int x = (w - 50 - background.getWidth()) / 2;
        if (x < 0) {
            x = 0;
        }
        int y = (g.getClipHeight() - background.getHeight()) / 2;
        g.drawImage(background, x, y, 20);
        x += background.getWidth();

        g.drawImage(itemImage,
                x + 2,
                (g.getClipHeight() - background.getHeight()) / 2 + background.getHeight() - itemImage.getHeight(),
                20);

        w = x + (w - x) / 2 - 8; //w midpoint of right part, -8 for carslogo

        topFrame.setPosition(w, h);
        // Each frame index is 3 minus that side's hit value. A side at 3, the value repairSide
        // restores, shows frame 0, and lower values show higher frames.
        topFrame.setFrame(3 - GameScreen.instance.player.armor.getHitTop());
        topFrame.paint(g);
        bottomFrame.setPosition(w, h + topFrame.getHeight());
        bottomFrame.setFrame(3 - GameScreen.instance.player.armor.getHitBottom());
        bottomFrame.paint(g);

        // One rightFrame sprite is drawn twice: unmirrored at w + 13 and mirrored at w - 12, both
        // 29 px below h. The transform is reset to TRANS_NONE first because the previous frame
        // left it mirrored.
        rightFrame.setTransform(Sprite.TRANS_NONE);
        rightFrame.setFrame(3 - GameScreen.instance.player.armor.getHitRight());
        rightFrame.setPosition(w + 13, h + 29);
        rightFrame.paint(g);

        rightFrame.setTransform(Sprite.TRANS_MIRROR);
        rightFrame.setFrame(3 - GameScreen.instance.player.armor.getHitLeft());
        rightFrame.setPosition(w - 12, h + 29);
        rightFrame.paint(g);

        // The marker follows the row order top, left, right, bottom. Cases 1 and 2 read
        // rightFrame's last position, which is the mirrored copy at w - 12. Adding 25 in case 2
        // moves the marker to w + 13, where the unmirrored copy was drawn.
        switch (selectedIndex) {
            case 0:
                g.drawImage(shortcutImage, w + topFrame.getWidth() / 2 - 4,
                        h + topFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 1:
                g.drawImage(shortcutImage, rightFrame.getX() + rightFrame.getWidth() / 2 - 4,
                        rightFrame.getY() + rightFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 2:
                g.drawImage(shortcutImage, rightFrame.getX() + rightFrame.getWidth() / 2 - 4 + 25,
                        rightFrame.getY() + rightFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 3:
                g.drawImage(shortcutImage, bottomFrame.getX() + bottomFrame.getWidth() / 2 - 4,
                        bottomFrame.getY() + bottomFrame.getHeight() / 2 - 4,
                        20);
                break;
        }


        h += 11;

        // w was moved to the frame column above, so it is recomputed to put the four row labels
        // back in the shared text column.
        w = (g.getClipWidth() - 40 + 48) / 2;
        if (selectedIndex == 0) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(24), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(24), normalFont);
        }
        h += 11;
        if (selectedIndex == 1) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(25), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(25), normalFont);
        }
        h += 11;

        if (selectedIndex == 2) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(26), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(26), normalFont);
        }
        h += 11;
        if (selectedIndex == 3) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(27), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(27), normalFont);
        }
        // The price line sits 11 px below the bottom frame, whose position was set earlier in this
        // frame.
        h = bottomFrame.getY() + bottomFrame.getHeight() + 11;
        String p = new String();
        // price is set by updateButtons, and a price of 0 leaves this line out. x centers the text
        // at 8 px per character.
        if (price > 0) {
            p = GameTables.getMessage(28) + price;
            x = (g.getClipWidth() - p.length() * 8) / 2;

            // The selected font marks a price the player cannot afford. coins >= price is the same
            // check the purchase methods use.
            if (GameScreen.instance.player.coins >= price) {
                GameScreen.instance.drawText(g, x, h,
                        p, normalFont);
            } else {
                GameScreen.instance.drawText(g, x, h,
                        p, selectedFont);
            }
        }

        // The coin total is drawn 22 px above the block top. If that goes negative, it is placed
        // at y = 2 instead; for example, a 100 px tall clip gives 17 - 22 = -5.
        p = GameTables.getMessage(29) + GameScreen.instance.player.coins;
        x = (g.getClipWidth() - p.length() * 8) / 2;
        h = (g.getClipHeight() - 66) / 2 - 22;
        if (h < 0) {
            h = 2;
        }
        GameScreen.instance.drawText(g, x, h,
                p, normalFont);


        GameScreen.instance.flushGraphics();
    }

    /**
     * draws Armor choices on the screen.
     * @param g
     */
    public void paintArmorPage(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        // Uses the same layout as the repair page, but the frame sprites get no setFrame call
        // here, so they show the frame they hold. loadPageImages creates them fresh, with frame 0,
        // when this page opens.
        int w = (g.getClipWidth() - 40 + 48) / 2;
        int h = (g.getClipHeight() - 66) / 2;

        //present status
        int x = (w - 50 - background.getWidth()) / 2;
        if (x < 0) {
            x = 0;
        }
        int y = (g.getClipHeight() - background.getHeight()) / 2;
        g.drawImage(background, x, y, 20);
        x += background.getWidth();

        g.drawImage(itemImage,
                x + 2,
                (g.getClipHeight() - background.getHeight()) / 2 + background.getHeight() - itemImage.getHeight() - 2,
                20);
        //present status ends

        w = x + (w - x) / 2 - 8; //w midpoint of right part, -8 for carslogo

        topFrame.setPosition(w, h);
        topFrame.paint(g);
        bottomFrame.setPosition(w, h + topFrame.getHeight());
        bottomFrame.paint(g);

        rightFrame.setTransform(Sprite.TRANS_NONE);
        rightFrame.setPosition(w + 13, h + 29);
        rightFrame.paint(g);

        rightFrame.setTransform(Sprite.TRANS_MIRROR);
        rightFrame.setPosition(w - 12, h + 29);
        rightFrame.paint(g);


        switch (selectedIndex) {
            case 0:
                g.drawImage(shortcutImage, w + topFrame.getWidth() / 2 - 4,
                        h + topFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 1:
                g.drawImage(shortcutImage, rightFrame.getX() + rightFrame.getWidth() / 2 - 4,
                        rightFrame.getY() + rightFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 2:
                g.drawImage(shortcutImage, rightFrame.getX() + rightFrame.getWidth() / 2 - 4 + 25,
                        rightFrame.getY() + rightFrame.getHeight() / 2 - 4,
                        20);
                break;
            case 3:
                g.drawImage(shortcutImage, bottomFrame.getX() + bottomFrame.getWidth() / 2 - 4,
                        bottomFrame.getY() + bottomFrame.getHeight() / 2 - 4,
                        20);
                break;
        }


        h += 11;

        w = (g.getClipWidth() - 40 + 48) / 2;
        if (selectedIndex == 0) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(24), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(24), normalFont);
        }
        // The first number is placed at w + 48 only when the clip is wider than 48 px, and
        // otherwise 8 px from the right edge; the other three rows always use w + 48.
        if (48 < g.getClipWidth()) {
            drawNumber(g, GameScreen.instance.player.armor.leftReload,
                    w + 48,
                    h);
        } else {
            drawNumber(g, GameScreen.instance.player.armor.leftReload,
                    g.getClipWidth() - 8,
                    h);
        }
        h += 11;
        if (selectedIndex == 1) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(25), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(25), normalFont);
        }
        // Each row shows the reload value that increaseStat raises for that row: 0 leftReload, 1
        // frontReload, 2 tailReload, 3 rightReload.
        drawNumber(g, GameScreen.instance.player.armor.frontReload,
                w + 48,
                h);
        h += 11;

        if (selectedIndex == 2) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(26), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(26), normalFont);
        }
        drawNumber(g, GameScreen.instance.player.armor.tailReload,
                w + 48,
                h);
        h += 11;
        if (selectedIndex == 3) {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(27), selectedFont);
        } else {
            GameScreen.instance.drawText(g, w, h, GameTables.getMessage(27), normalFont);
        }
        drawNumber(g, GameScreen.instance.player.armor.rightReload,
                w + 48,
                h);

        h = bottomFrame.getY() + bottomFrame.getHeight() + 11;
        String p = new String();
        if (price > 0) {
            p = GameTables.getMessage(28) + price;
            x = (g.getClipWidth() - p.length() * 8) / 2;

            if (GameScreen.instance.player.coins >= price) {
                GameScreen.instance.drawText(g, x, h,
                        p, normalFont);
            } else {
                GameScreen.instance.drawText(g, x, h,
                        p, selectedFont);
            }
        }

        p = GameTables.getMessage(29) + GameScreen.instance.player.coins;
        x = (g.getClipWidth() - p.length() * 8) / 2;
        h = (g.getClipHeight() - 66) / 2 - 22;
        if (h < 0) {
            h = 2;
        }
        GameScreen.instance.drawText(g, x, h,
                p, normalFont);


        GameScreen.instance.flushGraphics();
    }

    /**
     * draws the Weapon choices to the screen.
     * @param g
     */
    public void paintWeaponPage(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        // On the weapon page the coin line is drawn first, and the panel starts 12 px below it.
        int w = (g.getClipWidth() - 40 + 48) / 2;
        int h = (g.getClipHeight() - 66) / 2;

        //present status
        int x = (w - 50 - background.getWidth()) / 2;
        if (x < 0) {
            x = 0;
        }
        int y = (g.getClipHeight() - background.getHeight()) / 2;
        g.drawImage(background, x, y, 20);
        x += background.getWidth();

        g.drawImage(itemImage,
                x + 2,
                (g.getClipHeight() - background.getHeight()) / 2 + background.getHeight() - itemImage.getHeight() - 2,
                20);


        String p = new String();
        //draw coins
        p = GameTables.getMessage(29) + GameScreen.instance.player.coins;
        x = (g.getClipWidth() - p.length() * 8) / 2;
        // Uses the same clamp as the other pages. startY depends on this h, so the panel moves up
        // with it on short screens.
        h = (g.getClipHeight() - 66) / 2 - 22;
        if (h < 0) {
            h = 2;
        }
        GameScreen.instance.drawText(g, x, h,
                p, normalFont);

        // startX centers a 72 px wide column, and the same value is reused for the text box's left
        // edge.
        int startX = (g.getClipWidth() - 72) / 2;
        int startY = h + 12;

        g.drawImage(panelImage, startX, startY, 20);

        //icon
        GameScreen.instance.player.arsenal.icon.setPosition(
                startX + 8, startY + 12);
        // The arsenal's icon sprite takes the weapon index as its frame, so weapon indices and
        // icon frames line up.
        GameScreen.instance.player.arsenal.icon.setFrame(selectedIndex);
        GameScreen.instance.player.arsenal.icon.paint(g);
        // The code treats -1 as not owned. In that case the name and purchase price are shown;
        // otherwise the page shows the ammo count, refill size and refill price.
        if (GameScreen.instance.player.arsenal.indexOfWeapon(selectedIndex) == -1) {
            //does not own weapon
            //weapon name
            drawText(g, startX + 25, startY + 14,
                    GameTables.getWeaponName(selectedIndex),
                    digitFont);
            drawText(g, startX + 25, startY + 14 + 8,
                    GameTables.getMessage(30) + price,
                    digitFont);


        } else {
            //owns weapon, show remaining ammo and refill amount
            drawText(g, startX + 24, startY + 14 + 4, "x", digitFont);
            // The ammo count is placed just right of the x. drawNumber draws it only if this page
            // loaded numberFont.
            drawNumber(g, GameScreen.instance.player.arsenal.ammo[selectedIndex],
                    startX + 31, startY + 14 + 3);
            // Weapon 5 is drawn without the mis. suffix after its refill amount.
            if (selectedIndex != 5) {
                drawText(g, startX + 50, startY + 14,
                        "+" + GameScreen.instance.player.arsenal.maxAmmo(selectedIndex) + "mis.",
                        digitFont);
            } else {
                drawText(g, startX + 50, startY + 14,
                        "+" + GameScreen.instance.player.arsenal.maxAmmo(selectedIndex),
                        digitFont);
            }
            drawText(g, startX + 50, startY + 14 + 8,
                    "$" + price,
                    digitFont);
        }
        // The 48 px wide label under the panel is centered on the panel; with a 72 px panel, w =
        // startX + 12.
        h = startY + panelImage.getHeight() + 3;
        w = startX + (panelImage.getWidth() - 48) / 2;
        GameScreen.instance.drawText(g, w, h,
                GameTables.getMessage(31), normalFont);

        //arrows
        leftArrow.setTransform(Sprite.TRANS_NONE);
        // The left arrow rests at w - 8. At leftArrowOffset 0, 2, 4, 6 and 8 it is drawn that many
        // px further left while the offset grows by 2. At 10 it jumps to w - 18 and moves back 1
        // px per frame until 19 gives w - 9, and from 20 on it stays at rest.
        leftArrow.setPosition(w - 8, h);
        if (leftArrowOffset < 10) {
            leftArrow.setPosition(w - 8 - leftArrowOffset, h);
            leftArrowOffset += 2;
        }
        if (leftArrowOffset >= 10 && leftArrowOffset < 20) {
            leftArrow.setPosition(w - 8 - 20 + leftArrowOffset, h);
            leftArrowOffset++;
        }
        leftArrow.paint(g);
        // The same sprite is mirrored and reused as the right arrow, resting at w + 48 just past
        // the label and bouncing right with rightArrowOffset in the same steps.
        leftArrow.setTransform(Sprite.TRANS_MIRROR);
        leftArrow.setPosition(w + 48, h);
        if (rightArrowOffset < 10) {
            leftArrow.setPosition(w + 48 + rightArrowOffset, h);
            rightArrowOffset += 2;
        }
        if (rightArrowOffset >= 10 && rightArrowOffset < 20) {
            leftArrow.setPosition(w + 48 + 20 - rightArrowOffset, h);
            rightArrowOffset++;
        }
        leftArrow.paint(g);

        // The description box runs from 8 px below the arrows to 5 px above the bottom, spanning
        // the panel's width from the panel's left edge.
        textBox.hitTop = h + leftArrow.getHeight() + 8;
        textBox.hitLeft = (g.getClipWidth() - 72) / 2;
        textBox.hitBottom = g.getClipHeight() - 5;
        textBox.hitRight = textBox.hitLeft + panelImage.getWidth();

        // The result becomes canScroll, which selectNext checks before advancing scrollCount; the
        // new scrollCount is passed back in on the next frame.
        canScroll = ImageUtils.drawWrappedText(g, GameTables.getWeaponDescription(selectedIndex), textBox, digitFont, 5, scrollCount);


        GameScreen.instance.flushGraphics();

    }

    /**
     * draws the extra choices.
     * @param g
     */
    public void paintExtraPage(Graphics g) {
        // The extra page is laid out like the weapon page, but it uses extraSprite for the icon
        // and extras.flags instead of the arsenal for ownership.
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        int w = (g.getClipWidth() - 40 + 48) / 2;
        int h = (g.getClipHeight() - 66) / 2;

        //present status
        int x = (w - 50 - background.getWidth()) / 2;
        if (x < 0) {
            x = 0;
        }
        int y = (g.getClipHeight() - background.getHeight()) / 2;
        g.drawImage(background, x, y, 20);
        x += background.getWidth();

        g.drawImage(itemImage,
                x + 2,
                (g.getClipHeight() - background.getHeight()) / 2 + background.getHeight() - itemImage.getHeight() - 2,
                20);


        String p = new String();
        //draw coins
        p = GameTables.getMessage(29) + GameScreen.instance.player.coins;
        x = (g.getClipWidth() - p.length() * 8) / 2;
        h = (g.getClipHeight() - 66) / 2 - 22;
        if (h < 0) {
            h = 2;
        }
        GameScreen.instance.drawText(g, x, h,
                p, normalFont);

        int startX = (g.getClipWidth() - 72) / 2;
        int startY = h + 12;

        g.drawImage(panelImage, startX, startY, 20);

        //icon
        extraSprite.setPosition(
                startX + 8, startY + 12);
        // extraSprite holds 16 x 16 frames, one per extra index 0 to 5.
        extraSprite.setFrame(selectedIndex);
        extraSprite.paint(g);
        // An owned extra shows message 32 below its name; an unowned one shows message 30 followed
        // by price.
        if (GameScreen.instance.player.extras.flags[selectedIndex]) {
            drawText(g, startX + 25, startY + 14,
                    GameTables.getExtraName(selectedIndex),
                    digitFont);
            drawText(g, startX + 25, startY + 14 + 8,
                    GameTables.getMessage(32),
                    digitFont);
        } else {
            drawText(g, startX + 25, startY + 14,
                    GameTables.getExtraName(selectedIndex),
                    digitFont);
            drawText(g, startX + 25, startY + 14 + 8,
                    GameTables.getMessage(30) + price,
                    digitFont);

        }

        h = startY + panelImage.getHeight() + 3;
        w = startX + (panelImage.getWidth() - 48) / 2;
        GameScreen.instance.drawText(g, w, h,
                GameTables.getMessage(31), normalFont);
        //arrows
        leftArrow.setTransform(Sprite.TRANS_NONE);
        leftArrow.setPosition(w - 8, h);
        if (leftArrowOffset < 10) {
            leftArrow.setPosition(w - 8 - leftArrowOffset, h);
            leftArrowOffset += 2;
        }
        if (leftArrowOffset >= 10 && leftArrowOffset < 20) {
            leftArrow.setPosition(w - 8 - 20 + leftArrowOffset, h);
            leftArrowOffset++;
        }
        leftArrow.paint(g);
        leftArrow.setTransform(Sprite.TRANS_MIRROR);
        leftArrow.setPosition(w + 48, h);
        if (rightArrowOffset < 10) {
            leftArrow.setPosition(w + 48 + rightArrowOffset, h);
            rightArrowOffset += 2;
        }
        if (rightArrowOffset >= 10 && rightArrowOffset < 20) {
            leftArrow.setPosition(w + 48 + 20 - rightArrowOffset, h);
            rightArrowOffset++;
        }
        leftArrow.paint(g);

        textBox.hitTop = h + leftArrow.getHeight() + 8;
        textBox.hitLeft = (g.getClipWidth() - 72) / 2;
        textBox.hitBottom = g.getClipHeight() - 5;
        textBox.hitRight = textBox.hitLeft + panelImage.getWidth();

        // Uses the extra's description for the box; scrolling works as on the weapon page.
        canScroll = ImageUtils.drawWrappedText(g, GameTables.getExtraDescription(selectedIndex), textBox, digitFont, 5, scrollCount);


        GameScreen.instance.flushGraphics();
    }

    /**
     * when the user scrolls up, this makes the selected choices go up.
     */
    public void selectPrevious() {
        // Moves the highlight up with wrap-around: the menu has rows 0 to 4, and the repair and
        // armor pages have rows 0 to 3. Any other pageState leaves maxSelectedIndex at 0, so the
        // index wraps to 0.
        int maxSelectedIndex = 0;
        switch (pageState) {
            case 0:
                maxSelectedIndex = 4;
                break;
            case 1:
                maxSelectedIndex = 3;
                break;
            // On the weapon and extra pages, up scrolls the description instead, and scrollCount
            // never drops below 0. The selection is unchanged, so no button update is needed.
            case 2:
            case 4:
                if (scrollCount > 0) {
                    scrollCount--;
                }

                return;
            case 3:
                maxSelectedIndex = 3;
                break;
        }
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = maxSelectedIndex;
        }
        // Restarts the menu's last-row animation whenever the highlight moves.
        animationTick = 0;

        // Recomputes price and button visibility for the newly highlighted row.
        updateButtons();
    }

    /**
     * Selects the next choice, or scrolls the description down.
     */
    public void selectNext() {
        int maxSelectedIndex = 0;
        switch (pageState) {
            case 0:
                maxSelectedIndex = 4;
                break;
            case 1:
                maxSelectedIndex = 3;
                break;
            case 2:
            case 4:
                // Scrolls down only while the last draw reported more text; nothing else limits
                // scrollCount.
                if (canScroll) {
                    scrollCount++;
                }

                return;
            case 3:
                maxSelectedIndex = 3;
                break;
        }
        // Wraps past the last row back to 0; for example, on the armor page row 3 goes to 0.
        selectedIndex++;
        if (selectedIndex > maxSelectedIndex) {
            selectedIndex = 0;
        }

        animationTick = 0;

        updateButtons();
    }

    /**
     * Changes a row or column.
     */
    public void selectRight() {
        // Left and right only change the item on the weapon and extra pages; the other pages
        // return without resetting the arrows or the scroll position.
        int maxSelectedIndex = 0;
        switch (pageState) {
            case 0:
                return;
            case 1:
                return;
            case 3:
                return;
            // Extras cycle through 0 to 5 and wrap to 0.
            case 4:
                maxSelectedIndex = 5;
                selectedIndex++;
                if (selectedIndex > maxSelectedIndex) {
                    selectedIndex = 0;
                }

                break;
            case 2:
                // Weapons cycle through 1 to 5 (8 - 3 = 5) and wrap to 1, skipping index 0, so
                // from 5 a right press goes to 1.
                maxSelectedIndex = 8 - 3;
                selectedIndex++;
                if (selectedIndex > maxSelectedIndex) {
                    selectedIndex = 1;
                }

                break;
        }


        // Resetting the offset replays this arrow's bounce, and scrollCount returns to 0 so the
        // new description starts at its first line.
        rightArrowOffset = 0;
        scrollCount = 0;
        updateButtons();
    }

    /**
     * Changes a row or column.
     */
    public void selectLeft() {
        // Mirrors selectRight: extras go from 0 back to 5, weapons go from 1 back to 5, and only
        // the left arrow's bounce is replayed.
        int maxSelectedIndex = 0;
        switch (pageState) {
            case 0:
                return;
            case 1:
                return;
            case 3:
                return;
            case 4:
                maxSelectedIndex = 5;
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = maxSelectedIndex;
                }

                break;
            case 2:
                maxSelectedIndex = 8 - 3;
                selectedIndex--;
                if (selectedIndex < 1) {
                    selectedIndex = maxSelectedIndex;
                }

                break;
        }


        leftArrowOffset = 0;
        scrollCount = 0;
        updateButtons();
    }

    /**
     * confirms the selection on the current page.
     */
    public void confirm() {

        // Routes the confirm key to the handler for the current page; any other pageState does
        // nothing.
        switch (pageState) {
            case 0:
                confirmMenuChoice();

                break;
            case 1:
                repairSide();
                break;
            case 2:
                buyItem();
                break;
            case 3:
                increaseStat();
                break;
            case 4:
                buyExtra();
                break;

        }


    }

    /**
     * Confirm the menu choice.
     */
    public void confirmMenuChoice() {

        // busy stays set through the whole switch, so paint does not draw a page whose images are
        // still loading.
        busy = true;
        switch (selectedIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Rows 0 to 3 open pages 1 to 4. Images load before pageState changes, and
                // pageState and selectedIndex are set before updateButtons, so the price is
                // computed for the new page's first item.
                loadPageImages(selectedIndex + 1);
                pageState = selectedIndex + 1;
                selectedIndex = 0;
                scrollCount = 0;
                //weapon list starts at index 1
                if (pageState == 2) {
                    selectedIndex = 1;
                }
                // fly256.instance.ViewShopButton is called on each page switch, before the buttons
                // are updated.
                fly256.instance.ViewShopButton();
                updateButtons();
                leftArrowOffset = 30; //force immidiate display of arrows
                rightArrowOffset = 30;
                break;
            // The last row closes the shop and applies pending extras. Flag 5 is spent as one
            // extra life and cleared, while flags 3 and 4 stay set, so weapons 6 and 7 are
            // refilled on every exit.
            case 4:
                //exit shop
                GameScreen.instance.exitRequested = true;
                //reset new items
                if (GameScreen.instance.player.extras.flags[5]) {
                    GameScreen.instance.player.lives++;
                    GameScreen.instance.player.extras.flags[5] = false;
                }
                if (GameScreen.instance.player.extras.flags[3]) {
                    //load the weapon if it is not ready yet, then refill it
                    if (GameScreen.instance.player.arsenal.findReadyProjectile(6) == null) {
                        GameScreen.instance.player.arsenal.loadWeapon(6, 1);
                    }
                    GameScreen.instance.player.arsenal.refillAmmo(6, true);
                }
                if (GameScreen.instance.player.extras.flags[4]) {
                    //load the weapon if it is not ready yet, then refill it
                    if (GameScreen.instance.player.arsenal.findReadyProjectile(7) == null) {
                        GameScreen.instance.player.arsenal.loadWeapon(7, 1);
                    }
                    GameScreen.instance.player.arsenal.refillAmmo(7, true);
                }

                break;
        }
        busy = false;
    }

    /**
     * Buys an user item.
     */
    public void buyItem() {
        // Buys the highlighted weapon or its refill at the price updateButtons computed; with too
        // few coins only the button refresh happens.
        busy = true;

        if (GameScreen.instance.player.coins >= price) {
            if (GameScreen.instance.soundPlayer != null) {
                // Track 10 is requested only when the purchase goes ahead.
                GameScreen.instance.soundPlayer.requestTrack(10);
            }

            GameScreen.instance.player.coins -= price;
            // A new weapon is loaded with 1 and refilled with true, while an owned one is refilled
            // with false. updateButtons chose the matching price, the weapon price or
            // getExtraPrice.
            if (GameScreen.instance.player.arsenal.indexOfWeapon(selectedIndex) == -1) {
                GameScreen.instance.player.arsenal.loadWeapon(selectedIndex, 1);
                GameScreen.instance.player.arsenal.refillAmmo(selectedIndex, true);
            } else {
                GameScreen.instance.player.arsenal.refillAmmo(selectedIndex, false);
            }
        }
        // The refresh switches price to the refill price after a first purchase, and it can hide
        // the button when coins run short or ammo reaches 90.
        updateButtons();
        busy = false;
    }

    /**
     * Buys the selected extra.
     */
    public void buyExtra() {
        // Buys the highlighted extra. Once the flag is set, updateButtons makes price 0, which
        // hides the buy button for that extra.
        busy = true;

        if (GameScreen.instance.player.coins >= price) {
            if (GameScreen.instance.soundPlayer != null) {
                GameScreen.instance.soundPlayer.requestTrack(10);
            }

            GameScreen.instance.player.coins -= price;
            GameScreen.instance.player.extras.flags[selectedIndex] = true;

        }

        updateButtons();
        busy = false;
    }

    /**
     * Repairs the selected side of the plane.
     * it is done in repair page
     */
    public void repairSide() {
        // Unlike buyItem, this requests the sound before the coin check.
        busy = true;

        if (GameScreen.instance.soundPlayer != null) {
            GameScreen.instance.soundPlayer.requestTrack(10);
        }

        if (GameScreen.instance.player.coins >= price) {
            // Each row restores its side's hit value to 3 and reloads one counter from its reload
            // value: top with left, left with front, right with tail, and bottom with right.
            // increaseStat and the armor page numbers use the same row-to-field pairing.
            switch (selectedIndex) {
                case 0://top
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.hitTop = 3;
                    GameScreen.instance.player.armor.leftCounter = GameScreen.instance.player.armor.leftReload;
                    break;
                case 1: //left
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.hitLeft = 3;
                    GameScreen.instance.player.armor.frontCounter = GameScreen.instance.player.armor.frontReload;
                    break;
                case 2://right
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.hitRight = 3;
                    GameScreen.instance.player.armor.tailCounter = GameScreen.instance.player.armor.tailReload;
                    break;
                case 3://bottom
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.hitBottom = 3;
                    GameScreen.instance.player.armor.rightCounter = GameScreen.instance.player.armor.rightReload;
                    break;
            }
        }
        updateButtons();
        busy = false;
    }

    /**
     * Increases stats of the user.
     * it is done in Armor page
     */
    public void increaseStat() {
        // Raises one reload value by 1 per purchase and sets its counter to the new value, using
        // repairSide's row mapping. price is the row's upgrade cost, and updateButtons recomputes
        // it afterwards.
        busy = true;

        if (GameScreen.instance.soundPlayer != null) {
            GameScreen.instance.soundPlayer.requestTrack(10);
        }

        if (GameScreen.instance.player.coins >= price) {
            switch (selectedIndex) {
                case 0://top
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.leftReload++;
                    GameScreen.instance.player.armor.leftCounter = GameScreen.instance.player.armor.leftReload;
                    break;
                case 1: //left
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.frontReload++;
                    GameScreen.instance.player.armor.frontCounter = GameScreen.instance.player.armor.frontReload;
                    break;
                case 2://right
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.tailReload++;
                    GameScreen.instance.player.armor.tailCounter = GameScreen.instance.player.armor.tailReload;
                    break;
                case 3://bottom
                    GameScreen.instance.player.coins -= price;
                    GameScreen.instance.player.armor.rightReload++;
                    GameScreen.instance.player.armor.rightCounter = GameScreen.instance.player.armor.rightReload;
                    break;
            }
        }
        updateButtons();
        busy = false;
    }

    /**
     * Loads the images of the screen.
     * @param pageIndex
     */
    public void loadPageImages(int pageIndex) {
        // Clears every page-specific image first, so only the assets of the page being opened stay
        // referenced; the fonts, background and itemSprite are kept.
        topFrame = null;
        bottomFrame = null;
        rightFrame = null;
        itemImage = null;
        numberFont = null;
        shortcutImage = null;
        panelImage = null;
        leftArrow = null;
        digitFont = null;
        extraSprite = null;

        Image img = null;
        switch (pageIndex) {
            // The repair page loads nothing here and uses only the shared frames and images below.
            case 1:
                break;
            // Extras and weapons return directly, so they never create the frame sprites. An
            // IOException also returns, leaving the fields after the failing load null.
            case 4:
                try {
                    itemImage = Image.createImage("/shop/extra.png");
                    panelImage = Image.createImage("/shop/panel.png");
                    digitFont = GameScreen.miniFont;
                    img = Image.createImage("/shop/left.png");
                    leftArrow = new Sprite(img, img.getWidth(), img.getHeight());
                    img = Image.createImage("/shop/extralist.png");
                    extraSprite = new Sprite(img, 16, 16);
                    return;
                } catch (IOException e) {
                    return;
                }
            case 2:
                try {
                    itemImage = Image.createImage("/shop/weapon.png");
                    panelImage = Image.createImage("/shop/panel.png");
                    img = Image.createImage("/shop/left.png");
                    digitFont = GameScreen.miniFont;
                    // numberFont is needed for the ammo count drawn by drawNumber. The extra page
                    // does not load it, so drawNumber draws nothing there.
                    numberFont = Image.createImage("/texts/digit.png");
                    leftArrow = new Sprite(img, img.getWidth(), img.getHeight());
                    return;
                } catch (IOException e) {
                    return;
                }
            // The armor page loads the digit strip for its reload numbers and the marker image,
            // then continues to the shared frames.
            case 3:
                try {
                    numberFont = Image.createImage("/texts/digit.png");
                    shortcutImage = Image.createImage("/shop/shortcut.png");
                } catch (IOException e) {
                    System.out.println("Could not find the bitmap for armor");
                }

                break;
            // For the menu (0) and any other index, all page images stay null.
            default:
                return;
        }

        // common things for repair and armor
        try {
            // Frame sizes are 18 x 36 for the top, 19 x 19 for the bottom and 16 x 15 for the
            // side; the side strip is reused mirrored for the left. A failure here is printed and
            // the remaining sprites stay null.
            img = Image.createImage("/shop/rtop.png");
            topFrame = new Sprite(img, 18, 36);
            img = Image.createImage("/shop/rbottom.png");
            bottomFrame = new Sprite(img, 19, 19);
            img = Image.createImage("/shop/rright.png");
            rightFrame = new Sprite(img, 16, 15);
            // The repair page gets its own item image and the shortcut2 marker, while the armor
            // page keeps the shortcut image loaded above.
            if (pageIndex == 1) {
                itemImage = Image.createImage("/shop/repair.png");
                shortcutImage = Image.createImage("/shop/shortcut2.png");
            }
            if (pageIndex == 3) {
                itemImage = Image.createImage("/shop/armor.png");

            }
        } catch (IOException e) {
            System.out.println("Could not find the bitmap for repair");
        }

        //ends common things

    }

    // Modifies the state of the UI buttons (such as
    // the buy button).
    /**
     * Modifies the state of the UI buttons
     */
    public void updateButtons() {
        // Display the appropriate button(s)
        switch (pageState) {
            // Page 0 has no case, so price keeps its last value. On the repair page, price is the
            // repair cost of the highlighted side, and a zero cost hides the repair button.
            case 1:
                price = GameTables.getRepairCost(selectedIndex);
                
                if(price == 0) {
                    fly256.instance.DelRepairButton();
                } else {// Display repair button
                    fly256.instance.AddRepairButton();
                }

                // This check runs after the add, so an unaffordable price always ends with the
                // button removed.
                if (GameScreen.instance.player.coins < price) {
                    fly256.instance.DelRepairButton();
                }

                break;
            case 2:
                // An unowned weapon costs its purchase price. An owned one is priced by
                // getExtraPrice for the same index, which is the refill price buyItem charges.
                if(GameScreen.instance.player.arsenal.indexOfWeapon(selectedIndex) == -1) {
                    //does not own weapon
                    price = GameTables.getWeaponPrice(selectedIndex);
                } else {
                    price = GameTables.getExtraPrice(selectedIndex);
                }

                if(price == 0 ) {
                    fly256.instance.DelBuyButton();
                } else {
                    fly256.instance.AddBuyButton();
                }

                if (GameScreen.instance.player.coins < price) {
                    fly256.instance.DelBuyButton();
                }

                // Weapon 5 is exempt from the ammo check below.
                if (selectedIndex != 5 &&
                        GameScreen.instance.player.arsenal.indexOfWeapon(selectedIndex) != -1) {
                    //weapon is owned; no refill once ammo reaches 90
                    if (GameScreen.instance.player.arsenal.ammo[selectedIndex] >= 90) {
                        //nothing to buy
                        fly256.instance.DelBuyButton();
                    }
                }
                break;
            case 3:
                // On the armor page, price is the upgrade cost for the highlighted row, with the
                // same zero and affordability rules.
                price = GameTables.getUpgradeCost(selectedIndex);

                if(price == 0 ) {
                    fly256.instance.DelBuyButton();
                } else {
                    fly256.instance.AddBuyButton();
                }

                if (GameScreen.instance.player.coins < price) {
                    fly256.instance.DelBuyButton();
                }
                break;
            case 4:
                // An owned extra is priced 0, so its buy button is hidden.
                if (!GameScreen.instance.player.extras.flags[selectedIndex]) {
                    //does not own item
                    price = GameTables.getPartPrice(selectedIndex);
                } else {
                    price = 0;
                }

                if(price == 0 ) {
                    fly256.instance.DelBuyButton();
                } else {
                    fly256.instance.AddBuyButton();
                }

                if (GameScreen.instance.player.coins < price) {
                    fly256.instance.DelBuyButton();
                }
                break;
        }
    }
    //draws an integer
    /**
     * Draws an integer with the digit image.
     * @param g
     * @param nr
     * @param x
     * @param h
     */
    public void drawNumber(Graphics g, int nr, int x, int h) {
        // Draws nothing unless the current page loaded numberFont, which only the weapon and armor
        // pages do.
        if (numberFont == null) {
            return;
        }
        // Each decimal digit is cut from a horizontal strip 5 px per glyph: the clip is 5 px wide
        // and the strip is shifted left by digit * 5. For 42, the 4 is drawn from x - 20 and the 2
        // from x + 6 - 10, with 6 px between glyph starts.
        String s = "" + nr;
        int len = s.length();
        int i;
        char uch;
        int xpos = x;
        for (i = 0; i < len; i++) {
            uch = s.charAt(i);
            uch -= 48;
            g.setClip(xpos, h, 5, numberFont.getHeight());
            g.drawImage(numberFont, xpos - uch * 5, h, 20);

            xpos += 6;
        }
        // Resets the clip to the full screen, discarding any clip the caller had set.
        g.setClip(0, 0, GameScreen.instance.getWidth(), GameScreen.instance.getHeight());


    }
    //draws a string
    /**
     * draws a string.
     * @param g
     * @param x
     * @param y
     * @param s
     * @param font
     */
    public static void drawText(Graphics g, int x, int y, String s, Image font) {
        // Because the method is static, it reads the static font fields. With a null font nothing
        // is drawn and the clip is left unchanged.
        if (font == null) {
            return;
        }

        int len = s.length();
        int i;
        char uch;
        for (i = 0; i < len; i++) {
            uch = s.charAt(i);
            // Capitals are 5 x 5 glyphs in the strip's top row at column letter * 5; for example,
            // C is drawn from x - 10.
            if (uch >= 'A' && uch <= 'Z') {
                uch -= 'A';
                g.setClip(x, y, 5, 5);
                g.drawImage(font, x - uch * 5, y, 20);
                x += 5;
            } else if (uch >= 'a' && uch <= 'z') {
                // Lower-case letters are clipped to 5 x 8 and read from the row that starts 5 px
                // down.
                uch -= 'a';
                g.setClip(x, y, 5, 8);
                g.drawImage(font, x - uch * 5, y - 5, 20);
                x += 5;
            } else if (uch >= '0' && uch <= '9') {
                uch -= '0';
                g.setClip(x, y, 5, 5);
                // Digits always come from digitFont, in the row 15 px down, whatever font is
                // passed.
                g.drawImage(digitFont, x - uch * 5, y - 15, 20);
                x += 5;
            } else {
                // The $, + and - characters use columns 10, 11 and 12 of that same row in the
                // given font.
                if (uch == '$') {
                    g.setClip(x, y, 5, 5);
                    g.drawImage(font, x - 50, y - 15, 20);
                }
                if (uch == '+') {
                    g.setClip(x, y, 5, 5);
                    g.drawImage(font, x - 55, y - 15, 20);
                }
                if (uch == '-') {
                    g.setClip(x, y, 5, 5);
                    g.drawImage(font, x - 60, y - 15, 20);
                }
                // Any other character, such as a space or a dot, draws nothing but still advances
                // 5 px.
                x += 5;
            }
        }
        // As in drawNumber, the clip is reset to the full screen at the end.
        g.setClip(0, 0, GameScreen.instance.getWidth(), GameScreen.instance.getHeight());


    }
}
