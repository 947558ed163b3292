/*
 * An animated explosion element chosen from two fixed presets that share one sprite image cut into
 * 92 by 109 frames and differ only in sound; any other type index throws.
 */
package josh.gametest;

public class Explosion extends BoardElement
{
	static private final BoardElementProperties [] explosionProperties = {
		new BoardElementProperties(
			"/resources/explosion_47FR_cropped.png",
			"/resources/explosion2_ship.mp3",
			92,
			109,
			10
		),
		new BoardElementProperties(
			"/resources/explosion_47FR_cropped.png",
			"/resources/explosion1.mp3",
			92,
			109,
			10
		)
	};
	public Explosion(int inExplosionType) throws Exception
	{
		super(explosionProperties[inExplosionType]);
	}
}
