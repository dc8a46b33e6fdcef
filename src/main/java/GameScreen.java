/*
 * Runs the game's full-screen canvas: a thread started by startGameLoop repeats run(), which draws
 * and updates whichever screen the state field selects and then acts on the request flags
 * (restart, next level, exit, level complete) that handlers and screens set. Key events arrive on
 * the event thread in keyPressed and keyReleased. They either go to a per-screen handler or set
 * held-key flags in KeyState, which movePlayer and the results screen read on the game thread.
 * loadLevel drops the old Level, LayerManager and sprites, builds new ones while a LoadingThread
 * runs, and stacks the sprites over the terrain with addLayers before switching to play. The
 * static instance and font images, and the public flags and counters, are shared by these paths
 * and by the other screen classes.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The constructor publishes itself in instance and loads fonts, but no level exists until
 * loadLevel runs, so layers, level, player and explosion stay null until then.
 */
public class GameScreen extends GameCanvas implements Runnable {

    // === GAME STATES ===
    public static final int STATE_PLAYING      = 0;
    public static final int STATE_MENU         = 1;
    public static final int STATE_RESULTS      = 4;
    public static final int STATE_SHOP         = 10;
    public static final int STATE_LEVEL_SELECT = 20;
    public static final int STATE_SPLASH       = 30;
    public static final int STATE_FACT         = 40;

    // === IMAGES ===
    public Image boomImage = null;
    /**
     * 8x8 glyph sheet read by drawText, eight glyphs per row, starting at the space character.
     */
    public static Image font = null;
    public static Image redFont = null;
    /**
     * 5-pixel glyph sheet used by drawStyledText, which always takes digits from here whatever
     * sheet it is passed.
     */
    public static Image miniFont = null;
    /**
     * Built from miniFont in the constructor, so it can only exist once miniFont has loaded.
     */
    public static Image blackMiniFont = null;
    private static Image spareImage = null; // unused
    /**
     * drawHud draws this once per remaining life.
     */
    public static Image lifeIcon = null;

    // === ENGINE ===
    public static GameScreen instance = null;
    public Level level = null;
    public LayerManager layers;
    public PlayerShip player;

    // === STATE ===
    public int state;
    public ExplosionSprite explosion = null;
    public MenuScreen menu = null;
    public LoadingThread loader = null;
    public HighScores highScores = null;
    public Sprite shadow = null;
    public ShopScreen shop = null;
    public ShopPageView levelSelect = null;
    public SplashScreen splash = null;
    public MusicThread soundPlayer = null;
    public FactScreen factScreen = null;

    // === TIMERS ===
    public int messageTimer = 0;
    /**
     * Counts up toward player.score on the results screen; loadLevel resets it to the current
     * score.
     */
    public int displayedScore = 0;
    /**
     * Per-frame increment for displayedScore, one hundredth of the gap and never below 1; a gap of
     * 2350 gives 23 per frame, about 103 frames.
     */
    public int countStep = 0;
    /**
     * Set to the following level before the fact screen; the nextLevelRequested step in run()
     * computes its own local value instead.
     */
    public int nextLevel = 1;
    /**
     * Target frame length in milliseconds; run() resets it to 20 at the top of every frame.
     */
    public int frameDelay;
    /**
     * Alternates between 0 and 1 so checkCollisions tests an overlay layer only every other frame.
     */
    public int collisionTimer;
    public int pendingAction;
    public int visibleObjects;
    public int activeUnits;
    /**
     * Cycles 1 to 40 on the results screen; the continue prompt is drawn while it is 20 or more.
     */
    public int blinkCounter;
    public int titleTimer;
    /**
     * Grows by frameDelay each frame and is zeroed when key 9 or key 1 acts, giving those keys a
     * 250 ms repeat delay.
     */
    public int elapsedTime;
    /**
     * Milestones written by loadLevel (0, 5, 10, 95, 100) as the level is built.
     */
    public int loadProgress;

    // === FLAGS ===
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public boolean levelReady;
    public boolean shopOpened;
    public boolean alive;
    /**
     * While true, run() skips all per-state drawing and updating but still handles the request
     * flags.
     */
    public boolean loading;
    /**
     * Request flags such as this one are consumed and cleared by run() after the frame is drawn,
     * not where they are set.
     */
    public boolean restartRequested;
    public boolean loadingLevel;
    public boolean exitRequested;
    public boolean escPending;
    public boolean levelComplete = false;
    public boolean gameOver = false;
    public boolean hasShadow;

    public Font smallFont = null;

    public boolean nextLevelRequested;

    // === TEXT/MSG ===
    public int levelNumber;

    // Key tracking for the playing state
    public KeyState keyState;

    // Held-key flags shared by all input handlers
    class KeyState {
        public boolean up, down, left, right, fire;
        public boolean key7, key9, key1;
        public boolean extra;

        public void clearAll() {
            // Called after every non-play key press so movement flags from play do not survive
            // into menus and other screens.
            up = down = left = right = fire = key7 = key9 = key1 = extra = false;
        }

