package josh.gametest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class AsteroidSpawner {
	private Long lastSpawnTime;
	protected LinkedList<Asteroid> asteroids;
	private static Random generator;
	
	AsteroidSpawner() {
		generator = new Random();
		asteroids = new LinkedList<Asteroid>();
		restart();
	}
	
	public void restart() {
		asteroids.clear();
		lastSpawnTime = null;
	}
	
	/**
	 * A larger board gives a shorter interval, because every result is divided by the board size
	 * multiplier.
	 */
	public int getSpawnInterval(Board board) {
		long gameRunTimeMS = board.getBoardGameTimeMS();
		if (!board.isBoardActive()) {
			return (int) (1500f / board.getBoardSizeMultiplier());
		}
		if (gameRunTimeMS > 60000) {
			return (int) (300f / board.getBoardSizeMultiplier());
		} else {
			return (int) ( (1500 - (200 * (int) (gameRunTimeMS / 10000))) / board.getBoardSizeMultiplier() );
		}
	}
	
	/**
	 * Attempt to update the linked list of asteroids, by updating them and determining if we should spawn a new one.
	 * 
	 * @param board The running game board.
	 * @return True if a render should happen.  False if no render is required.
	 */
	public boolean update(Board board) throws Exception {
		boolean didUpdate = false;
		// Update any already existing asteroids.
		Iterator<Asteroid> asteroidIterator = asteroids.iterator();
		while (asteroidIterator.hasNext()) {
			Asteroid asteroid = asteroidIterator.next();
			// An asteroid is dropped from the list only in a frame where its update reports a
			// change.
			if (asteroid.update(board)) {
				didUpdate = true;
				if (asteroid.remove) {
					asteroidIterator.remove();
				}
			}
		}
		// Determine if we should make a new asteroid.  The spawn rate depends on how long the game has been running.
		long currentTime = board.getBoardGameTimeMS();
		// A null lastSpawnTime, as set by restart(), spawns an asteroid on the first update.
		if (lastSpawnTime == null || ((currentTime - lastSpawnTime) > getSpawnInterval(board))) {
			// nextInt(2) yields 0 or 1, so only the two largest sizes are spawned.
			Asteroid newAsteroid = new Asteroid(generator.nextInt(2));
			// Spawn along the top of the board so the asteroid doesn't hang off the left and right sides of the panel.
			float x = generator.nextInt(board.getWidth() - (int) newAsteroid.getWidth());
			// The top edge sits at 1 - height, so only the bottom row of the image starts on the
			// board.
			float y = 1 - newAsteroid.getHeight();
			newAsteroid.setXY(x, y);
			// changeX will be a -0.5 <= x < 0.5, where positive x will have the particle move right, and negative x will have
			//   the particle move left.  The division by 5 keeps the x movement smaller than the y movement.
			newAsteroid.changeX = (generator.nextFloat() - 0.5f) / 5.0f;
			// The y movement is always downward, between 0.0 and 0.5.
			newAsteroid.changeY = generator.nextFloat() / 2.0f;
			// The rotation per step is between -0.5 and 0.5.
			newAsteroid.setConstantRotation(generator.nextFloat() - 0.5f);
			asteroids.add(newAsteroid);
			didUpdate = true;
			lastSpawnTime = currentTime;
		}
		return didUpdate;
	}
}
