/*
 * Plays a sound file by passing its filename to SoundPlayerClip.
 */
package josh.gametest;

public class Sound extends SoundPlayerClip
{
	Sound(String inSoundFilename)
	{
		super(inSoundFilename);
	}
}
