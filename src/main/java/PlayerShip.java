/*
 * Holds the player's craft as a sprite together with its fuel, armour, weapons and extra counters.
 * The constructor creates the ArmorSet, Arsenal and TargetTracker before calling reset, because
 * reset uses all three as well as game.layers. Each frame, burnFuel burns fuel at a rate set by
 * whichever move method ran last. fire is gated by a cooldown that only paintTargeting counts
 * down, so the next shot depends on the targeting marker being painted each frame. paintIndicators
 * draws four arrows whose frames show the hits taken on each side of the armour.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class PlayerShip extends Sprite
{
    public int fuel;
    public int hits;
    public boolean hidden;
    public int fireCooldown;
    public ArmorSet armor;
    public Arsenal arsenal;
    public int tick;
    public int timer;
    public int wobble;
    public int decayDelay;
    public int blinkTimer;
    public int lives;
    public int animFrame;
    public int score;
    public TargetTracker extras;
    public int moveTicks;
    public Sprite topArrow;
    public Sprite bottomArrow;
    public Sprite leftArrow;
    public Sprite rightArrow;
    public GameScreen game;
    public int coins;

    public PlayerShip(Image image, int frameWidth, int frameHeight, GameScreen game)
    {
        super(image, frameWidth, frameHeight);
        armor = null;
        arsenal = null;
        score = 0;
        moveTicks = 0;
        armor = new ArmorSet();
        lives = 3;
        hidden = false;
        fireCooldown = 0;
        arsenal = new Arsenal();
        extras = new TargetTracker();
        this.game = game;
        // Must stay after the fields it uses are assigned, or reset would dereference null armour,
        // arsenal or tracker.
        reset();
        try
        {
            // Each side's arrow image is cut into frames of the given size; paintIndicators picks
            // the frame from the hit count on that side.
            topArrow = new Sprite(Image.createImage("/info/ptop.png"), 7, 9);
            bottomArrow = new Sprite(Image.createImage("/info/pbottom.png"), 7, 8);
            leftArrow = new Sprite(Image.createImage("/info/pleft.png"), 5, 5);
            rightArrow = new Sprite(Image.createImage("/info/pright.png"), 5, 5);
        }
        catch(IOException _ex) { }
        animFrame = 0;
    }

    /**
     * Restores the state for a new life: fuel, armour, blinking and projectiles. It leaves lives,
     * score, coins and moveTicks untouched, and reloads weapon slot 0 with 99 ammo.
     */
    public void reset()
    {
        wobble = 0;
        hits = 0;
        timer = 0;
        blinkTimer = 0;
        // Number of burnFuel calls per unit of fuel, used until a move method changes it.
        decayDelay = 50;
        extras.clearFlags();
        armor.reset(1);
        hidden = false;
        refuel();
        arsenal.clearProjectiles(game.layers);
        arsenal.loadWeapon(0, 5);
        arsenal.addAmmo(0, 99);
        setFrame(0);
    }

    public void addFuel()
    {
        // Adds one unit per call and stops at the cap of 100 plus the tracker's fuel bonus.
        if(fuel >= 100 + extras.getFuelBonus())
           return;
        fuel++;
    }

    public void refuel()
    {
        fuel = 100 + extras.getFuelBonus();
        tick = 0;
    }

    /**
     * Counts calls and removes one unit of fuel each time the count passes decayDelay; with 50
     * that is every 51st call. It returns false only once fuel is below zero, so a tank at exactly
     * 0 still reports true.
     */
    public boolean burnFuel()
    {
        if(blinkTimer > 0)
            blinkTimer--;
        tick++;
        if(tick > decayDelay)
        {
            fuel--;
            tick = 0;
        }
        return fuel >= 0;
    }

    public void startBlink()
    {
        // burnFuel counts this down once per call; while it is above zero, paintTargeting draws no
        // marker.
        blinkTimer = 100;
    }

    public void moveRight()
    {
        move(1, 0);
        // Each direction burns fuel at its own rate: up every 11 calls, sideways every 21, down
        // every 31. The last rate set stays in force until another move or reset.
        decayDelay = 20;
        // Frame 1 is used for moving right and frame 2 for moving left; moving up or down keeps
        // the current frame.
        setFrame(1);
    }

    public void moveLeft()
    {
        move(-1, 0);
        decayDelay = 20;
        setFrame(2);
    }

    public void moveUp()
    {
        move(0, -1);
        decayDelay = 10;
    }

    public void moveDown()
    {
        move(0, 2);
        decayDelay = 30;
    }

    public void fire(LayerManager layermanager, Level level, boolean bomb)
    {
        if(fireCooldown != 0)
            return;
        // Shots start 11 pixels right of the sprite's left edge and travel upward with direction
        // (0, -1).
        int x = getX() + 11;
        if(bomb)
        	arsenal.fireBomb(layermanager, level, x, getY(), 0, -1);
        else
            arsenal.fire(layermanager, level, x, getY(), 0, -1);
        // Blocks firing for the next 10 calls to paintTargeting, which is where the counter drops.
        fireCooldown = 10;
    }

    public void updateWeapon(Level level, LayerManager layermanager)
    {
        arsenal.updateProjectiles(layermanager, level);
    }

    public void paintIndicators(Graphics graphics, int x, int y)
    {
        if(armor.isDestroyed())
            return;
        topArrow.setPosition(x + 4, y);
        // The frame is 3 minus the hits on that side, so 0 hits shows frame 3 and 1 hit shows
        // frame 2.
        topArrow.setFrame(3 - armor.getHitTop());
        topArrow.paint(graphics);
        bottomArrow.setPosition(x + 4, y + 10);
        bottomArrow.setFrame(3 - armor.getHitBottom());
        bottomArrow.paint(graphics);
        leftArrow.setPosition(x, y + 9);
        leftArrow.setFrame(3 - armor.getHitLeft());
        leftArrow.paint(graphics);
        rightArrow.setPosition(x + 10, y + 9);
        rightArrow.setFrame(3 - armor.getHitRight());
        rightArrow.paint(graphics);
    }

    public void paintTargeting(Graphics graphics, int x, int y)
    {
        // The cooldown drops even when the marker is hidden, so it keeps counting down while the
        // ship blinks.
        if(fireCooldown != 0)
            fireCooldown--;
        if(hidden || blinkTimer > 0)
            return;
        if(GameScreen.instance.keyState.down)
            return;
        // Cycles through 0..10, 11 values; the red dot below shows on 5 of them.
        animFrame++;
        if(animFrame > 10)
            animFrame = 0;
        int dotX = x + 9;
        int dotY = y + 26;
        graphics.setColor(255, 144, 0);
        // The orange dot on the side the ship is turning from is left out: frame 1 hides the left
        // dot and frame 2 hides the right one.
        if(getFrame() != 1)
            graphics.drawLine(dotX, dotY, dotX, dotY);
        if(getFrame() != 2)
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