        public boolean isAnyKeyHeld() {
            return up || down || left || right || fire || key7 || key9 || key1 || extra;
        }
    }

    // === CONSTRUCTOR ===
    public GameScreen(boolean withShadow) throws IOException {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of only to
        // polled key states.
        super(false);
        levelNumber = 0;
        nextLevelRequested = false;
        keyState = new KeyState();
        keyState.clearAll();
        visibleObjects = 0;
        activeUnits = 0;
        escPending = false;
        instance = this;
        frameDelay = 20;
        levelReady = false;
        shopOpened = false;
        loading = false;
        restartRequested = false;
        collisionTimer = 0;
        pendingAction = -1;
        exitRequested = false;
        soundEnabled = true;
        vibrationEnabled = true;
        hasShadow = withShadow;
        titleTimer = 0;

        try {
            font = Image.createImage("/font.png");
            redFont = Image.createImage("/redfont.png");
            miniFont = Image.createImage("/texts/minifont.png");
            blackMiniFont = ImageUtils.tintImage(miniFont, 0, 0xFF000000);
            lifeIcon = Image.createImage("/unit/live.png");

            if (hasShadow) {
                Image shadowImg = Image.createImage("/unit/p_b.png");
                // Uses the same 22x27 frame size as the player sprite so updatePlaying can copy
                // the player's frame index straight across.
                shadow = new Sprite(shadowImg, 22, 27);
            }
        } catch (IOException e) {
            // Non-fatal: font loading failure
        }

        // The menu takes both glyph sheets, so it must be built after they load.
        menu = new MenuScreen(font, redFont, this);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        blinkCounter = 0;
        elapsedTime = 0;

        splash = new SplashScreen();
    }

    // === LAYER SETUP ===
    public void addLayers() {
        layers.insert(explosion, 0);
        layers.insert(player, 1);
        int overlayIndex = 2;
        if (hasShadow) {
            layers.insert(shadow, 2);
            overlayIndex = 3;
        }
        // idx counts only non-null overlays, so they get consecutive indices; overlays in slots 0
        // and 2 with a shadow land at indices 3 and 4.
        int idx = 0;
        for (int i = 0; i < 5; i++) {
            if (level.overlayLayers[i] != null) {
                layers.insert(level.overlayLayers[i], overlayIndex + idx);
                idx++;
            }
        }
        layers.append(level.terrain);
    }

    // === GAME LOOP ===
    public void startGameLoop() {
        // alive is set before the thread starts so its loop condition is already true;
        // stopGameLoop ends the loop after the current frame.
        alive = true;
        new Thread(this).start();
    }

    public void stopGameLoop() {
        alive = false;
    }

    public void clearScreen() {
        // Fills only the current clip, which drawText and drawStyledText leave reset to the whole
        // screen, then flushes so the black frame shows before slow work such as level loading.
        Graphics g = getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        flushGraphics();
    }

