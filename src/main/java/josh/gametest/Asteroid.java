/*
 * Asteroids come in four sizes, with index 0 the 128-pixel image and each later index half as
 * large. A static block builds the largest hitbox from fixed points and derives the three smaller
 * ones by scaling. Each asteroid holds its size index, and explode either steps that index down
 * one size and reapplies its properties, or flags the asteroid for removal at the smallest size.
 */
package josh.gametest;

public class Asteroid extends BoardElement {

	private static final BoardElementProperties asteroidProperties[] = {
		  new BoardElementProperties("/resources/App-asteroids-icon128x128.png")
		, new BoardElementProperties("/resources/App-asteroids-icon64x64.png")
		, new BoardElementProperties("/resources/App-asteroids-icon32x32.png")
		, new BoardElementProperties("/resources/App-asteroids-icon16x16.png")
	};

	static {
		// Hitbox of the 128x128 asteroid; the smaller asteroids use it scaled down by powers of two.
		float[][] firstAsteroidHitbox = {
			  {71, 5}
			, {20, 27}
			, {16, 39}
			, {5, 60}
			, {4, 75}
			, {11, 91}
			, {43, 112}
			, {82, 115}
			, {93, 108}
			, {125, 61}
			, {115, 25}
			, {85, 10}
		};
		asteroidProperties[0].setHitbox(firstAsteroidHitbox);
		// Dividing by 2, 4 and 8 turns the point {71, 5} into {35.5, 2.5}, {17.75, 1.25} and
		// {8.875, 0.625}, matching the 64, 32 and 16 pixel images.
		for (int i = 1; i <= 3; i++) {
			float[][] newHitboxCoordinates = new float[firstAsteroidHitbox.length][2];
			float currentPower = (float) Math.pow(2, i);
			for (int j = 0; j < firstAsteroidHitbox.length; j++) {
				newHitboxCoordinates[j][0] = firstAsteroidHitbox[j][0] / currentPower;
				newHitboxCoordinates[j][1] = firstAsteroidHitbox[j][1] / currentPower;
			}
			asteroidProperties[i].setHitbox(newHitboxCoordinates);
		}
	}
	/**
	 * Index into asteroidProperties, so a constructor argument outside 0..3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int currentType = 0;

	public Asteroid(int asteroidType) throws Exception {
		super(asteroidProperties[asteroidType]);
		currentType = asteroidType;
	}

	public void updateType() {
		updateElementType(asteroidProperties[currentType]);
	}

	public void explode() {
		// Types 0 to 2 step down one size, while type 3 only sets remove so its owner drops it.
		if (currentType + 1 >= asteroidProperties.length) {
			// Since this is the smallest type, just remove the asteroid.
			remove = true;
		} else {
			currentType++;
			updateType();
		}
	}
}
