// Stand-in for a sound card, for machines without one; not part of the program.
// A Java Sound mixer provider with one mixer whose lines take SoundCard's format:
// the speaker saves what it plays as a WAV file at -Dsoundcard.speaker=PATH, and
// the microphone reads the WAV file -Dsoundcard.microphone=PATH, then silence.
// Each write or read takes as long as its bytes last.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInSoundCard extends MixerProvider {
  static final AudioFormat FORMAT =
    new AudioFormat(FeatureExtractionParameters.samplingrate, 16, 1, true, false);
  static final Mixer.Info MIXER_INFO =
    new Mixer.Info("Stand-in sound card", "stubs", "a WAV file speaker and microphone", "1") { };
  static final DataLine.Info SPEAKER = new DataLine.Info(SourceDataLine.class, FORMAT);
  static final DataLine.Info MICROPHONE = new DataLine.Info(TargetDataLine.class, FORMAT);

  public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {MIXER_INFO}; }

  public Mixer getMixer(Mixer.Info info) {
    if (!MIXER_INFO.equals(info)) throw new IllegalArgumentException("unknown mixer " + info);
    return new StandInMixer();
  }

  // the base of mixer and lines: no controls, no listeners
  static class StandInLine {
    /**
     * Listeners are ignored, so no OPEN, START, STOP or CLOSE event ever reaches them, unlike real
     * Java Sound lines, which notify their listeners.
     */
    public void addLineListener(LineListener listener) { }
    public void removeLineListener(LineListener listener) { }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) {
      throw new IllegalArgumentException("no controls");
    }
  }

  static class StandInMixer extends StandInLine implements Mixer {
    public Mixer.Info getMixerInfo() { return MIXER_INFO; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() { }
    public void close() { }
    public boolean isOpen() { return true; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SPEAKER}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[] {MICROPHONE}; }
    public Line.Info[] getSourceLineInfo(Line.Info info) {
      return SPEAKER.matches(info) ? getSourceLineInfo() : new Line.Info[0];
    }
    public Line.Info[] getTargetLineInfo(Line.Info info) {
      return MICROPHONE.matches(info) ? getTargetLineInfo() : new Line.Info[0];
    }
    public boolean isLineSupported(Line.Info info) {
      return SPEAKER.matches(info) || MICROPHONE.matches(info);
    }
    public Line getLine(Line.Info info) {
      if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
      return new StandInDataLine(SPEAKER.matches(info) ? SPEAKER : MICROPHONE);
    }
    public int getMaxLines(Line.Info info) {
      return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) {
      throw new IllegalArgumentException("no synchronization");
    }
    public void unsynchronize(Line[] lines) {
      throw new IllegalArgumentException("no synchronization");
    }
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
  }

  // one line class serves speaker and microphone
  static class StandInDataLine extends StandInLine implements SourceDataLine, TargetDataLine {
    DataLine.Info info;
    AudioFormat format = FORMAT;
    ByteArrayOutputStream played;   // the speaker's bytes
    AudioInputStream microphone;    // the microphone's file, null for silence
    long frames = 0;
    boolean open = false;
    boolean running = false;

    StandInDataLine(DataLine.Info info) { this.info = info; }

    public Line.Info getLineInfo() { return info; }
    public void open() throws LineUnavailableException { open(FORMAT); }
    /**
     * bufferSize is ignored, whereas a real line uses it as the requested buffer size.
     */
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
      open(format);
    }

    public void open(AudioFormat format) throws LineUnavailableException {
      this.format = format;
      played = new ByteArrayOutputStream();
      String name = System.getProperty("soundcard.microphone");
      if ((info == MICROPHONE) && (name != null)) {
        try {
          microphone = AudioSystem.getAudioInputStream(new File(name));
        } catch (Exception e) {
          throw new LineUnavailableException("cannot read " + name + ": " + e);
        }
      }
      open = true;
    }

    public void close() {
      try {
        if (microphone != null) microphone.close();
      } catch (IOException e) {
      }
      microphone = null;
      String name = System.getProperty("soundcard.speaker");
      if (open && (info == SPEAKER) && (name != null)) {
        byte[] bytes = played.toByteArray();
        try {
          AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format,
                                                 bytes.length / format.getFrameSize()),
                            AudioFileFormat.Type.WAVE, new File(name));
        } catch (IOException e) {
          System.out.println("stand-in speaker: " + e);
        }
      }
      open = false;
    }

    // as long as len bytes last at the format's rate
    private void last(int len) {
      frames += len / format.getFrameSize();
      try {
        Thread.sleep((long) (1000.0 * len / format.getFrameSize() / format.getFrameRate()));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    public int write(byte[] b, int off, int len) {
      played.write(b, off, len);
      last(len);
      return len;
    }

    /**
     * read ignores whether the line was started or stopped and always fills len bytes. A real
     * TargetDataLine returns early once it is stopped, closed or flushed.
     */
    public int read(byte[] b, int off, int len) {
      int n = 0;
      try {
        while ((microphone != null) && (n < len)) {
          int got = microphone.read(b, off + n, len - n);
          if (got < 0) {
            microphone.close();
            microphone = null;
          } else n += got;
        }
      } catch (IOException e) {
        microphone = null;
      }
      for (int i = off + n; i < off + len; i++) b[i] = 0;
      last(len);
      return len;
    }

    public boolean isOpen() { return open; }
    /**
     * drain returns at once instead of blocking until queued data has played, though here write
     * already takes the playing time.
     */
    public void drain() { }
    public void flush() { }
    public void start() { running = true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    /**
     * Buffer size and available bytes are fixed at 0, unlike a real line.
     */
    public int getBufferSize() { return 0; }
    public int available() { return 0; }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    public long getMicrosecondPosition() { return (long) (1e6 * frames / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
  }
}