    /**
     * Each frame draws the current state, then handles request flags in a fixed order, then
     * updates timers and sleeps off what is left of frameDelay.
     */
    public void run() {
        long frameStart;

        while (alive) {
            Graphics g = getGraphics();
            frameStart = System.currentTimeMillis();
            frameDelay = 20;

            if (!loading) {
                switch (state) {
                    case STATE_PLAYING:
                        updatePlaying();
                        drawPlaying(g);
                        break;
                    case STATE_MENU:
                        if (!menu.formShown) {
                            drawMenu(g);
                        }
                        break;
                    case STATE_RESULTS:
                        drawResults(g);
                        break;
                    case STATE_SHOP:
                        if (shop != null) {
                            shop.paint(g);
                        }
                        break;
                    case STATE_LEVEL_SELECT:
                        ShopPageView page = levelSelect;
                        if (page != null) {
                            page.paint(g);
                        }
                        break;
                    case STATE_SPLASH:
                        // paint returning false ends the splash; the reference is dropped so the
                        // next frames go to the menu.
                        if (splash != null && !splash.paint(g)) {
                            state = STATE_MENU;
                            splash = null;
                        }
                        break;
                    case STATE_FACT:
                        // A finished fact screen sets levelComplete, which the same iteration
                        // handles further down by loading the next level.
                        if (factScreen != null && factScreen.drawFactScreen(g)) {
                            factScreen = null;
                            levelComplete = true;
                            if (soundPlayer != null) {
                                soundPlayer.requestTrack(3);
                            }
                        }
                        break;
                }
            }

            if (restartRequested) {
                clearScreen();
                openLevelSelect();
                restartRequested = false;
            }

            // Reads levelSelect before nulling it, so the flag must only be set while the
            // level-select view exists; page index 2 loads level 3.
            if (nextLevelRequested) {
                clearScreen();
                int nextLevel = levelSelect.pageIndex + 1;
                levelSelect = null;
                loadLevel(nextLevel, false);
                nextLevelRequested = false;
            }

            // Leaves the shop and resumes play; dropping shop and calling System.gc frees the shop
            // screen.
            if (exitRequested) {
                fly256.instance.ViewGameButton();
                state = STATE_PLAYING;
                exitRequested = false;
                shop = null;
                System.gc();
            }

            // Loads the next level with the player kept, so score, coins and lives carry over.
            if (levelComplete) {
                levelComplete = false;
                clearScreen();
                loadLevel(levelNumber + 1, true);
            }

            try {
                long elapsed = System.currentTimeMillis() - frameStart;
                // Adds the nominal frame length rather than the measured time, so the 250 ms key
                // delays count frames of 20 ms.
                elapsedTime += frameDelay;

                // Ammo slots 6 and 7 act as millisecond timers while playing: 30 left drops to 10,
                // then would go to -10 and is clamped to 0.
                if (state == STATE_PLAYING) {
                    if (player.arsenal.ammo[6] > 0) {
                        player.arsenal.ammo[6] -= frameDelay;
                        if (player.arsenal.ammo[6] < 0) {
                            player.arsenal.ammo[6] = 0;
                        }
                    }
                    if (player.arsenal.ammo[7] > 0) {
                        player.arsenal.ammo[7] -= frameDelay;
                        if (player.arsenal.ammo[7] < 0) {
                            player.arsenal.ammo[7] = 0;
                        }
                    }
                }

                // Sleeps only for the unused part of the frame; a frame that overran just yields
                // so the loop does not fall further behind.
                if (elapsed < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    // === UPDATE (STATE_PLAYING) ===
    private void updatePlaying() {
        if (player.hidden) {
            if (hasShadow && shadow.isVisible()) {
                shadow.setVisible(false);
            }
            // advanceFrame returning true marks the end of the explosion; the player comes back
            // refuelled and repaired with one life fewer and a blink period.
            if (explosion.advanceFrame()) {
                player.hidden = false;
                player.refuel();
                player.armor.repair();
                player.lives--;
                player.startBlink();

                // Lives below zero means game over; countStep is set so the results screen counts
                // the score up in about 100 frames.
                if (player.lives < 0) {
                    countStep = (player.score - displayedScore) / 100;
                    if (countStep <= 0) {
                        countStep = 1;
                    }
                    state = STATE_RESULTS;
                    levelReady = false;
                    fly256.instance.ClearAllButton();
                    return;
                }
            }
        } else {
            movePlayer();

            // A true result from updateScroll means the end of the level was reached, so the
            // results screen opens while the player is still alive; 22 / 2 is half the sprite
            // width.
            if (level.updateScroll(player.getX(), player.getY(), player.moveTicks, 22 / 2)) {
                state = STATE_RESULTS;
                countStep = (player.score - displayedScore) / 100;
                if (countStep <= 0) {
                    countStep = 1;
                }
                return;
            }

            // Moves the player up by the level's vertical step so it keeps its place on screen as
            // the level scrolls.
            player.move(0, -level.verticalStep);

            // burnFuel returning false means the tank ran dry, which destroys the ship like a
            // crash.
            if (!player.burnFuel()) {
                explodeAt(player.getX(), player.getY());
            }

            checkCollisions();

            if (hasShadow) {
                if (!shadow.isVisible()) {
                    shadow.setVisible(true);
                }
                if (shadow.getFrame() != player.getFrame()) {
                    shadow.setFrame(player.getFrame());
                }

                // movePlayer sets decayDelay to 50 each frame and to 5 on a fast climb, so the
                // shadow sits 3 pixels down-left normally and 5 pixels during a fast climb.
                if (player.decayDelay == 5) {
                    shadow.setPosition(player.getX() - 5, player.getY() + 5);
                } else if (player.decayDelay == 10) {
                    shadow.setPosition(player.getX() - 4, player.getY() + 4);
                } else {
                    shadow.setPosition(player.getX() - 3, player.getY() + 3);
                }
            }
        }

        player.updateWeapon(level, layers);
        level.updateObjects(layers);
        level.updateEnemies(layers, player);
        level.animateEnemies(player, layers);
        level.updateEffects(layers);

        if (level.tanker != null) {
            level.updateTanker();
        }
        if (level.bomber != null) {
            level.updateBomber();
        }
        // Off-screen objects are only pruned on frames where the player's animFrame is 1.
        if (player.animFrame == 1) {
            level.removeOffscreen(player);
        }
    }

    // === RENDER MENU (STATE_MENU) ===
    private void drawMenu(Graphics g) {
        // Resets the clip because the previous state's drawing may have left a smaller one.
        g.setClip(0, 0, getWidth(), getHeight());
        menu.paint(g);
        flushGraphics();
    }

    // === RENDER RESULTS (STATE_RESULTS) ===
    private void drawResults(Graphics g) {
        layers.paint(g, -level.scrollX, level.scrollY);

        // Death prompt
        if (player.lives < 0) {
            // Centers a string of 8-pixel glyphs: a 10-character message on a 176-pixel screen
            // starts at x = (176 - 80) / 2 = 48.
            int msgX = (getWidth() - 8 * GameTables.getMessage(7).length()) / 2;
            int msgY = getHeight() / 2 - 8 * 2 + 2;
            drawText(g, msgX, msgY, GameTables.getMessage(7), MenuScreen.selectedImage);
        }

        // Level message
        if (player.lives >= 0 && levelNumber < 17) {
            // The + 1 reserves one glyph of width for the level number appended to the message.
            int msgX = (getWidth() - 8 * (GameTables.getMessage(8).length() + 1)) / 2;
            int msgY = getHeight() / 2 - 8 * 3;
            drawText(g, msgX, msgY, GameTables.getMessage(8) + levelNumber, MenuScreen.selectedImage);

            msgX = (getWidth() - 8 * GameTables.getMessage(9).length()) / 2;
            msgY = getHeight() / 2 - 8 * 2 + 2;
            drawText(g, msgX, msgY, GameTables.getMessage(9), MenuScreen.selectedImage);
        }

        // Victory message
        if (player.lives >= 0 && levelNumber == 17) {
            int msgX = (getWidth() - 8 * GameTables.getMessage(10).length()) / 2;
            int msgY = getHeight() / 2 - 8 * 3;
            drawText(g, msgX, msgY, GameTables.getMessage(10), MenuScreen.selectedImage);

            msgX = (getWidth() - 8 * GameTables.getMessage(11).length()) / 2;
            msgY = getHeight() / 2 - 8 * 2 + 2;
            drawText(g, msgX, msgY, GameTables.getMessage(11), MenuScreen.selectedImage);
        }

        // Score counter
        if (displayedScore < player.score) {
            displayedScore += countStep;
        } else {
            displayedScore = player.score;
        }

        String scoreText = GameTables.getMessage(12) + displayedScore;
        int scoreX = (getWidth() - 8 * scoreText.length()) / 2;
        int scoreY = getHeight() / 2 - 8 + 4;
        drawText(g, scoreX, scoreY, scoreText, MenuScreen.normalImage);

        // Play result sound on first frame
        if (messageTimer == 70 && soundPlayer != null) {
            if (player.lives < 0) {
                soundPlayer.requestTrack(8);
            } else {
                soundPlayer.requestTrack(9);
            }
        }
        if (messageTimer > 0) {
            messageTimer--;
        }

        // Blinking prompt; any key continues
        if (displayedScore == player.score && messageTimer <= 0) {
            // Drawn while the counter is 20 to 40 and hidden from 1 to 19, so the prompt blinks
            // with a period of about 40 frames.
            if (blinkCounter >= 20) {
                // Centers on 5-pixel mini glyphs, so half the text width is len * 5 / 2.
                drawTextPlain(g, getWidth() / 2 - GameTables.getMessage(13).length() * 5 / 2, getHeight() - 10,
                        GameTables.getMessage(13), miniFont);
                if (blinkCounter >= 40) {
                    blinkCounter = 0;
                }
            }
            blinkCounter++;

            if (isAnyKeyHeld()) {
                // Death and the final victory both end the run: music stops, the menu returns with
                // item 1 selected, and the score is checked against the loaded high-score table.
                if (player.lives < 0 || levelNumber == 17) {
                    // Death or victory -> go to menu
                    if (soundPlayer != null) {
                        soundPlayer.requestStop();
                    }
                    state = STATE_MENU;
                    levelReady = false;
                    highScores = new HighScores();
                    highScores.load();
                    fly256.instance.ViewMenuButton();
                    menu.selectedIndex = 1;

                    // highScores is loaded just above, which madeHighScore needs. loading stays
                    // true here, so run() draws nothing until something else clears it.
                    if (madeHighScore()) {
                        loading = true;
                        fly256.instance.ViewFName();
                    } else {
                        highScores = null;
                    }
                    return;
                }
                // A cleared level shows its fact screen if the fact has text, and otherwise loads
                // the next level at once with the player kept.
                if (player.lives >= 0 && levelNumber < 17) {
                    // Level complete -> fact screen or next level
                    clearScreen();
                    factScreen = new FactScreen();
                    factScreen.loadFact(levelNumber);
                    nextLevel = levelNumber + 1;
                    fly256.instance.SaveOptions();

                    if (factScreen.factText.length() > 0) {
                        state = STATE_FACT;
                    } else {
                        factScreen = null;
                        loadLevel(levelNumber + 1, true);
                    }
                    return;
                }
            }

            // Both exits flush so the frame drawn so far is shown.
            flushGraphics();
            return;
        }

        flushGraphics();
    }

    /**
     * Needs highScores to be loaded first; drawResults does this just before calling it.
     */
    public boolean madeHighScore() {
        return highScores.isHighScore(player.score);
    }

    // === EXPLOSION ===
    public void explodeAt(int x, int y) {
        player.hidden = true;
        explosion.setPosition(x, y);
        player.arsenal.aiming = false;

        if (vibrationEnabled) {
            fly256.instance.Vibrate(750);
        }
        if (soundPlayer != null) {
            soundPlayer.requestTrack(4);
        }
    }

    // === GAME ACTIONS (INPUT) ===
    public void keyPressed(int keyCode) {
        // Soft keys open the menu while playing
        if (state == STATE_PLAYING
                && (keyCode == fly256.instance.softKeyRight || keyCode == fly256.instance.softKeyLeft)) {
            state = STATE_MENU;
            fly256.instance.ViewMenuButton();
            return;
        }

        // STATE_MENU: menu input
        if (state == STATE_MENU) {
            handleMenuKey(keyCode);
            keyState.clearAll();
            return;
        }

        // STATE_SHOP: shop input
        if (state == STATE_SHOP) {
            handleShopKey(keyCode);
            keyState.clearAll();
            return;
        }

        // STATE_LEVEL_SELECT: level select input
        if (state == STATE_LEVEL_SELECT) {
            handleLevelSelectKey(keyCode);
            keyState.clearAll();
            return;
        }

        // STATE_FACT: fact screen input
        if (state == STATE_FACT) {
            handleFactKey(keyCode);
            keyState.clearAll();
            return;
        }

        // Any other state: gameplay input
        if (splash != null) {
            // Any key while the splash still exists jumps its elapsed counter to 150.
            splash.elapsed = 150;
        }

        // Direction and fire come from the device's game-action mapping, while keys 7, 9 and 1 are
        // matched by raw key code.
        int action = getGameAction(keyCode);
        if (action == UP) {
            keyState.up = true;
        }
        if (action == DOWN) {
            keyState.down = true;
        }
        if (action == LEFT) {
            keyState.left = true;
        }
        if (action == RIGHT) {
            keyState.right = true;
        }
        if (action == FIRE) {
            keyState.fire = true;
        }
        if (keyCode == KEY_NUM7) {
            keyState.key7 = true;
        }
        if (keyCode == KEY_NUM9) {
            keyState.key9 = true;
        }
        if (keyCode == KEY_NUM1) {
            keyState.key1 = true;
        }
    }

    /**
     * Clears flags whatever the state, so a key released after a screen change cannot stay marked
     * as held.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM7) {
            keyState.key7 = false;
        }
        if (keyCode == KEY_NUM9) {
            keyState.key9 = false;
        }
        if (keyCode == KEY_NUM1) {
            keyState.key1 = false;
        }

        int action = getGameAction(keyCode);
        if (action == UP) {
            keyState.up = false;
        }
        if (action == DOWN) {
            keyState.down = false;
        }
        if (action == LEFT) {
            keyState.left = false;
        }
        if (action == RIGHT) {
            keyState.right = false;
        }
        if (action == FIRE) {
            keyState.fire = false;
        }
    }

    // === PLAYER MOVEMENT ===
    private void movePlayer() {
        if (player.getFrame() != 0) {
            player.setFrame(0);
        }

        int screenX = level.toScreenX(player.getX());
        int screenY = level.toScreenY(player.getY());

        // Reset every frame so the shadow returns to its normal offset unless a fast climb below
        // sets 5.
        player.decayDelay = 50;

        // With no key held the ship drifts down while in the top quarter of the screen (52 pixels
        // on a 208-pixel screen), and the movement counter resets.
        if (!keyState.isAnyKeyHeld()) {
            player.moveTicks = 0;
            if (screenY < fly256.instance.screenHeight / 4) {
                player.moveDown();
            }
            shopOpened = false;
            return;
        }

        int spriteWidth = 22;

        // Left stops at screen x 0 and takes a double step inside the left third, 58 pixels on a
        // 176-pixel screen.
        if (keyState.left) {
            if (screenX > 0) {
                player.moveLeft();
                if (player.getX() - level.scrollX - spriteWidth < fly256.instance.screenWidth / 3) {
                    player.moveLeft();
                }
            }
            player.moveTicks++;
        }

        // Right takes a double step once past two thirds of the screen width.
        if (keyState.right) {
            player.moveRight();
            if (player.getX() - level.scrollX > fly256.instance.screenWidth - fly256.instance.screenWidth / 3) {
                player.moveRight();
            }
            player.moveTicks++;
        }

        // Up stops at the top and takes a double step while the ship is between a quarter and a
        // third of the screen height, which also selects the 5-pixel shadow offset.
        if (keyState.up) {
            if (screenY > 0) {
                player.moveUp();
                if (screenY < fly256.instance.screenHeight / 3 && screenY > fly256.instance.screenHeight / 4) {
                    player.moveUp();
                    player.decayDelay = 5;
                }
            }
            player.moveTicks++;
        }

        if (keyState.down) {
            // Keeps the 27-pixel sprite at least 2 pixels above the bottom edge.
            if (screenY < getHeight() - 27 - 2) {
                player.moveDown();
            }
            player.moveTicks++;
        }

        if (keyState.fire) {
            player.fire(layers, level, true);
        }
        if (keyState.key7) {
            player.fire(layers, level, false);
        }
        // At 20 ms per frame the 250 ms delay means one weapon change per 13 frames while key 9 is
        // held.
        if (keyState.key9 && elapsedTime >= 250) {
            player.arsenal.selectNextWeapon();
            elapsedTime = 0;
        }

        // The delay timer resets even when extras flag 2 is off and the radar cannot toggle, and
        // the early return ends the frame's input handling.
        if (keyState.key1) {
            if (elapsedTime >= 250) {
                if (player.extras.flags[2]) {
                    player.extras.radarShown = !player.extras.radarShown;
                }
                elapsedTime = 0;
                return;
            }
        }
    }

    // === KEY HANDLERS ===
    private void handleMenuKey(int keyCode) {
        if (keyCode == fly256.instance.softKeyRight) {
            if (soundPlayer != null) {
                soundPlayer.requestTrack(3);
            }
            fly256.instance.MenuAction();
            return;
        }

        int action = getGameAction(keyCode);
        if (action == UP) {
            menu.selectPrevious();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == DOWN) {
            menu.selectNext();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == FIRE) {
            if (soundPlayer != null) {
                soundPlayer.requestTrack(3);
            }
            fly256.instance.MenuAction();
        }
    }

    /**
     * The first right soft key or fire press sets slideOffset from 0 to 1; later presses do
     * nothing until it is 0 again, while up and down keep scrolling.
     */
    private void handleFactKey(int keyCode) {
        // the next level may be loading
        if (factScreen == null) {
            return;
        }

        if (keyCode == fly256.instance.softKeyRight) {
            if (factScreen.slideOffset == 0) {
                factScreen.slideOffset = 1;
                if (soundPlayer != null) {
                    soundPlayer.requestTrack(6);
                }
            }
            return;
        }

        int action = getGameAction(keyCode);
        if (action == UP) {
            factScreen.scrollUp();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == DOWN) {
            factScreen.scrollDown();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == FIRE && factScreen.slideOffset == 0) {
            factScreen.slideOffset = 1;
            if (soundPlayer != null) {
                soundPlayer.requestTrack(6);
            }
        }
    }

    /**
     * The right soft key and fire both ask the view to exit; the left soft key abandons level
     * select and returns to the menu with item 1 selected.
     */
    private void handleLevelSelectKey(int keyCode) {
        // the chosen level may be loading
        if (levelSelect == null) {
            return;
        }

        if (keyCode == fly256.instance.softKeyRight) {
            if (soundPlayer != null) {
                soundPlayer.requestTrack(3);
            }
            levelSelect.requestExit();
            return;
        }

        if (keyCode == fly256.instance.softKeyLeft) {
            if (soundPlayer != null) {
                soundPlayer.requestTrack(3);
            }
            state = STATE_MENU;
            levelSelect = null;
            menu.selectedIndex = 1;
            return;
        }

        int action = getGameAction(keyCode);
        if (action == LEFT) {
            levelSelect.previousPage();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == RIGHT) {
            levelSelect.nextPage();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == FIRE) {
            if (soundPlayer != null) {
                soundPlayer.requestTrack(3);
            }
            levelSelect.requestExit();
        }
    }

    /**
     * Returns early while no shop exists, since run() drops it when the shop closes.
     */
    private void handleShopKey(int keyCode) {
        if (shop == null) {
            return;
        }

        int action = getGameAction(keyCode);
        if (action == UP) {
            shop.selectPrevious();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == DOWN) {
            shop.selectNext();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == LEFT) {
            shop.selectLeft();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == RIGHT) {
            shop.selectRight();
            if (soundPlayer != null) {
                soundPlayer.requestTrack(2);
            }
        }
        if (action == FIRE) {
            shop.confirm();
        }
    }

    private boolean isAnyKeyHeld() {
        return keyState.isAnyKeyHeld();
    }

    // === RENDER PLAYING (STATE_PLAYING) ===
    private void drawPlaying(Graphics g) {
        explosion.setVisible(player.hidden);
        player.setVisible(!player.hidden);

        // During a blink the ship and shadow show only on odd timer values, so they flash every
        // other frame.
        if (player.blinkTimer > 0 && !player.hidden) {
            player.setVisible(player.blinkTimer % 2 == 1);
            if (hasShadow) {
                shadow.setVisible(player.blinkTimer % 2 == 1);
            }
        }

        layers.paint(g, -level.scrollX, level.scrollY);

        // Overlays that are not layers, such as targeting, bullets, aim line, target lock and
        // radar, are drawn after the layer paint so they appear above it.
        player.paintTargeting(g, level.toScreenX(player.getX()), level.toScreenY(player.getY()));
        level.paintBullets(g);

        if (player.arsenal.aiming) {
            player.arsenal.drawAimLine(g);
        }
        if (player.extras.flags[1]) {
            player.extras.drawTargetLock(g);
        }
        if (player.extras.flags[2]) {
            player.extras.drawRadar(g, level);
        }

        drawHud(g);

        // The level-number banner appears once the scroll offset reaches rows * 36 minus the
        // screen height minus 64; 100 rows on a 208-pixel screen gives 3328.
        int scrollOffset = -level.scrollY;
        int levelEnd = level.rows * 36 - fly256.instance.screenHeight - 64;

        if (scrollOffset >= levelEnd) {
            int msgX = (getWidth() - 8 * 7) / 2;
            int msgY = getHeight() / 2;
            String levelText = "LEVEL " + levelNumber;
            drawText(g, msgX, msgY, levelText, MenuScreen.selectedImage);
        }

        flushGraphics();
    }

    // === TEXT RENDERING ===
    public void drawText(Graphics g, int startX, int y, String text, Image fontImg) {
        int len = text.length();
        int currentX = startX;

        for (int i = 0; i < len; i++) {
            char charCode = (char) (text.charAt(i) - 32);
            int col = charCode & 7;
            int row = charCode >>> 3;

            g.setClip(currentX, y, 8, 8);
            g.drawImage(fontImg, currentX - col * 8, y - row * 8, 20);
            currentX += 8;
        }

        // Resets the clip so later drawing is not confined to the last glyph cell.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    // === HUD ===
    public void drawHud(Graphics g) {
        String fuelText = "F" + player.fuel;

        if (player.fuel > 10) {
            drawText(g, 1, 3, fuelText, font);
        } else {
            drawText(g, 1, 3, fuelText, redFont);
        }

        for (int i = 0; i < player.lives; i++) {
            g.drawImage(lifeIcon, getWidth() - 12 - (7 + 4) * i, getHeight() - 12, 20);
        }

        String coinsText = "" + player.coins;
        while (coinsText.length() < 4) {
            coinsText = "0" + coinsText;
        }

        String goldText = "$" + coinsText;
        drawText(g, getWidth() / 2 - goldText.length() * 5, 3, goldText, font);

        player.arsenal.paintHud(this, g);
        player.paintIndicators(g, 4, 13);
    }

    // === LEVEL LOADING ===
    public void loadLevel(int levelNum, boolean preservePlayer) {
        // The next results screen finds 70 here and plays its sound on its first frame.
        messageTimer = 70;
        levelNumber = levelNum;
        setFullScreenMode(true);

        System.out.println("Total Memory " + Runtime.getRuntime().totalMemory());
        System.out.println("Start Loading " + Runtime.getRuntime().freeMemory());

        // References are cleared before System.gc so the old level's images can be reclaimed
        // before the new level is allocated.
        if (level != null) {
            level = null;
            layers = null;
            if (!preservePlayer) {
                player = null;
            }
            explosion = null;
        }

        System.gc();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        System.out.println("Start Loading 2 " + Runtime.getRuntime().freeMemory());
        long preLoadMem = Runtime.getRuntime().freeMemory();

        loadingLevel = true;
        loading = true;
        // The screen size is read after full-screen mode is on, so it reflects the full display.
        fly256.instance.screenWidth = getWidth();
        fly256.instance.screenHeight = getHeight();
        loadProgress = 0;
        loader = new LoadingThread(getGraphics(), this);
        loader.start();

        layers = new LayerManager();
        level = new Level(getWidth(), getHeight());
        loadProgress = 5;

        if (!preservePlayer) {
            try {
                Image playerImg = Image.createImage("/unit/player.png");
                player = new PlayerShip(playerImg, 22, 27, this);
            } catch (IOException e) {
                return;
            }
        }

        try {
            boomImage = Image.createImage("/unit/boom.png");
            explosion = new ExplosionSprite(boomImage, 40, 40);
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadProgress = 10;

        // On failure the loader is told it is done, dropped, and the menu is restored with loading
        // cleared.
        if (!level.loadLevel(levelNum, this)) {
            loader.progress = 100;
            loader = null;
            state = STATE_MENU;
            fly256.instance.ViewMenuButton();
            loading = false;
            return;
        }

        addLayers();
        loadProgress = 95;

        player.setTransform(Sprite.TRANS_NONE);
        // Places the ship's left edge at mid-screen and its top at height - scrollY - 32; with
        // scrollY 0 the 27-pixel sprite sits 5 pixels above the bottom.
        player.setPosition(getWidth() / 2, -(level.scrollY - getHeight() + 27 + 5));
        levelReady = true;

        if (!preservePlayer) {
            player.reset();
        }
        player.startBlink();
        loading = false;
        player.refuel();
        loadProgress = 100;
        loader = null;
        System.gc();
        fly256.instance.ViewGameButton();

        // Score and coins are zeroed only for a new player; a kept player keeps both across
        // levels.
        if (!preservePlayer) {
            player.score = 0;
            player.coins = 0;
        }

        state = STATE_PLAYING;

        System.out.println("End Loading " + Runtime.getRuntime().freeMemory());
        long memUsed = preLoadMem - Runtime.getRuntime().freeMemory();
        System.out.println("Use mem " + memUsed);

        // Syncing here makes the next results count start from the score the level began with.
        displayedScore = player.score;
    }

    // === COLLISION DETECTION ===
    private void checkCollisions() {
        if (player.blinkTimer == 0) {
            // Checks one overlay layer every other frame
            if (collisionTimer >= 1) {
                if (level.collisionLayer < 5) {
                    if (level.overlayLayers[level.collisionLayer] != null && level.collisionLayer != 1
                            && player.collidesWith(level.overlayLayers[level.collisionLayer], true)) {
                        explodeAt(player.getX(), player.getY());
                    }
                    level.collisionLayer++;
                    if (level.collisionLayer >= 5) {
                        level.collisionLayer = 0;
                    }
                } else {
                    level.collisionLayer = 0;
                }
                collisionTimer = 0;
            } else {
                collisionTimer++;
            }

            // A hit only destroys the ship once its armor reports destroyed.
            if (level.checkPlayerHit(player) && player.armor.isDestroyed()) {
                explodeAt(player.getX(), player.getY());
            }
        }

        // Object hit codes: 0 adds fuel, 1 opens the shop unless armor is destroyed, and 255
        // zeroes armor and explodes; any other code does nothing.
        switch (level.objectHitType(player)) {
            case 0:
                player.addFuel();
                break;
            case 1:
                if (player.armor.isDestroyed()) {
                    return;
                }
                shop = new ShopScreen(MenuScreen.normalImage, MenuScreen.selectedImage);
                state = STATE_SHOP;
                fly256.instance.ViewShopButton();
                shopOpened = true;
                break;
            case 255:
                player.armor.zero();
                explodeAt(player.getX(), player.getY());
                break;
            default:
                break;
        }
    }

    // === PLAIN TEXT RENDERING ===
    public void drawTextPlain(Graphics g, int startX, int y, String text, Image fontImg) {
        drawStyledText(g, startX, y, text, fontImg, 0x446380);
    }

    /**
     * Uses a 5-pixel grid. Uppercase comes from row 0, lowercase from the row 5 pixels down with
     * an 8-pixel-tall clip, digits from miniFont 15 pixels down, and '$', '+' and '-' from columns
     * 10 to 12 of that row. '.', ',', '(' and ')' are drawn as lines, and any other character only
     * advances 5 pixels. 'C' is column 2, so the sheet is drawn 10 pixels left of the cursor.
     */
    public void drawStyledText(Graphics g, int startX, int y, String text, Image fontImg, int color) {
        // With no sheet nothing is drawn and the clip is left untouched.
        if (fontImg == null) {
            return;
        }

        int currentX = startX;
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (ch >= 'A' && ch <= 'Z') {
                int col = ch - 'A';
                g.setClip(currentX, y, 5, 5);
                g.drawImage(fontImg, currentX - col * 5, y, 20);
                currentX += 5;
            } else if (ch >= 'a' && ch <= 'z') {
                int col = ch - 'a';
                g.setClip(currentX, y, 5, 8);
                g.drawImage(fontImg, currentX - col * 5, y - 5, 20);
                currentX += 5;
            } else if (ch >= '0' && ch <= '9') {
                int col = ch - '0';
                g.setClip(currentX, y, 5, 5);
                g.drawImage(miniFont, currentX - col * 5, y - 15, 20);
                currentX += 5;
            } else {
                if (ch == '$') {
                    g.setClip(currentX, y, 5, 5);
                    g.drawImage(fontImg, currentX - 50, y - 15, 20);
                }
                if (ch == '+') {
                    g.setClip(currentX, y, 5, 5);
                    g.drawImage(fontImg, currentX - 55, y - 15, 20);
                }
                if (ch == '-') {
                    g.setClip(currentX, y, 5, 5);
                    g.drawImage(fontImg, currentX - 60, y - 15, 20);
                }
                if (ch == '.') {
                    g.setClip(currentX, y, 10, 10);
                    g.setColor(color);
                    g.drawLine(currentX + 1, y + 4, currentX + 1, y + 4);
                }
                if (ch == ',') {
                    g.setClip(currentX, y, 10, 10);
                    g.setColor(color);
                    g.drawLine(currentX + 1, y + 4, currentX + 0, y + 5);
                }
                if (ch == '(') {
                    g.setClip(currentX, y, 10, 10);
                    g.setColor(color);
                    g.drawLine(currentX + 2, y + 0, currentX + 1, y + 1);
                    g.drawLine(currentX + 1, y + 2, currentX + 1, y + 3);
                    g.drawLine(currentX + 1, y + 4, currentX + 2, y + 5);
                }
                if (ch == ')') {
                    g.setClip(currentX, y, 10, 10);
                    g.setColor(color);
                    g.drawLine(currentX + 2, y + 0, currentX + 3, y + 1);
                    g.drawLine(currentX + 3, y + 2, currentX + 3, y + 3);
                    g.drawLine(currentX + 3, y + 4, currentX + 2, y + 5);
                }
                currentX += 5;
            }
        }

        g.setClip(0, 0, getWidth(), getHeight());
    }

    // === LEVEL SELECT ===
    public void openLevelSelect() {
        levelSelect = new ShopPageView();
        state = STATE_LEVEL_SELECT;
    }

    // === TEXT RESOURCES ===
    public String readText(String name) {
        String path = "/texts/" + name + ".txt";
        InputStream is = getClass().getResourceAsStream(path);

        if (is == null) {
            return "";
        }

        String result = "";
        try {
            result = GameTables.readText(is);
            is.close();
        } catch (IOException e) {
            return "";
        }
        return result;
    }
}
