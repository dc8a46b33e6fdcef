import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class PlayerShip extends Sprite
{
    public int health;
    public int hits;
    public boolean hidden;
    public int fireCooldown;
    public ArmorSet armor;
    public Arsenal cannon;
    public int tick;
    public int timer;
    public int wobble;
    public int decayDelay;
    public int blinkTimer;
    public int phase;
    public int animFrame;
    public int paused;
    public TargetTracker stats;
    public int bonus;
    public Sprite topArrow;
    public Sprite bottomArrow;
    public Sprite leftArrow;
    public Sprite rightArrow;
    public GameScreen game;
    public int coins;

    public PlayerShip(Image image, int i, int j, GameScreen gamescreen)
    {
        super(image, i, j);
        armor = null;
        cannon = null;
        paused = 0;
        bonus = 0;
        armor = new ArmorSet();
        phase = 3;
        hidden = false;
        fireCooldown = 0;
        cannon = new Arsenal();
        stats = new TargetTracker();
        game = gamescreen;
        reset();
        Image image1 = null;
        Image image2 = null;
        Image image3 = null;
        Image image4 = null;
        try
        {
            image1 = Image.createImage("/info/ptop.png");
            topArrow = new Sprite(image1, 7, 9);
            image2 = Image.createImage("/info/pbottom.png");
            bottomArrow = new Sprite(image2, 7, 8);
            image3 = Image.createImage("/info/pleft.png");
            leftArrow = new Sprite(image3, 5, 5);
            image4 = Image.createImage("/info/pright.png");
            rightArrow = new Sprite(image4, 5, 5);
        }
        catch(IOException _ex) { }
        animFrame = 0;
    }

    public void reset()
    {
        wobble = 0;
        hits = 0;
        timer = 0;
        blinkTimer = 0;
        decayDelay = 50;
        stats.clearFlags();
        armor.reset(1);
        hidden = false;
        resetHealth();
        cannon.clearProjectiles(game.layers);
        cannon.loadWeapon(0, 5);
        cannon.addAmmo(0, 99);
        ((Sprite)this).setFrame(0);
    }

    public void regenerate()
    {
        if(health >= 100 + stats.getBonus())
           return;
        health++;
    }

    public void resetHealth()
    {
        health = 100 + stats.getBonus();
        tick = 0;
    }

    public boolean updateHealth()
    {
        if(blinkTimer > 0)
            blinkTimer--;
        tick++;
        if(tick > decayDelay)
        {
            health--;
            tick = 0;
        }
        return health >= 0;
    }

    public void startBlink()
    {
        blinkTimer = 100;
    }

    public void moveRight()
    {
        ((Layer)this).move(1, 0);
        decayDelay = 20;
        ((Sprite)this).setFrame(1);
    }

    public void moveLeft()
    {
        ((Layer)this).move(-1, 0);
        decayDelay = 20;
        ((Sprite)this).setFrame(2);
    }

    public void moveUp()
    {
        ((Layer)this).move(0, -1);
        decayDelay = 10;
    }

    public void moveDown()
    {
        ((Layer)this).move(0, 2);
        decayDelay = 30;
    }

    public void fire(LayerManager layermanager, Level level, boolean flag)
    {
        if(fireCooldown != 0)
            return;
        int i = ((Layer) this).getX() + 11;
        if(flag)
        	cannon.fireBomb(layermanager, level, i, ((Layer)this).getY(), 0, -1);
        else
            cannon.fire(layermanager, level, i, ((Layer)this).getY(), 0, -1);
        fireCooldown = 10;
    }

    public void updateWeapon(Level level, LayerManager layermanager)
    {
        cannon.updateProjectiles(layermanager, level);
    }

    public void paintIndicators(Graphics graphics, int i, int j)
    {
        if(armor.isDestroyed())
            return;
        ((Layer) (topArrow)).setPosition(i + 4, j);
        topArrow.setFrame(3 - armor.getHitTop());
        topArrow.paint(graphics);
        ((Layer) (bottomArrow)).setPosition(i + 4, j + 10);
        bottomArrow.setFrame(3 - armor.getHitBottom());
        bottomArrow.paint(graphics);
        ((Layer) (leftArrow)).setPosition(i, j + 9);
        leftArrow.setFrame(3 - armor.getHitLeft());
        leftArrow.paint(graphics);
        ((Layer) (rightArrow)).setPosition(i + 10, j + 9);
        rightArrow.setFrame(3 - armor.getHitRight());
        rightArrow.paint(graphics);
    }

    public void paintTargeting(Graphics graphics, int i, int j)
    {
        if(fireCooldown != 0)
            fireCooldown--;
        if(hidden || blinkTimer > 0)
            return;
        if(GameScreen.instance.keyState.down)
            return;
        animFrame++;
        if(animFrame > 10)
            animFrame = 0;
        int dotX = i + 9;
        int dotY = j + 26;
        graphics.setColor(255, 144, 0);
        if(((Sprite)this).getFrame() != 1)
            graphics.drawLine(dotX, dotY, dotX, dotY);
        if(((Sprite)this).getFrame() != 2)
            graphics.drawLine(dotX + 3, dotY, dotX + 3, dotY);
        graphics.setColor(255, 0, 0);
        graphics.drawLine(dotX + 1, dotY, dotX + 2, dotY);
        if(GameScreen.instance.keyState.up)
        {
            graphics.setColor(255, 144, 0);
            graphics.drawLine(dotX + 1, dotY + 1, dotX + 1, dotY + 1);
            // blinking red dot while aiming
            if(animFrame < 5)
                graphics.setColor(255, 0, 0);
            graphics.drawLine(dotX + 2, dotY + 1, dotX + 2, dotY + 1);
        }
    }
}
