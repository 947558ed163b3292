package josh.gametest;

import java.awt.Image;

public class SpriteSheet implements Cloneable
{
	private int spriteWidth = 0;
	private int spriteHeight = 0;
	private int animationIntervalMS = 10;
	private long lastUpdateTime = 0;
	private boolean repeat = false;
	protected boolean remove = false;
	private Image image;
	private int currentColumn = 0;
	
	public SpriteSheet(int inSpriteWidth, int inSpriteHeight, int inAnimationIntervalMS, Image inImage)
	{
		spriteWidth = inSpriteWidth;
		spriteHeight = inSpriteHeight;
		animationIntervalMS = inAnimationIntervalMS;
		image = inImage;
	}
	
	public int	getWidth() { return spriteWidth; }
	public int	getHeight() { return spriteHeight; }
	public int getSpriteSheetXOffset() { return spriteWidth * currentColumn; }
	public int getSpriteSheetYOffset() { return 0; }
	
	/**
	 * Shallow copy: the clone shares the same Image.
	 */
	@Override public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * Moves one column on the first call and then whenever more than animationIntervalMS has
	 * passed. Returns true only when the column changed.
	 */
	public boolean update(Board board)
	{
		if (image == null) { throw new RuntimeException("image hasn't been specified yet."); }
		
		final long currentTime = board.getBoardGameTimeMS();

		// if the time passed since the last image change is too small, don't change it.
		if (lastUpdateTime != 0 && currentTime - lastUpdateTime <= animationIntervalMS)
		{
			return false;
		}

		currentColumn++;
		
		lastUpdateTime = currentTime;
		
		// Column count is image width divided by sprite width. Past the last column, a repeating
		// sheet holds on the last one and any other sheet marks itself removed.
		int spriteColumns = image.getWidth(null) / spriteWidth;
		if (currentColumn >= spriteColumns)
		{
			if (repeat) { currentColumn = spriteColumns - 1; }
			else { remove = true; }
		}
		
		return true;
	}
}
