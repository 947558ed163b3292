/*
 * Keeps a game object's position, size and collision shape on the board, and moves, rotates and
 * animates it each frame. Explicit hitbox coordinates give a polygon; otherwise the shape is a
 * rectangle the size of the sprite frame or the image. movementBox holds the unrotated position
 * and size, and hitbox holds the shape used for collisions. preRotateHitbox is an origin-based
 * copy that each rotation rebuilds hitbox from. setXY moves both boxes together, and update runs
 * movement, then rotation, then sprite animation.
 */
package josh.gametest;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public abstract class BoardElement
{
	/**
	 * Shift from the hitbox corner to where the image is drawn; nonzero only for explicit
	 * coordinates whose bounds do not start at the origin.
	 */
	private int imageXOffsetFromHitbox = 0;
	private int imageYOffsetFromHitbox = 0;
	protected SpriteSheet spriteSheet;
	protected boolean remove = false;
	protected float changeX, changeY;
	private float rotateDegrees = 0f;
	private float constantDeltaRotateDegrees = 0f;
	protected Path2D.Float hitbox;
	private Path2D.Float preRotateHitbox;
	/**
	 * Unrotated top-left and size; rotation changes hitbox but never this box.
	 */
	private Rectangle2D movementBox;
	BoardElementProperties properties;
	private Sound onCreateAudio;

	public BoardElement(BoardElementProperties inProperties)
	{
		initBoardElement(inProperties);
	}

	private void initBoardElement(BoardElementProperties inProperties)
	{
		if (inProperties == null)
		{
			throw new RuntimeException("BoardElementProperties property not passed");
		}
		properties = inProperties;
		// Explicit coordinates win: the element then gets no sprite sheet, so it is not animated.
		float[][] hitboxCoordinates = properties.getHitboxCoordinates(); // check if we have coordinates defined
		if (hitboxCoordinates!=null) {
			this.spriteSheet = null;
			initSpecifiedHitbox(hitboxCoordinates);
		}
		else
		{
			this.spriteSheet = properties.getSpriteSheet();
			if (this.spriteSheet==null)
			{
				Image image = properties.getImage();
				initDefaultHitBox(image.getWidth(null), image.getHeight(null));
			}
			else
			{
				initDefaultHitBox(this.spriteSheet.getWidth(), this.spriteSheet.getHeight());
			}
		}
		String onCreateAudioFilename = inProperties.getOnCreateAudioFilename();
		if (onCreateAudioFilename != null)
		{
			this.onCreateAudio = new Sound(onCreateAudioFilename);
			this.onCreateAudio.play();
		}
	}

	private void initDefaultHitBox(int width, int height) {
		this.imageXOffsetFromHitbox = 0;
		this.imageYOffsetFromHitbox = 0;
		this.hitbox = new Path2D.Float(new Rectangle(0, 0, width, height));
		this.movementBox = this.hitbox.getBounds2D();
		this.preRotateHitbox = (Path2D.Float)this.hitbox.clone();
	}

	/**
	 * Needs at least one point, since point zero is read unconditionally. Example: points (10,5),
	 * (50,5), (30,40) give bounds at (10,5) and offsets -10 and -5, so setXY(0,0) shifts the
	 * polygon to start at the origin like the default rectangle.
	 */
	private void initSpecifiedHitbox(float[][] hitboxCoordinates)
	{
		 this.hitbox=new Path2D.Float();
		 this.hitbox.moveTo(hitboxCoordinates[0][0], hitboxCoordinates[0][1]);
		 for (int i=1; i<hitboxCoordinates.length; i++) {
			 this.hitbox.lineTo(hitboxCoordinates[i][0], hitboxCoordinates[i][1]);
		 }
		 this.hitbox.closePath();
		 this.movementBox = this.hitbox.getBounds2D();
		 this.imageXOffsetFromHitbox= 0 - (int)this.movementBox.getX();
		 this.imageYOffsetFromHitbox= 0 - (int)this.movementBox.getY();
		 if (this.imageXOffsetFromHitbox != 0 || this.imageYOffsetFromHitbox != 0)
		 {
			 this.setXY(0f, 0f);
		 }
		 this.preRotateHitbox = (Path2D.Float)this.hitbox.clone();
	}

	/**
	 * Rebuilds shape, sprite sheet and sound from new properties but keeps the top-left position;
	 * the rotation angle is kept, yet hitbox stays unrotated until the next rotateUpdate.
	 */
	protected void updateElementType(BoardElementProperties inProperties) {
		this.properties = inProperties;
		if (this.onCreateAudio != null) { this.onCreateAudio.stop(); }
		float x = this.getX();
		float y = this.getY();
		this.initBoardElement(inProperties);
		this.setXY(x, y);
	}

	public int getImageXOffsetFromHitbox() {
		return this.imageXOffsetFromHitbox;
	}

	public int getImageYOffsetFromHitbox() {
		return this.imageYOffsetFromHitbox;
	}

	/**
	 * Rotation center in image coordinates: hitbox middle plus offset, so offset -10 and width 40
	 * give 30.
	 */
	public int getImageRotateCenterX() {
		return (int)(Math.abs(this.imageXOffsetFromHitbox) + this.movementBox.getWidth()/2.);
	}

	public int getImageRotateCenterY() {
		return (int)(Math.abs(this.imageYOffsetFromHitbox) + this.movementBox.getHeight()/2.);
	}

	public float getMiddleWidth() {
		return this.getWidth()/2.f;
	}

	public float getMiddleHeight() {
		return this.getHeight()/2.f;
	}

	public Rectangle2D getBounds2D() {
		return (Rectangle2D)this.movementBox.clone();
	}

	/**
	 * Hitbox position plus offset, e.g. x 100 with offset -10 draws the image at 90.
	 */
	public int getimageX() {
		return this.imageXOffsetFromHitbox + (int)this.movementBox.getX();
	}

	public int getimageY() {
		return this.imageYOffsetFromHitbox + (int)this.movementBox.getY();
	}

	/**
	 * Also stops and drops the creation sound.
	 */
	public void remove()
	{
		this.remove = true;
		if (this.properties != null && this.onCreateAudio != null)
		{
			this.onCreateAudio.stop();
			this.onCreateAudio = null;
		}
	}

	/**
	 * Since rotateDegrees is the total angle, it is applied to the unrotated copy rather than the
	 * current hitbox. Step 2 with multiplier 1.5 adds 3 degrees. The transform rotates about the
	 * box middle in local coordinates, then translates to the position.
	 */
	protected boolean rotateUpdate(Board board)
	{
		if (this.constantDeltaRotateDegrees==0) return false;

		float movementMultiplier = board.getMovementMultiplier();
		AffineTransform trans = new AffineTransform();
		this.rotateDegrees += movementMultiplier * this.constantDeltaRotateDegrees;
		trans.setToTranslation(this.movementBox.getX(), this.movementBox.getY());
		trans.rotate(Math.toRadians(this.rotateDegrees), this.getMiddleWidth(), this.getMiddleHeight());
		this.hitbox = (Path2D.Float)this.preRotateHitbox.clone();
		this.hitbox.transform(trans);
		return true;
	}

	public void setConstantRotation(float inDeltaRotateDegrees)
	{
		this.constantDeltaRotateDegrees = inDeltaRotateDegrees;
	}

	/**
	 * Compares the exact shapes via Area, not bounding boxes; edges that only touch share no area
	 * and do not count.
	 */
	public boolean intersects(BoardElement inElement)
	{
		Area thisArea = new Area(this.hitbox);
		Area otherArea = new Area(inElement.hitbox);
		thisArea.intersect(otherArea);
		return !thisArea.isEmpty();
	}

	/**
	 * Returns null when the shapes do not overlap.
	 */
	public Rectangle2D getIntersectBounds(BoardElement inElement)
	{
		Area thisArea = new Area(this.hitbox);
		Area otherArea = new Area(inElement.hitbox);
		thisArea.intersect(otherArea);
		if (thisArea.isEmpty())
		{
			return null;
		}
		return thisArea.getBounds2D();
	}

	/**
	 * Translates the current hitbox by the change in position, so its rotation is kept.
	 */
	public void setXY(float inX, float inY)
	{
		AffineTransform trans = new AffineTransform();
		trans.setToTranslation(inX - this.movementBox.getX(), inY - this.movementBox.getY());
		this.hitbox.transform(trans);
		this.movementBox.setRect(inX, inY, this.movementBox.getWidth(), this.movementBox.getHeight());
	}

	/**
	 * Uses hitbox bounds, which for a rotated shape are the rotated outline's. Example: other at
	 * (100,200), 50 wide; this 30 wide and 20 high, centered, lands at (110,180).
	 */
	public void setPositionAbove(BoardElement inElement, boolean centered)
	{
		Rectangle2D thisBounds = this.hitbox.getBounds2D();
		Rectangle2D inBounds = inElement.hitbox.getBounds2D();
		float x = (float)(inBounds.getX() + (centered?(inBounds.getWidth() - thisBounds.getWidth())/2.:0));
		float y = (float)(inBounds.getY() - thisBounds.getHeight());
		this.setXY(x, y);
	}

	public void setPositionLeft(BoardElement inElement, boolean centered)
	{
		Rectangle2D thisBounds = this.hitbox.getBounds2D();
		Rectangle2D inBounds = inElement.hitbox.getBounds2D();
		float x = (float)(inBounds.getX() - thisBounds.getWidth());
		float y = (float)(inBounds.getY() + (centered?(inBounds.getHeight() - thisBounds.getHeight())/2.:0));
		this.setXY(x, y);
	}

	public void setPositionCenter(Rectangle2D inBounds, boolean centered)
	{
		Rectangle2D thisBounds = this.hitbox.getBounds2D();
		float x = (float)(inBounds.getX() + (centered?(inBounds.getWidth() - thisBounds.getWidth())/2.:0));
		float y = (float)(inBounds.getY() + (centered?(inBounds.getHeight() - thisBounds.getHeight())/2.:0));
		this.setXY(x, y);
	}

	public void setPositionCenter(Board board)
	{
		this.setXY(board.getWidth()/2 - this.getMiddleWidth(), board.getHeight()/2 - this.getMiddleHeight());
	}

	/**
	 * Inside unless the bounds lie wholly past an edge; exactly touching the right or bottom edge
	 * still counts as inside.
	 */
	public boolean isOutOfBounds(Board board)
	{
		Rectangle2D hitboxBounds = this.hitbox.getBounds2D();
		float maxX = board.getWidth();
		float maxY = board.getHeight();
		float xCheck = (float)hitboxBounds.getX();
		float yCheck = (float)hitboxBounds.getY();
		if (xCheck > maxX || xCheck + hitboxBounds.getWidth() < 0.) return true;
		if (yCheck > maxY || yCheck + hitboxBounds.getHeight() < 0.) return true;
		return false;
	}

	public float getRotateDegrees() {
		return this.rotateDegrees;
	}

	public Image getImage() {return this.properties.getImage();}
	public float getWidth() {return (float)this.movementBox.getWidth();}
	public float getHeight() {return (float)this.movementBox.getHeight();}
	public float getX() {return (float)this.movementBox.getX();}
	public float getY() {return (float)this.movementBox.getY();}

	/**
	 * xCheck and yCheck are the hitbox edges after this frame's move. Once the element has wholly
	 * left the board in its direction of travel, it is flagged for removal and that axis speed is
	 * zeroed, though the move is still applied. Example: width 800, left edge 795, changeX 10,
	 * multiplier 1 gives 805 > 800.
	 */
	public boolean update(Board board) throws Exception
	{
		Rectangle2D hitboxBounds = this.hitbox.getBounds2D();
		float maxX = board.getWidth();
		float maxY = board.getHeight();
		float xCheck = (float)hitboxBounds.getX();
		float yCheck = (float)hitboxBounds.getY();
		float x = this.getX();
		float y = this.getY();
		boolean didUpdate = false;
		float movementMultiplier = board.getMovementMultiplier();
		if (this.changeX != 0)
		{
			xCheck = xCheck + movementMultiplier * this.changeX;
			x = x + movementMultiplier * this.changeX;
			didUpdate = true; // It did move, so return true
			if (xCheck > maxX && this.changeX >= 0) {this.changeX=0f; this.remove=true;}
			if (xCheck + hitboxBounds.getWidth() < 0. && this.changeX <= 0) {this.changeX=0f; this.remove=true;}
		}
		if (this.changeY != 0)
		{
			yCheck = yCheck + movementMultiplier * this.changeY;
			y = y + movementMultiplier * this.changeY;
			didUpdate = true; // It did move, so return true
			if (yCheck > maxY && this.changeY >= 0) {this.changeY=0f; this.remove=true;}
			if (yCheck + hitboxBounds.getHeight() < 0. && this.changeY <= 0) {this.changeY=0f; this.remove=true;}
		}
		if (didUpdate) { // If it moved, then readjust the x/y using setXY to keep them all the same
			this.setXY(x, y);
		}
		if (this.rotateUpdate(board)) { // rotate
			didUpdate = true;
		}
		if (this.spriteSheet != null) { // advance to the next sprite frame
			if (this.spriteSheet.update(board))
			{
				didUpdate = true;
				// Checked only on frames where the sheet reports a change.
				if (this.spriteSheet.remove) {
					this.remove = true;
				}
			}
		}

		return didUpdate;
	}
};
