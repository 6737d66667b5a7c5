/*
 * Plays and records mono 16-bit signed little-endian PCM through Java Sound on background threads.
 * play() and record() first clear both run flags and join any earlier play or capture thread, so
 * only one of them runs at a time, then start a PlayThread or CaptureThread. Both threads hold a
 * flag-based lock on the samples for their whole run. getSamples and setSamples take the same
 * lock, so they wait until playback or capture ends. Playback bytes come from the controller's
 * selection, and captured bytes are converted and handed back with controller.setSamples.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class SoundCard {
  public AudioFormat audioFormat;
  public SourceDataLine sourceDataLine = null;
  public TargetDataLine targetDataLine = null;
  public byte[][] buf = new byte[10000][]; // capture buffer of 1024 byte blocks
  public double[] samples = null;
  public boolean runPlay = false;
  public boolean runCapture = false;
  public Thread playThread = null;
  public Thread captureThread = null;
  public Quantize quantize = new Quantize();
  /**
   * Set while a thread holds the samples; it is read and changed only inside the synchronized
   * lockSamples and unlockSamples.
   */
  boolean samplesLocked = false;
  Controller controller;

  // constructor
  public SoundCard(Controller controller) {
    this.controller = controller;
    audioFormat = new AudioFormat( //
            FeatureExtractionParameters.samplingrate, 16, 1, true, false);
  }

  /**
   * Returns a copy taken under the lock, so later writes to samples do not change the caller's
   * array.
   */
  public double[] getSamples() {
    lockSamples();
    double[] newSamples = new double[samples.length];
    for (int i = 0; i < newSamples.length; i++)
      newSamples[i] = samples[i];
    unlockSamples();
    return newSamples;
  }

  // store samples in samples.
  public void setSamples(double [] newSamples) {
    lockSamples();
    for (int i = 0; i < newSamples.length; i++)
      samples[i] = newSamples[i];
    unlockSamples();
  }

  // Waits until no other thread holds samples, then holds them. The check and the set are made
  // under the lock, so two threads cannot both find samples free.
  synchronized void lockSamples() {
    // The loop checks the flag again after each wake-up. An interrupt is ignored, so the thread
    // keeps waiting rather than taking the samples early.
    while (samplesLocked)
      try {
        wait();
      } catch (InterruptedException e) {
      }
    samplesLocked = true;
  }

  synchronized void unlockSamples() {
    samplesLocked = false;
    // Wakes every waiting thread; each checks the flag again and only one of them gets the lock.
    notifyAll();
  }

  public void stop() {
    resetLines();
  }

  public void resetLines() {
    // Clearing both flags makes a running playBuf or capture loop end at its next check; this is
    // how stop() ends playback or recording.
    runPlay = false;
    runCapture = false;
  }

  // ----------------------------- PLAY -----------------------
  public void play() {
    resetLines();
    try {
      // Waits for the earlier thread to end, so it has released the samples lock and its line
      // before a new thread starts.
      if (playThread != null)
        playThread.join();
      if (captureThread != null)
        captureThread.join();
      playThread = new PlayThread();
      // Set before start so the new thread's loop runs.
      runPlay = true;
      playThread.start();
    } catch (Exception e) {
      System.out.println(e);
      System.exit(0);
    }
  }

  class PlayThread extends Thread {
    private void playBuf(byte[] b) {
      int chunkSize = 512;
      for (int i = 0; i < b.length && runPlay; i += chunkSize) {
        // The last chunk is cut to what is left; e.g. 1300 bytes are written as 512, 512 and 276.
        if (chunkSize + i > b.length)
          chunkSize = b.length - i;
        sourceDataLine.write(b, i, chunkSize);
      }
    }

    public void run() {
      // samples stay held for the whole playback and must also be released on the early return.
      lockSamples();
      double[] newSamples = controller.selectedSamples();
      if(newSamples==null) {
        unlockSamples();
        return;
      }
      byte[] sampleBytes = quantize.signedpcm(newSamples, 0, newSamples.length);
      System.out.println("bytes ready");

      try {
        sourceDataLine = AudioSystem.getSourceDataLine(audioFormat);
        sourceDataLine.open(audioFormat);
        sourceDataLine.start();
        playBuf(sampleBytes);
        Thread.sleep(50);
        // drain blocks until the line has played everything written, so playDone is called after
        // the sound has ended.
        sourceDataLine.drain();
        System.out.println("drained");
        sourceDataLine.stop();
        sourceDataLine.close();
        sourceDataLine = null;
        controller.playDone();
      } catch (Exception e) {
        System.out.println(e);
        if (sourceDataLine != null) sourceDataLine.close();
        sourceDataLine = null;
      }
      unlockSamples();

    }
  }

  // ---------------------------- RECORD --------------------------------
  public void getTargetDataLine() {
    resetLines();
    DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
    try {
      targetDataLine = (TargetDataLine) AudioSystem.getLine(info);
    } catch (Exception e) {
      System.out.println(e);
      targetDataLine = null;
    }
  }

  public void record() {
    resetLines();
    try {
      if (playThread != null)
        playThread.join();
      if (captureThread != null)
        captureThread.join();
      captureThread = new CaptureThread();
      runCapture = true;
      captureThread.start();
    } catch (Exception e) {
      System.out.println(e);
      System.exit(0);
    }
  }

  class CaptureThread extends Thread {

    public void run() {
      lockSamples();
      int i = 0;
      try {
        targetDataLine = AudioSystem.getTargetDataLine(audioFormat);
        targetDataLine.open(audioFormat);
        targetDataLine.start();
        // Reads 1024-byte blocks until runCapture is cleared or all 10000 slots are filled; each
        // read waits until its block is full.
        for (; runCapture; i++) {
          if (i >= buf.length)
            break;
          buf[i] = new byte[1024];
          targetDataLine.read(buf[i], 0, buf[i].length);
        }
        targetDataLine.stop();
        targetDataLine.close();
      } catch (Exception e) {
        System.out.println(e);
        System.exit(-1);
      }
      // Every block but the last one counted is kept; e.g. i = 5 gives 4 blocks, or 4096 bytes. If
      // no block was read, i is 0 and usable is held at 0, giving an empty buffer.
      int usable = i-1;
      if(usable<0) usable=0;
      byte[] totalbuf = new byte[usable * 1024];
      int totali = 0;
      for (int j = 0; j < usable; j++) {
        for (int k = 0; k < 1024; k++) {
          totalbuf[totali] = buf[j][k];
          totali++;
        }
      }
      // create samples from buf
      samples = quantize.signedpcm(totalbuf);
      controller.setSamples(samples);
      unlockSamples();

    }
  }

}
