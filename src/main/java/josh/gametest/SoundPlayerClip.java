package josh.gametest;

import java.net.URL;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

/**
 * A sound file from the classpath, played through a Clip of its own so that sounds overlap.
 */
public class SoundPlayerClip {
	/**
	 * Each file is decoded once per filename, when preloaded or first played, and shared by all
	 * later sounds.
	 */
	private static final HashMap<String, SoundData> staticSoundHash = new HashMap<String, SoundData>();

	private static class SoundData {
		AudioFormat format;
		byte[] data;
	}

	private String soundFilename;
	private Clip clip;

	public SoundPlayerClip(String inSoundFilename) {
		this.soundFilename = inSoundFilename;
	}

	public static synchronized void preload(String inSoundFilename) {
		if (!staticSoundHash.containsKey(inSoundFilename)) {
			staticSoundHash.put(inSoundFilename, load(inSoundFilename));
		}
	}

	private static synchronized SoundData getSoundData(String inSoundFilename) {
		preload(inSoundFilename);
		return staticSoundHash.get(inSoundFilename);
	}

	/**
	 * Decodes the file to 16 bit PCM, which a Clip can play.
	 */
	private static SoundData load(String inSoundFilename) {
		URL myFileURL = SoundPlayerClip.class.getResource(inSoundFilename);
		if (myFileURL == null) {throw new RuntimeException("Could not find the sound: " + inSoundFilename);}
		try (AudioInputStream encodedStream = AudioSystem.getAudioInputStream(myFileURL)) {
			AudioFormat encodedFormat = encodedStream.getFormat();
			SoundData soundData = new SoundData();
			soundData.format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, encodedFormat.getSampleRate(), 16,
					encodedFormat.getChannels(), encodedFormat.getChannels() * 2, encodedFormat.getSampleRate(), false);
			soundData.data = AudioSystem.getAudioInputStream(soundData.format, encodedStream).readAllBytes();
			return soundData;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Plays from the start on a new Clip, which is closed once it stops so its line is given back.
	 */
	public void play() {
		SoundData soundData = getSoundData(this.soundFilename);
		try {
			this.clip = AudioSystem.getClip();
			this.clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					event.getLine().close();
				}
			});
			this.clip.open(soundData.format, soundData.data, 0, soundData.data.length);
			this.clip.start();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (this.clip != null && this.clip.isOpen()) {
			this.clip.stop();
		}
	}
}
