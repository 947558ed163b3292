/*
 * A missile board element whose type index picks its image and sound; only index 0 exists.
 */
package josh.gametest;

public class WeaponMissile extends BoardElement
{
	private static final BoardElementProperties[] missileInfo = {
		new BoardElementProperties("/resources/Rocketv2Fixed.png", "/resources/bottlerockethq.mp3")
	};
	
	public WeaponMissile(int inMissileType) throws Exception
	{
		super(missileInfo[inMissileType]);
	}
}
