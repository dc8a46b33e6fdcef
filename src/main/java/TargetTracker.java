/*
 * Draws two HUD parts each frame: a short red lock line from the player to a target, which then
 * destroys it and starts a cooldown, and a small radar of the terrain rows just before the player.
 * It reads the player, level and fonts through GameScreen.instance, and keeps its state between
 * frames in timer, target, lastRow and the litCells cache. flags holds six switches; only flags[0]
 * is read here, as a fuel bonus of 100.
 */
import javax.microedition.lcdui.Graphics;

public class TargetTracker {
    public boolean flags[];
    public int timer;
    public Projectile target;
    public int lastRow;
    public boolean litCells[][] = null;
    public int counter;

    public boolean radarShown;

    public TargetTracker() {
        flags = new boolean[6];
        clearFlags();
        timer = 0;
        target = null;
        lastRow = 0;
        counter = 0;

        radarShown = true;
    }

    public void clearFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    public int getFuelBonus() {
        if (flags[0])
            return 100;
        return 0;
    }

    /**
     * timer 0 to 4 counts lock frames; at 5 the target expires, smoke is added and timer jumps to
     * 150. Above 5 it counts down while message 14 is shown, and the step from 6 to 5 resets it to
     * 0, so the cooldown shows for 145 frames.
     */
    public void drawTargetLock(Graphics g) {
        if (timer > 5) {
            timer--;
            if (timer == 5)
                timer = 0;
            
            // The message is centred assuming 5 pixels per character: 10 characters on a 176-pixel
            // clip start at x 63.
            GameScreen.instance.drawTextPlain(g, (g.getClipWidth() - GameTables.getMessage(14).length()*5)/2, g.getClipHeight() - 7, GameTables.getMessage(14), GameScreen.instance.miniFont);
            return;
        }

        // A target is fetched from the level only when none is held, and one whose sprite is gone
        // is dropped without drawing.
        if (target == null) {
            target = GameScreen.instance.level.findTarget();
            if (target == null)
                return;
        } else if (target.sprite == null) {
            target = null;
            return;
        }

        int pX = GameScreen.instance.level.toScreenX(GameScreen.instance.player.getX())+22/2;
        int pY = GameScreen.instance.level.toScreenY(GameScreen.instance.player.getY())-2;
        int oX = GameScreen.instance.level.toScreenX(target.sprite.getX())+target.sprite.getWidth()/2;
        int oY = GameScreen.instance.level.toScreenY(target.sprite.getY())+target.sprite.getHeight()/2;
        g.setColor(0xff0000);
        g.drawLine(pX, pY, oX, oY);
        timer++;
        if (timer == 5) {
            target.expired = true;
            GameScreen.instance.level.addSmoke(GameScreen.instance.layers, target.sprite.getX()-10, target.sprite.getY()-10);
            target = null;
            timer = 150; // cooldown before the next lock
        }
    }

    /**
     * The radar is a 20 by 8 grid of 2-pixel cells drawn from y clipHeight - 19 down to the bottom
     * edge, framed 41 by 17 pixels.
     */
    public void drawRadar(Graphics g, Level lev) {

        if (!radarShown)
            return;

        if (litCells == null)
            litCells = new boolean[20][8];

        int x = 2;
        int y = g.getClipHeight() - 16 - 3;
        
        g.setColor(0x446380);
        int radW = (2*20) + 1;
        int radH = 2*8 + 1;
        g.drawRect(x-1, y-1, radW, radH);

        g.setColor(0, 0xFF, 0);

        // Terrain is re-read only when the level row changes; the eight rows currentRow - 8 to
        // currentRow - 1 fill grid rows top to bottom, and litCells[column][row] caches the result
        // for frames in between.
        if (lastRow != lev.currentRow()) {
            lastRow = lev.currentRow();
            
            for (int i = 0; i < 8; i++) {            
                int offs = i+lev.currentRow()-8;
                if (offs >= 0 && offs < lev.terrain.getRows()) {
                    for (int j = 0; j < 20; j++) {
                        if (lev.terrain.getCell(j, offs) == 1 || lev.terrain.getCell(j, offs) == 2) {//tiles 1 and 2 are not shown on radar
                            litCells[j][i] = false;
                        } else {
                            litCells[j][i] = true;
                            g.drawRect(x,y,2,2);
                        }
                        x = x + 2;
                    }
                } else {//rows outside the map stay dark
                    for (int j = 0; j < 20; j++) {
                        litCells[j][i] = false;
                    }
                }
                x = 2; y = y + 2;
            }
        } else {//the column is unchanged, redraw the cached cells
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 20; j++) {
                    if (litCells[j][i]) {
                        g.drawRect(x,y,2,2);
                    }
                    x = x + 2;
                }
                y = y + 2; x = 2;
            }
        }
        // The body of the plane is shown as a small line
        g.setColor(0x2B3D45);
        // Column c maps to x 2c + 2, the left edge of radar cell c, and the marker sits on the
        // grid's bottom row at clipHeight - 3 with one pixel above.
        g.drawLine((lev.playerColumn())*2 + 1, g.getClipHeight() - 3, (lev.playerColumn())*2 + 3, g.getClipHeight() - 3);
        g.drawLine((lev.playerColumn())*2 + 2, g.getClipHeight() - 4, (lev.playerColumn())*2 + 2, g.getClipHeight() - 4);
    }
}
