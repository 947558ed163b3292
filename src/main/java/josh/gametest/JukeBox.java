/*
 * Plays a fixed list of MIDI songs in a loop through a sequencer wired to the system's default
 * receiver. When a song ends, the end-of-track event advances to the next one, wrapping to the
 * start, and each restart applies that song's gain as MIDI channel volume. The sequencer and
 * receiver are static, so a newly built JukeBox replaces them for all instances, while the song
 * index is per instance.
 */
package josh.gametest;

import java.io.IOException;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

public class JukeBox {
	private static Sequencer midiPlayer;
	private static Receiver receiver; // midi synth
	private static double volumeGainPercent = 1.0;
	private int currentSong=0;
	public static class JukeBoxSong
	{
		String filename;
		double  gain;
		JukeBoxSong(String inFilename, double inGain)
		{
			this.filename=inFilename;
			this.gain=inGain;
		}
	}
	private static final JukeBoxSong[] songs = {
		new JukeBoxSong("/resources/DUKE3151.MID", 0.5),
		new JukeBoxSong("/resources/creature.mid", 0.5),
		new JukeBoxSong("/resources/the_raising_fighting_spirit.mid", 0.5),
		new JukeBoxSong("/resources/moonlight3.mid", 0.5)
	};

	/**
	 * Resolved from the classpath relative to this class.
	 */
	private Sequence getSequence (String songFilename) throws InvalidMidiDataException, IOException
	{
		URL midiFile = this.getClass().getResource(songFilename);
		return MidiSystem.getSequence(midiFile);
	}

	public JukeBox() throws MidiUnavailableException {
		// Not connected to the default synthesizer, so the transmitter is wired by hand to the
		// default receiver, where volume messages also go.
		midiPlayer = MidiSystem.getSequencer(false);

		receiver = MidiSystem.getReceiver();

		midiPlayer.open();
		midiPlayer.getTransmitter().setReceiver(receiver);
		midiPlayer.setLoopCount(0); // 0=don't loop; -1=repeat forever
		midiPlayer.addMetaEventListener(new MetaEventListener() {
			@Override
			public synchronized void meta(MetaMessage meta) {
				if (meta.getType() == 47) // when song has ended
				{
					JukeBox.this.incrementSong();
				}
			}
		});
	}

	public void startMusic() {
		if (midiPlayer == null) {return;}
		if (receiver == null) {return;}

		this.restartJukeBox();
	}
	/**
	 * Clamps to 0..1 and sends controller 7, channel volume, on all 16 channels; 0.5 becomes 63.
	 */
	public void setVolumePercent(double inVolumeGainPercent) throws MidiUnavailableException
	{
		if (inVolumeGainPercent < 0) inVolumeGainPercent=0;
		else if (inVolumeGainPercent > 1) inVolumeGainPercent=1;
		volumeGainPercent = inVolumeGainPercent;
		ShortMessage volMessage = new ShortMessage();
		for (int i=0; i < 16; i++)
		{
			try {
				volMessage.setMessage(ShortMessage.CONTROL_CHANGE, i, 7, (int)(volumeGainPercent * 127));
			} catch (InvalidMidiDataException e) {}
        receiver.send(volMessage, -1);
	}}
	/**
	 * Wraps to the first song after the last, so the end-of-track listener keeps cycling through
	 * the list.
	 */
	public void incrementSong()
	{
		this.currentSong++;
		if (this.currentSong >= songs.length)
		{
			this.currentSong=0;
		}
		this.restartJukeBox();
	}
	public void decrementSong()
	{
		this.currentSong--;
		if (this.currentSong < 0)
		{
			this.currentSong=songs.length - 1;
		}
		this.restartJukeBox();
	}
	/**
	 * Stops, loads and starts the current song, then waits briefly before setting its gain. Load
	 * and device errors are printed and leave that song unplayed.
	 */
	public void restartJukeBox() {
		if (midiPlayer.isRunning()) // stop if we are running
		{
			midiPlayer.stop();
		}
		try {
			Sequence song = this.getSequence(songs[this.currentSong].filename);
			midiPlayer.setSequence(song);
			midiPlayer.start();
			try {Thread.sleep(10);} catch (InterruptedException e1) {e1.printStackTrace();}
			this.setVolumePercent(songs[this.currentSong].gain);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
	}
	public void stopMusic() {
		if (midiPlayer != null)
		{
			if (midiPlayer.isRunning()) {midiPlayer.stop();}
			// Closed, not only stopped, along with the synthesizer's receiver.
			midiPlayer.close();
			receiver.close();
		}
	}

}
