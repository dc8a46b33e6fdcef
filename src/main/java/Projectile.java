/*
 * Models one reusable shot slot whose kind, 0 to 5, chooses its image, speed, damage and how it
 * ends. launch builds the sprite and puts it into the LayerManager. update then moves it each
 * frame in one of three ways: in a straight line, toward a fixed point, or toward a Turret's
 * centre. A shot ends by timer, detonation or leaving the screen. A null sprite marks the slot as
 * idle, and each ending path removes the sprite from the manager and clears the field, so the slot
 * can be launched again. Effects, bullets and sounds go through the shared GameScreen instance.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class Projectile
{
    public int kind;
    public int velocityX;
    public int velocityY;
    public int stepX;
    public int stepY;
    public boolean expired;
    public boolean movingDown;
    public boolean homing;
    public Turret target;
    public int frames;
    public int speed;
    public Sprite sprite;
    public int transform;
    public int ticks;

    public Projectile(int kind)
    {
        sprite = null;
        frames = 0;
        speed = 0;
        this.kind = kind;
        target = null;
    }

    /**
     * Reads the position before clearing the sprite, then places three effects around that spot
     * and asks for sound track 5 if a sound player exists.
     */
    public void explode(LayerManager layermanager)
    {
        int x = sprite.getX();
        int y = sprite.getY();
        layermanager.remove(sprite);
        sprite = null;
        GameScreen.instance.level.addEffect(layermanager, x - 20, y - 20, true, true, false);
        GameScreen.instance.level.addEffect(layermanager, x - 30, y - 10, true, true, false);
        GameScreen.instance.level.addEffect(layermanager, x - 10, y - 10, true, true, false);
        if(GameScreen.instance.soundPlayer != null)
            GameScreen.instance.soundPlayer.requestTrack(5);
    }

    /**
     * Leaves one effect and a type 2 bullet with zero velocity where the shot ended.
     */
    public void vanish(LayerManager layermanager)
    {
        int x = sprite.getX();
        int y = sprite.getY();
        GameScreen.instance.level.addEffect(layermanager, x - 20, y - 20, false, false, false);
        layermanager.remove(sprite);
        sprite = null;
        target = null;
        GameScreen.instance.level.addBullet(x, y, (byte)2, 0, 0);
    }

    /**
     * Replaces the shot with seven type 1 bullets that all rise at -3 while spreading sideways
     * from -3 to 3, then asks for sound track 4.
     */
    public void explodeLarge(LayerManager layermanager)
    {
        int x = sprite.getX();
        int y = sprite.getY();
        layermanager.remove(sprite);
        sprite = null;
        GameScreen.instance.level.addBullet(x, y, (byte)1, 0, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, -3, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, 3, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, 1, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, -1, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, 2, -3);
        GameScreen.instance.level.addBullet(x, y, (byte)1, -2, -3);
        if(GameScreen.instance.soundPlayer != null)
            GameScreen.instance.soundPlayer.requestTrack(4);
    }

    public void launch(int x, int y, int vx, int vy, LayerManager layermanager, boolean homing)
    {
        // Launching a kind 3 shot while one is already in flight detonates the existing one
        // instead of firing again.
        if(kind == 3 && sprite != null)
        {
            explode(layermanager);
            return;
        }
        // Every other kind ignores launch while its slot is busy.
        if(sprite != null)
            return;
        Image image = null;
        try
        {
            switch(kind) {
            case 0:
                image = Image.createImage("/unit/ammo.png");
                sprite = new Sprite(image, 2, 2);
                sprite.defineReferencePixel(1, 1);
                speed = 4;
                break;
            case 1:
                image = Image.createImage("/unit/rocket.png");
                sprite = new Sprite(image, 4, 13);
                sprite.defineReferencePixel(2, 6);
                speed = 3;
                break;
            case 2:
                image = Image.createImage("/unit/bigrocket.png");
                sprite = new Sprite(image, 7, 19);
                sprite.defineReferencePixel(3, 19);
                speed = 2;
                ticks = 0;
                break;
            case 3:
                image = Image.createImage("/unit/rocket2.png");
                sprite = new Sprite(image, 4, 13);
                sprite.defineReferencePixel(2, 6);
                speed = 3;
                break;
            case 4:
                image = Image.createImage("/unit/rocket3.png");
                sprite = new Sprite(image, 4, 15);
                sprite.defineReferencePixel(2, 7);
                ticks = 0;
                speed = 3;
                break;
            // Kind 5 never gets a sprite here, so update and cullIfOffscreen do nothing for it.
            case 5:
                ticks = 0;
                return;
            default:
                break;
            }
        }
        catch(IOException _ex) { }
        // Also covers a failed image load or an unknown kind: the slot stays idle.
        if(sprite == null)
            return;
        image = null;
        sprite.setPosition(x, y);
        velocityX = vx;
        velocityY = vy;
        // Index 0 in a LayerManager is the front layer, so the shot is drawn over everything else.
        layermanager.insert(sprite, 0);
        expired = false;
        stepX = 0;
        stepY = 0;
        this.homing = homing;
        // a homing shot treats (vx, vy) as the point it flies to
        if(homing)
            movingDown = vy > y;
        else
            movingDown = vy > 0;
        // The unrotated image is used for downward travel, and a 180-degree turn for upward
        // travel.
        if(movingDown)
        {
            transform = Sprite.TRANS_NONE;
        } else
        {
            sprite.setTransform(Sprite.TRANS_ROT180);
            transform = Sprite.TRANS_ROT180;
        }
    }

    /**
     * Kinds 2 and 4 end on a timer after 20 and 15 updates and skip the offscreen check; every
     * other kind is removed once it leaves the visible band.
     */
    public void update(Level level, LayerManager layermanager)
    {
        if(sprite != null)
        {
            if(target != null)
                moveToward(level, layermanager, target.posX + target.width / 2, target.posY + target.height / 2);
            else
            if(!homing)
            {
                if(velocityY < 0)
                {
                    if(transform != Sprite.TRANS_ROT180)
                    {
                        sprite.setTransform(Sprite.TRANS_ROT180);
                    }
                    transform = Sprite.TRANS_ROT180;
                } else
                if(transform != Sprite.TRANS_NONE)
                    resetTransform();
                // Moves velocity times speed pixels per update, e.g. kind 0 with velocityY -1
                // rises 4 pixels.
                sprite.move(velocityX * speed, velocityY * speed);
            } else
            {
                moveToward(level, layermanager, velocityX, velocityY);
            }
            if(kind == 2)
            {
                ticks++;
                if(ticks >= 20)
                    vanish(layermanager);
                return;
            }
            if(kind == 4)
            {
                ticks++;
                if(ticks >= 15)
                    explodeLarge(layermanager);
                return;
            }
            cullIfOffscreen(level, layermanager);
        }
    }

    public void resetTransform()
    {
        sprite.setTransform(Sprite.TRANS_NONE);
        transform = Sprite.TRANS_NONE;
    }

    /**
     * Moves at most speed pixels along the axis with the larger gap and scales the other axis to
     * match. It saves that step in stepX and stepY so the shot keeps the same heading after it
     * reaches or passes the target. For example, from (0,0) toward (10,4) at speed 3, x grows by
     * 3, y by 4*3/10 = 1, and the shot turns to ROT270.
     */
    public void moveToward(Level level, LayerManager layermanager, int targetX, int targetY)
    {
        int step = speed;
        int newX = sprite.getX();
        int newY = sprite.getY();
        int curX = newX;
        int curY = newY;
        // On the target: repeat the saved step, or, if none was saved, move speed pixels straight
        // up or down.
        if(curX == targetX && curY == targetY)
        {
            if(stepX == 0 && stepY == 0)
            {
                int nextY;
                if(movingDown)
                {
                    nextY = curY + step;
                    if(transform != Sprite.TRANS_NONE)
                        resetTransform();
                } else
                {
                    nextY = curY - step;
                    if(transform != Sprite.TRANS_ROT180)
                    {
                        sprite.setTransform(Sprite.TRANS_ROT180);
                    }
                    transform = Sprite.TRANS_ROT180;
                }
                sprite.setPosition(curX, nextY);
                return;
            }
            curY += stepY;
            curX += stepX;
            sprite.setPosition(curX, curY);
            return;
        }
        // once past the target line, keep going with the last step
        if(movingDown && curY >= targetY)
        {
            // No step saved yet means the target was passed on the first move, so the shot moves
            // straight on vertically.
            if(stepX == 0 && stepY == 0)
            {
                sprite.setPosition(curX, curY + step);
                if(transform != Sprite.TRANS_NONE)
                    resetTransform();
                return;
            }
            curY += stepY;
            curX += stepX;
            sprite.setPosition(curX, curY);
            return;
        }
        if(!movingDown && curY <= targetY)
        {
            if(stepX == 0 && stepY == 0)
            {
                sprite.setPosition(curX, curY - step);
                if(transform != Sprite.TRANS_ROT180)
                {
                    sprite.setTransform(Sprite.TRANS_ROT180);
                }
                transform = Sprite.TRANS_ROT180;
                return;
            }
            curY += stepY;
            curX += stepX;
            sprite.setPosition(curX, curY);
            return;
        }
        // Same column is handled first, because the interpolation below divides by targetX - curX;
        // the step is clamped so the shot lands on the target instead of overshooting.
        if(curX == targetX)
        {
            if(Math.abs(targetY - curY) < speed)
                step = Math.abs(targetY - curY);
            if(targetY > curY)
                curY += step;
            if(targetY < curY)
                curY -= step;
            sprite.setPosition(curX, curY);
            return;
        }
        // step along the major axis and interpolate the other one
        if(Math.abs(curX - targetX) > Math.abs(curY - targetY))
        {
            // Clamping to the remaining gap makes the shot land exactly on targetX. In the other
            // branch the divisor targetY - curY cannot be zero, because there |dy| >= |dx| > 0.
            if(Math.abs(targetX - curX) < speed)
                step = Math.abs(targetX - curX);
            if(targetX > curX)
                newX = curX + step;
            if(targetX < curX)
                newX = curX - step;
            newY = curY + ((targetY - curY) * (newX - curX)) / (targetX - curX);
        } else
        {
            if(Math.abs(targetY - curY) < speed)
                step = Math.abs(targetY - curY);
            if(targetY > curY)
                newY = curY + step;
            if(targetY < curY)
                newY = curY - step;
            newX = curX + ((targetX - curX) * (newY - curY)) / (targetY - curY);
        }
        // Mostly sideways travel uses ROT270 for rightward and ROT90 for leftward; otherwise the
        // image faces up or down according to movingDown.
        if(Math.abs(curX - newX) > Math.abs(curY - newY))
        {
            if(curX < newX)
            {
                if(transform != Sprite.TRANS_ROT270)
                {
                    sprite.setTransform(Sprite.TRANS_ROT270);
                }
                transform = Sprite.TRANS_ROT270;
            } else
            {
                if(transform != Sprite.TRANS_ROT90)
                {
                    sprite.setTransform(Sprite.TRANS_ROT90);
                }
                transform = Sprite.TRANS_ROT90;
            }
        } else
        if(!movingDown)
        {
            if(transform != Sprite.TRANS_ROT180)
            {
                sprite.setTransform(Sprite.TRANS_ROT180);
            }
            transform = Sprite.TRANS_ROT180;
        } else
        if(transform != Sprite.TRANS_NONE)
            resetTransform();
        // Saved so the shot can keep moving once it is on or past the target line.
        stepX = newX - curX;
        stepY = newY - curY;
        sprite.setPosition(newX, newY);
    }

    /**
     * Returns true only while the shot stays active. An expired flag ends it at once and is
     * cleared for the slot's next use.
     */
    public boolean cullIfOffscreen(Level level, LayerManager layermanager)
    {
        if(sprite == null)
            return false;
        if(expired)
        {
            layermanager.remove(sprite);
            sprite = null;
            target = null;
            expired = false;
            return false;
        }
        // Only the vertical screen position is tested: sprite y plus the level's scroll must lie
        // between 0 and the screen height.
        if(sprite.getY() + level.scrollY < 0 || sprite.getY() + level.scrollY > fly256.instance.screenHeight)
        {
            layermanager.remove(sprite);
            sprite = null;
            target = null;
            return false;
        }
        return true;
    }

    /**
     * Kinds 2 and 4 deal the most damage at 5, and any kind outside 0..5 deals 0.
     */
    public int getDamage()
    {
        switch(kind) {
        case 0:
            return 1;
        case 1:
            return 2;
        case 2:
            return 5;
        case 3:
            return 3;
        case 4:
            return 5;
        case 5:
            return 1;
        default:
            return 0;
        }
    }
}
