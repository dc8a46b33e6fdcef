import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ExplosionSprite extends Sprite {

	public boolean hitsUnits;
	public boolean hitsObjects;
	public boolean removed;
	
	public int frameCounter = 0;
	
	public ExplosionSprite(Image obj, int frameWidth, int frameHeight) {
		super(obj, frameWidth, frameHeight);
		
		setVisible(false);
		
		//hits no units
		hitsUnits = false;
		
		//hits no objects
		hitsObjects = false;
		
		//not removed
		removed = false;
	} //ExplosionSprite()

	/**
	 * The copy starts with both hit flags off and not removed, whatever the source had.
	 */
	public ExplosionSprite(ExplosionSprite sprite){
		super(sprite);
		
		//hits no units
		hitsUnits = false;
		
		//hits no objects
		hitsObjects = false;

		//not removed
		removed = false;
	} //ExplosionSprite()

	/**
	 * Moves one frame every 3 calls and returns true once the sequence wraps back to frame 0.
	 */
	public boolean advanceFrame(){
		//return true, when animation is stopped
		frameCounter++;
		
		if (frameCounter >= 3){
			nextFrame();
			frameCounter = 0;
			if (this.getFrame()==0) return true;
		}
		
		return false;
	}
} //ExplosionSprite
