/*
 * The player ship turns held movement and fire actions into motion each update, keeps it inside
 * the board, fires missiles at most once a second, and handles death, respawn and a blinking
 * invulnerability period. startAction and stopAction set changeX, changeY and the firing flag,
 * which update then reads. kill flags this instance as removed and returns a new Player with one
 * fewer life, an explosion time and invulnerability set. update keeps that replacement returning
 * false until the respawn delay passes, then centers it and starts its invulnerability timer.
 * Fired missiles live in a list that update advances and prunes.
 */
package josh.gametest;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

public class Player extends BoardElement
{
	private static final int respawnMS = 1000;
	private Long explodeTimeMS;
	
	private static final BoardElementProperties[] shipTypes = {
		new BoardElementProperties("/resources/alienblasterFixed.png"),
	};
	static
	{
		// Hitbox outline points for the single ship image.
		shipTypes[0].setHitbox(new float[][] { { 36, 9 }, { 0, 86 }, { 4, 98 }, { 31, 107 }, { 31, 120 }, { 42, 120 }, { 44, 107 }, { 69, 96 }, { 73, 85 } } );
	}
	
	public boolean isAlive() { if (livesLeft > 0) return true; return false; }
	
	public Player(int shipType) throws Exception
	{
		super(shipTypes[shipType]);
		myMissiles = new ArrayList<BoardElement>();
	}
	
	public boolean		isInvulnerable() { return isInvulnerable; }
	public boolean		isInvulnerableBlinkOn() { return isInvulnerableBlinkOn; }
	/**
	 * Returns a replacement rather than reviving this instance, so the caller must swap it in.
	 * With 3 lives the replacement has 2. Its invulnerableStartTime is still null, so the 2000 ms
	 * window starts at its first update after respawning.
	 */
	public Player		kill(Board board) throws Exception
	{
		remove = true;
		Player ret = new Player(0);
		ret.livesLeft = livesLeft - 1;
		ret.remove = true;
		ret.explodeTimeMS = board.getBoardGameTimeMS();
		ret.isInvulnerable = true;
		return ret;
	}
	
	/**
	 * Integer division truncates toward zero: 300 ms after the explosion this gives 1 + 700/1000 =
	 * 1. Once respawned, explodeTimeMS is null and this returns 0.
	 */
	public int		getRespawnTimeLeftSeconds(Board board) { if (explodeTimeMS != null) { return 1 + (respawnMS - (int)(board.getBoardGameTimeMS() - explodeTimeMS))/1000; } return 0; }
	
	private static final float changeAmount = 1.0f;
	/**
	 * Opposite keys held together cancel out, since changeX is left plus right.
	 */
	private float leftAmount = 0, rightAmount = 0, upAmount = 0, downAmount = 0;
	private boolean isFiring = false;
	/**
	 * Null lets the first shot fire at once.
	 */
	private Long lastShotTime = null;
	private ArrayList<BoardElement> myMissiles;
	public ArrayList<BoardElement> getFiredWeapons() { return myMissiles; }
	private boolean isInvulnerable = false;
	private boolean isInvulnerableBlinkOn = false;
	private Long invulnerableStartTime;
	private static final int maxInvulnerableTime = 2000;
	private static final int	STARTLIVES = 3;
	protected int livesLeft = STARTLIVES;
	public static final int	ACTION_LEFT = 0;
	public static final int	ACTION_RIGHT = 1;
	public static final int	ACTION_UP = 2;
	public static final int	ACTION_DOWN = 3;
	public static final int ACTION_FIRE = 4;
	private static final int smallMovementTimeMS = 100;
	private static final float smallMovementPercent = 0.3f;

