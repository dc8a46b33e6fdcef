import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite {

	public int frameTimer;
	public int type;
	
	//every flag indicates, whether particular type of sprite has animation
	public static final boolean [] animated =  {false, false, false, false, false, false};
	
	//every flag indicates, whether particular type of sprite can be destroyed
	public static final boolean [] destructible =    {true, true, false, true, true, true};

	
	public boolean active;
	
	
	public AnimatedSprite(Image image, int width, int height, int type) {		
		super(image, width, height);
			
		this.type = type;
		
		frameTimer = 0;
		
		active = false;
	} //AnimatedSprite()
	
	/**
	 * Frames advance once every 11 calls, since the timer must pass 10. Types flagged false in
	 * animated never change frame.
	 */
	public void updateAnimation(){
		if (!animated[type]) return;
		
		frameTimer++;
		if (frameTimer > 10){
			frameTimer = 0;
			this.nextFrame();			
		}
	}
	
	public boolean isDestructible(){
		return destructible[type];
	}
	
	/**
	 * Types 3, 4 and 5 are worth 10; every other type is worth 0.
	 */
	public int getReward(){
		
		int result = 0;
		
		switch(type){
		case 3:
		case 4:
		case 5:
			return 10;
		}
		
		return result;
	}
} //AnimatedSprite
