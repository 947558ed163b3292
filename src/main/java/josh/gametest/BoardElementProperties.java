/*
 * Describes one kind of board element: its image, optional creation sound, optional sprite sheet
 * and optional hitbox polygon. Images are cached in a static map by filename, so every description
 * naming the same file shares one loaded Image. Getters hand out copies of the sprite sheet and
 * hitbox, so each element animates and moves its own.
 */
package josh.gametest;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class BoardElementProperties {
	private String onCreateAudioFilename;
	private String imageFilename;
	private Image image;
	private SpriteSheet spriteSheet;
	private float[][] hitboxCoordinates;
	/**
	 * Shared by all instances; entries are only ever added.
	 */
	private static final HashMap<String, Image> staticImageHash = new HashMap<String, Image>();

	public BoardElementProperties(String inImageFilename)
	{
		this.imageFilename = inImageFilename;
		if (BoardElementProperties.staticImageHash.containsKey(this.imageFilename))
		{
			this.image = BoardElementProperties.staticImageHash.get(this.imageFilename);
		}
		else
		{
			// Loaded from the classpath relative to this class; a missing resource fails at once
			// with a RuntimeException.
			URL myFileURL = getClass().getResource(this.imageFilename);
			if (myFileURL == null) {throw new RuntimeException("Could not find the image: " + inImageFilename);}
			ImageIcon icon = new ImageIcon(myFileURL);
			this.image = icon.getImage();
			BoardElementProperties.staticImageHash.put(inImageFilename, this.image);
		}
	}

	public BoardElementProperties(String inImageFilename, String inAudioFilename)
	{
		this(inImageFilename);
		this.onCreateAudioFilename = inAudioFilename;
		Sound.preload(inAudioFilename);
	}

	public BoardElementProperties(String inImageFilename, String inAudioFilename, int inSpriteWidth, int inSpriteHeight, int inSpriteAnimationIntervalMS)
	{
		this(inImageFilename, inAudioFilename);
		this.spriteSheet = new SpriteSheet(inSpriteWidth, inSpriteHeight, inSpriteAnimationIntervalMS, this.image);
	}

	/**
	 * Stores the array itself; the copy is made on each read.
	 */
	public void setHitbox(float[][] inHitbox){hitboxCoordinates = inHitbox;}

	public Image getImage() {return this.image;}
	public String getImageFilename() {return this.imageFilename;}
	public SpriteSheet getSpriteSheet() {
		if (this.spriteSheet == null) return null;
		return (SpriteSheet)this.spriteSheet.clone();
	}
	public String getOnCreateAudioFilename() {return this.onCreateAudioFilename;}
	/**
	 * Deep copy, row by row, so elements cannot alter the stored points.
	 */
	public float[][] getHitboxCoordinates() 	{
		if (this.hitboxCoordinates == null)
		{
			return null;
		}
		float[][] clonedHitbox = new float[this.hitboxCoordinates.length][2];
		for (int i=0; i<this.hitboxCoordinates.length; i++)
		{
			clonedHitbox[i] = this.hitboxCoordinates[i].clone();
		}
		return clonedHitbox;
		}
} // BoardElementProperties