	@Override
	public boolean update(Board board) throws Exception
	{
		long currentTime = board.getBoardGameTimeMS();
		
		if (remove)
		{
			// A removed player with no lives left, or one removed without an explosion time, stays
			// inert.
			if (!isAlive() || explodeTimeMS == null)
				return false;
			
			if (explodeTimeMS != null)
			{
				if (currentTime - explodeTimeMS > respawnMS)
				{
					setPositionCenter(board);
					remove = false;
					explodeTimeMS = null;
				}
				else
				{
					return false;
				}
			}
		}
		
		if (isInvulnerable)
		{
			// The first update after respawn starts the window with the blink on.
			if (invulnerableStartTime == null)
			{
				invulnerableStartTime = currentTime;
				isInvulnerableBlinkOn = true;
			}
			else if (currentTime - invulnerableStartTime > maxInvulnerableTime)
			{
				isInvulnerable = false;
				invulnerableStartTime = null;
				isInvulnerableBlinkOn = false;
			}
			else
			{
				// The blink toggles every 150 ms: on for 0–149 ms and off for 150–299 ms.
				isInvulnerableBlinkOn = ((currentTime - invulnerableStartTime) / 150) % 2 == 0;
			}
		}
		
		Rectangle2D thisBounds = hitbox.getBounds2D();
		
		// Subtracting the hitbox size keeps its far edge on the board.
		final float maxX = (float)(board.getWidth() - thisBounds.getWidth());
		final float maxY = (float)(board.getHeight() - thisBounds.getHeight());
		
		boolean didUpdate = false;
		float xCheck = (float)thisBounds.getX();
		float yCheck = (float)thisBounds.getY();
		float x = getX();
		float y = getY();
		
		float smallXMovementModifier = 1;
		// Movement along an axis is slowed for a short time after its direction starts or changes.
		if ((startTimeChangeXWasEqual != null && changeX != previousChangeX) || changeX == 0) { startTimeChangeXWasEqual = null; }
		else if (startTimeChangeXWasEqual == null) { startTimeChangeXWasEqual = currentTime; smallXMovementModifier = smallMovementPercent; }
		else { int timeDifference = (int)(currentTime - startTimeChangeXWasEqual); if (timeDifference < smallMovementTimeMS) { smallXMovementModifier = smallMovementPercent; } }
		// On a reversal the timer is cleared for one full-speed update, then restarts at 30% on
		// the next.
		previousChangeX = changeX;
		// For example, a newly started move at multiplier 2 gives 0.3 × 1 × 2 = 0.6.
		float modifiedChangeX = smallXMovementModifier * changeX * board.getMovementMultiplier();
		if (modifiedChangeX != 0)
		{
			xCheck += modifiedChangeX;
			
			// A step that would cross an edge is dropped, not shortened, so x stays where it was
			// and the ship stops short of the edge.
			if (xCheck > maxX && modifiedChangeX >= 0)
			{
				xCheck = maxX;
			}
			else if (xCheck < 0 && modifiedChangeX <= 0)
			{
				xCheck = 0;
			}
			else
			{
				x += modifiedChangeX;
				didUpdate = true;
			}
		}
		
		float smallYMovementModifier = 1;
		if ((startTimeChangeYWasEqual != null && changeY != previousChangeY) || changeY == 0) { startTimeChangeYWasEqual = null; }
		else if (startTimeChangeYWasEqual == null) { startTimeChangeYWasEqual = currentTime; smallYMovementModifier = smallMovementPercent; }
		else { int timeDifference = (int)(currentTime - startTimeChangeYWasEqual); if (timeDifference < smallMovementTimeMS) { smallYMovementModifier = smallMovementPercent; } }
		previousChangeY = changeY;
		float modifiedChangeY = smallYMovementModifier * changeY * board.getMovementMultiplier();
		if (modifiedChangeY != 0)
		{
			yCheck += modifiedChangeY;
			
			if (yCheck > maxY && modifiedChangeY >= 0)
			{
				yCheck = maxY;
			}
			else if (yCheck < 0 && modifiedChangeY <= 0)
			{
				yCheck = 0;
			}
			else
			{
				y += modifiedChangeY;
				didUpdate = true;
			}
		}
		
		if (didUpdate)
		{
			setXY(x, y);
		}
		
		// A rotation also counts as a change.
		if (rotateUpdate(board)) { didUpdate = true; }
		
		// While fire is held, a shot goes out only after more than 1000 ms since the last one.
		if (isFiring && (lastShotTime == null || currentTime - lastShotTime > 1000))
		{
			WeaponMissile newMissile = new WeaponMissile(0);
			newMissile.setPositionAbove(this, true);
			// Negative y is upward, matching ACTION_UP.
			newMissile.changeY = -1;
			myMissiles.add(newMissile);
			didUpdate = true;
			
			lastShotTime = currentTime;
		}
		
		Iterator<BoardElement> missileIterator = myMissiles.iterator();
		while (missileIterator.hasNext())
		{
			BoardElement myMissile = missileIterator.next();
			
			if (myMissile.update(board)) { didUpdate = true; }
			
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the list.
			if (myMissile.remove) { missileIterator.remove(); }
		}
		
		return didUpdate;
	}

	private Long startTimeChangeXWasEqual, startTimeChangeYWasEqual;
	private float previousChangeX = 0, previousChangeY = 0;
	/**
	 * A repeated key-down changes nothing because each amount is set only while it is zero.
	 */
	public void startAction(int key)
	{
		if (key == ACTION_LEFT)
		{
			if (leftAmount == 0)
			{
				leftAmount = -1 * changeAmount;
				changeX = leftAmount + rightAmount;
			}
		}
		else if (key == ACTION_RIGHT)
		{
			if (rightAmount == 0)
			{
				rightAmount = 1 * changeAmount;
				changeX = leftAmount + rightAmount;
			}
		}
		else if (key == ACTION_UP)
		{
			if (upAmount == 0)
			{
				upAmount = -1 * changeAmount;
				changeY = upAmount + downAmount;
			}
		}
		else if (key == ACTION_DOWN)
		{
			if (downAmount == 0)
			{
				downAmount = 1 * changeAmount;
				changeY = upAmount + downAmount;
			}
		}
		else if (key == ACTION_FIRE)
		{
			if (!isFiring)
			{
				isFiring = true;
			}
		}
	}

	/**
	 * Only the released direction is zeroed, so a key still held keeps moving the ship.
	 */
	public void stopAction(int key)
	{
		if (key == ACTION_LEFT)
		{
			leftAmount = 0;
			changeX = leftAmount + rightAmount;
		}
		else if (key == ACTION_RIGHT)
		{
			rightAmount = 0;
			changeX = leftAmount + rightAmount;
		}
		else if (key == ACTION_UP)
		{
			upAmount = 0;
			changeY = upAmount + downAmount;
		}
		else if (key == ACTION_DOWN)
		{
			downAmount = 0;
			changeY = upAmount + downAmount;
		}
		else if (key == ACTION_FIRE)
		{
			isFiring = false;
		}
	}
}
