/*
 * Keeps the player's weapon stock: a Vector of Projectile objects (kind 0 are bombs), an ammo
 * count per kind 0 to 7, and the currently selected kind. loadWeapon fills the stock and selects a
 * kind, selectNextWeapon cycles the selection, and fire or fireBomb takes an idle projectile from
 * the stock and launches it. updateProjectiles then moves each projectile in flight and runs
 * checkCollisions against the level's enemies. A projectile counts as in flight while its sprite
 * is non-null, and clearProjectiles removes those sprites from the LayerManager before emptying
 * the stock. Kinds 5, 6 and 7 take special paths in fire, drawAimLine and paintHud.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public
class Arsenal
{	
    /**
     * Holds every loaded Projectile, bombs included. A projectile with a non-null sprite is in
     * flight; one with a null sprite is idle and can be launched.
     */
    public
    Vector projectiles = null;
    public
    int weaponType = -1;
    /**
     * Indexed by projectile kind, so the kind passed to any method here must be 0 to 7.
     */
    public
    int [] ammo = null;
    public
	int spareCount = 0;
    
	/**
	 * A 16x16 frame strip whose frame index is the selected kind. It is only set to kinds below 6.
	 */
	public
    Sprite icon = null;
    /**
     * Toggled by fire for kind 5; drawAimLine draws nothing while this is false.
     */
    public
	boolean aiming = false;
    public
    int frameTick = 0;

    /**
     * The ammo array is sized 8 to match the kinds 0 to 7 that maxAmmo handles.
     */
    public 
    Arsenal()
    {
        ammo = new int[8];
        projectiles = new Vector();
        weaponType = -1;
		spareCount = 0;
        for ( int i = 0 ; i < 8 ; i++ )
            ammo[i] = 0;
        
        try
		{
            // An IOException here is ignored, and icon then stays null.
            icon = new Sprite( Image.createImage( "/unit/ammolist.png" ), 16, 16 );
        }
        catch ( IOException e ) {}
    }
    
    
    /**
     * Appends count new projectiles of one kind. Loading any kind except 0 also makes it the
     * selected weapon.
     */
    public
    void loadWeapon( int kind, int count )
    {
		Projectile proj = null;
        for ( int i = 0 ; i < count ; i++ )
        {
			proj = new Projectile( kind );
			projectiles.addElement( proj );
        }
        // bombs never become the selected weapon
        if ( kind != 0 )
        {
            weaponType = kind;
            // Kinds 6 and 7 get no icon frame here; paintHud draws a text label for them instead.
            if ( weaponType < 6 )
				icon.setFrame( weaponType );
        }
    }
    
    
    /**
     * There is no bounds or cap check, so the count can go above maxAmmo.
     */
    public
    void addAmmo( int kind, int count )
    {
        ammo[kind] += count;
    }
    
    
    /**
     * With set, ammo is reset to the maximum; without it, a full load is added. For example, kind
     * 4 with 2 left becomes 3 or 5. For kinds 6 and 7 the maximum is 0, so set makes them ready
     * and adding changes nothing.
     */
    public
    void refillAmmo( int kind, boolean set )
    {
		int max = maxAmmo( kind );
            
        if ( set )
            ammo[kind] = max;
        else
            ammo[kind] += max;
			
    }
    
    
    /**
     * Any kind outside 0 to 7 falls to default and gets 0.
     */
    public
    int maxAmmo( int kind )
    {
        int ammo = 0;
        switch ( kind )
        {
        case 0:
            ammo = 99;
            break;
        case 1:
			ammo = 5;
			break;
        case 2:
			ammo = 1;
			break;
		case 3:
			ammo = 5;
			break;
		case 4:
			ammo = 3;
			break;
		case 5:
			ammo = 10;
			break;
		case 6:
			ammo = 0;
			break;
		case 7:
			ammo = 0;
			break;
        default :
        }
        return ammo;
    }
    
    
    /**
     * Empties the stock at once: the selection is reset and every ammo count is zeroed.
     */
    public
    void clearProjectiles( LayerManager man )
    {
		Projectile p = null;
        for ( int i = 0 ; i < projectiles.size() ; i++ )
        {
			p = (Projectile)projectiles.elementAt(i);
			if ( p.sprite != null )
            {
                // The sprite is detached from the layer manager first, so that a dropped
                // projectile is not left painted.
                man.remove( p.sprite );
                p.sprite = null;
            }
        }
        if ( projectiles.size() > 0 )
			projectiles.removeAllElements();
        weaponType = -1;
        for ( int i = 0 ; i < 8 ; i++ )
            ammo[i] = 0;
    }
    
    /**
     * Moves the selection to the next non-bomb kind after it in the stock, wrapping to the front.
     * For example, with kinds [0,0,1,1,3] and kind 1 selected, the scan starts at index 3, skips
     * the other 1 and picks 3. From 3 it wraps to element 0, a bomb, and recurses: from bomb index
     * 0 it finds kind 1.
     */
    public
    void selectNextWeapon()
    {
        if ( projectiles.size() == 0 ||
             weaponType == -1 )
            return;
        
        // This is the first index of the current kind, so other copies of that kind after it are
        // skipped by the kind check.
        int index = indexOfWeapon( weaponType );
		Projectile p = null;
        for ( int i = (index + 1); i < projectiles.size(); i++ )
        {
			p = (Projectile)projectiles.elementAt(i);
			if ( p.kind != weaponType &&
                 p.kind != 0 )
            {
				weaponType = p.kind;
                return;
            }
        }
        // Wrapping picks whatever is first in the stock, which may be a bomb.
        weaponType = ((Projectile)projectiles.elementAt( 0 )).kind;

		// don't select bombs
		if ( weaponType == 0 )
        {
            // The recursion ends because a non-bomb exists, and scanning from the first bomb
            // either finds one or wraps to a non-bomb at the front.
            if ( hasAnyWeapon() )
                selectNextWeapon();
            else
                weaponType = -1;
        }
    }
    
    
    /**
     * Returns true if any projectile other than a bomb is loaded, whether idle or in flight.
     */
    public
    boolean hasAnyWeapon()
    {
        Projectile p = null;
        for ( int i = 0, t = projectiles.size() ; i < t ; i++ )
        {   p = (Projectile)projectiles.elementAt(i);
            if ( p.kind != 0 )
                return true; 
        }
        return false;
    }

    
    /**
     * Returns the first index holding the kind, or -1 when it is absent.
     */
    public
    int indexOfWeapon( int kind )
    {
		Projectile p = null;
        for ( int i = 0; i < projectiles.size(); i++ )
        {
			p = (Projectile)projectiles.elementAt(i);
			if ( p.kind == kind )
				return i;
        }
        return -1;
    }
    
    
    /**
     * Returns the first idle projectile of the kind, or null when every one is in flight.
     */
    public
    Projectile findReadyProjectile( int kind )
    {
		Projectile p = null;
        for ( int i = 0; i < projectiles.size() ; i++ )
        {
			p = (Projectile)projectiles.elementAt(i);
			// An idle projectile is checked for before an in-flight one at each position.
			if ( p.kind == kind && p.sprite == null )
                return p;                
            // For kind 3, the first projectile of that kind is returned even while in flight. ammo
            // is raised by one so that the decrement in fire leaves the count unchanged.
            if ( p.kind == kind && p.sprite != null )
				if ( kind == 3 )
				{	ammo[kind]++; return p; }
        }
        // no more projectiles!
		return null;
    }
    
    
    /**
     * Runs once per painted frame while kind 5 is aiming, and spends ammo as the line is shown.
     */
    public
    void drawAimLine( Graphics g )
    {
        if ( weaponType != 5 ||
             !aiming )
            return;
        // The line starts at the player's on-screen position offset by 11 pixels in x (22 / 2) and
        // 2 pixels up, and runs to the top edge.
        int x = GameScreen.instance.level.toScreenX(
			GameScreen.instance.player.getX() ) + 22 / 2;
        int y = GameScreen.instance.level.toScreenY(
			GameScreen.instance.player.getY() ) - 2;
        
        g.setColor( 0xFF0000 );
        g.drawLine( x, y, x, 0 );
        // On ticks 2 and 3 of every 4 frames the line is widened with one extra line on each side.
        if ( frameTick % 4 >= 2 )
        {
            g.setColor( 0xFF8E08 );       
            g.drawLine( x - 1, y, x - 1, 0 );
            g.drawLine( x + 1, y, x + 1, 0 );
        }
        else
            g.setColor( 0xFF8E08 );       
        
        // Ammo drops once every 4 frames, starting with the first frame after fire resets
        // frameTick. For example, 10 rounds run out at tick 36 and aiming stops.
        if ( frameTick % 4 == 0 )
        {
            ammo[weaponType]--;
            if ( ammo[weaponType] <= 0 )
                aiming = false;
        }
        
        // The level's strafe routines are called on every frame the line is drawn.
        GameScreen.instance.level.strafeUnits();
        GameScreen.instance.level.strafeObjects();
        frameTick++;
    }
    
    
    /**
     * Fires the selected kind. Nothing happens unless an idle projectile of that kind exists, even
     * for kinds 6 and 7.
     */
    public
    void fire( LayerManager man, Level level, int x0, int y0, int x1, int y1 )
    {
        Projectile p = findReadyProjectile( weaponType );
        if ( p == null )
            return;
        
        // kinds 6 and 7 use their ammo as a cooldown in milliseconds
        if ( weaponType == 6 )
        {
            // A non-zero value means the cooldown is still running; firing sets it to 60000.
            if ( ammo[weaponType] != 0 ) return;
            level.spawnTanker();
            ammo[weaponType] = 60000;
            if ( GameScreen.instance.soundPlayer != null )
				GameScreen.instance.soundPlayer.requestTrack( 7 );
            return;
        }
        
        if ( weaponType == 7 )
        {
            if ( ammo[weaponType] != 0 ) return;
            level.spawnBomber();
            ammo[weaponType] = 60000;
            if ( GameScreen.instance.soundPlayer != null )
				GameScreen.instance.soundPlayer.requestTrack( 7 );
            return;
        }

        // Kinds 0 to 5 need ammo left to fire.
        if ( ammo[weaponType] == 0 )
            return;
			
        
        // Kind 5 only toggles the aim line here; its ammo is spent in drawAimLine.
        if ( weaponType == 5 )
        {
            aiming = ! aiming;
            frameTick = 0;
        }
        else
        {
            // Kind 1 gets a target after launch. Every other kind flies without one.
            p.launch( x0, y0, x1, y1, man, false );       
            if ( weaponType == 1 )
				p.target = findTarget( level, x0, y0 );
            ammo[weaponType]--;  
            if ( GameScreen.instance.soundPlayer != null )
				GameScreen.instance.soundPlayer.requestTrack( 6 );
        }
    }
    
    
    /**
     * Bombs neither read nor change ammo; they are limited only by idle kind 0 projectiles.
     */
    public
    void fireBomb( LayerManager man, Level level, int x0, int y0, int x1, int y1 )
    {
        Projectile p = findReadyProjectile( 0 );
        if ( p == null ) return;
        p.launch( x0, y0, x1, y1, man, false );
        if ( GameScreen.instance.soundPlayer != null )
			GameScreen.instance.soundPlayer.requestTrack( 1 );
    }


    
    /**
     * Picks the living enemy nearest above y0 whose bottom edge plus 2 pixels lies above y0. For
     * example, with y0 200, units with top 50 and top 120, each 20 high, give distances 150 and
     * 80, so the one at 120 is chosen.
     */
    public
    Turret findTarget( Level level, int x0, int y0 )
    {
		Turret unit = null;
        // dist starts at 65535, so a unit at least that far above is never picked.
        int chosen = -1, dist = 65535;
        for ( int i = 0 ; i < level.enemies.size() ; i++ )
        {
			unit = (Turret)level.enemies.elementAt(i);
			// Distance is measured to the unit's top edge (posY).
			if ( unit.body != null &&
                 unit.health > 0 &&
                 y0 > unit.posY + unit.height + 2 &&
                 ( y0 - unit.posY < dist ) )
            {
                chosen = i;
                dist = y0 - unit.posY;
            }
        }
        
        if ( chosen != -1 )
            return (Turret)level.enemies.elementAt( chosen );
        else
            return null;
    }
    

    
    /**
     * Only projectiles in flight are processed.
     */
    public
    void updateProjectiles( LayerManager man, Level level )
    {
		Projectile p = null;
        for ( int i = 0 ; i < projectiles.size() ; i++ )
        {
			p = (Projectile)projectiles.elementAt(i);

			if ( p.sprite != null )
            {
                // Collisions are checked before the move, so damage from this step is seen by the
                // target check below.
                checkCollisions( level, p );

				// target may have been shot and disappeared
                if ( p.target != null &&
                     ( p.target.body == null || p.target.health <= 0 ) )
                    p.target = null;

                // Update receives a target that is still alive, or null.
                p.update( level, man );
            }
        }
    }
    

    
    /**
     * Applies at most one hit per call: the first enemy body or enemy shot the projectile touches,
     * in enemy order.
     */
    public
    void checkCollisions( Level level, Projectile p )
    {
		Turret unit = null;
        // Bomb hits are checked for every projectile, before the enemy loop.
        level.checkBombHit( p );

		for ( int i = 0; i < level.enemies.size(); i++ )
        {
			unit = (Turret)level.enemies.elementAt(i);
			if ( unit.body == null || unit.health <= 0 )
                continue;
            // Kind 2 passes through units with behavior 2 or 4.
            if ( p.kind == 2 &&
                 ( unit.behavior == 2 ||
                   unit.behavior == 4 ) )
                continue;
            
            // Pixel-level collision is used (the second argument is true), so transparent pixels
            // do not count as a hit.
            if ( p.sprite.collidesWith( unit.body, true ) )
            {
                // Blinking is started only if the unit survives the hit.
                unit.health -= p.getDamage();
				if ( unit.health > 0 )
                {
                    unit.blinkTimer = 5;
                }

                // Kind 2 is removed from the layers at once; other kinds are only flagged expired.
                if ( p.kind == 2 )
                    p.vanish( GameScreen.instance.layers );
                else p.expired = true;
				return;
            }
            // An enemy shot of kind 1 or 2 can be shot down. This is tested after the body, so a
            // projectile touching both hits the body.
            if ( unit.shooter.sprite != null &&
				 ( unit.shooter.kind == 1 ||
				   unit.shooter.kind == 2 ) &&
				 p.sprite.collidesWith( unit.shooter.sprite, true ) )
			{
				unit.shooter.expired = true;
				if ( p.kind == 2 )
					p.vanish( GameScreen.instance.layers );
				else p.expired = true; 
				return;
            }        
        }
    }
    
    
    /**
     * Draws the selected weapon's indicator at the top right; nothing is drawn when no weapon is
     * selected.
     */
    public
    void paintHud( GameScreen canvas, Graphics g )
    {
        if ( weaponType == -1 )
            return;
        
        // Kinds 6 and 7 show a two-letter label and either "ready" or the cooldown.
        if ( weaponType >= 6 )
        {
            if ( weaponType == 6 )
                canvas.drawText(
                    g, canvas.getWidth() - 17, 3, "RF", GameScreen.font );
            if ( weaponType == 7 )
                canvas.drawText(
                    g, canvas.getWidth() - 17, 3, "HB", GameScreen.font );
            
            
            if ( ammo[weaponType] == 0 )
                canvas.drawTextPlain( g,
									  fly256.instance.screenWidth - 26, 12, "ready", GameScreen.miniFont );
            
            else
            {
				// Shows ammo / 60000, a space, and the remainder in thousands padded to two
				// digits. For example, 30000 gives "0 30" and 60000 gives "1 00"; the text is cut
				// to 4 characters.
				int secs = ammo[weaponType] / 60000;
				int mils = ammo[weaponType] - (secs * 60000);
				String text = secs + " ";
				if ( (mils / 1000) > 9 ) text += mils / 1000;
				else text += "0" + mils / 1000;
                
				
				canvas.drawTextPlain( g,
									  fly256.instance.screenWidth - 21, 12,
									  text.substring( 0, 4 ), GameScreen.miniFont );
				// Two single pixels are drawn at x = width - 15, on rows 13 and 15.
				g.setColor( 0x446380 );
				g.drawLine(
					fly256.instance.screenWidth -15, 13,
					fly256.instance.screenWidth -15, 13 );
				g.drawLine(
					fly256.instance.screenWidth -15, 15,
					fly256.instance.screenWidth -15, 15 );
			}
            return;
        }
            
        
		// Kinds 0 to 5 show the icon frame for the kind.
		icon.setPosition( canvas.getWidth() - 17, 1 );
		icon.setFrame( weaponType );
		icon.paint( g );
        
		// The count is right-aligned at 8 pixels per character. For example, "12" starts at width
		// - 32.
		String txt = ammo[weaponType] +"";
        canvas.drawText(
            g, canvas.getWidth() - 16 - txt.length()*8, 3,
            txt, GameScreen.font );
    }
}
