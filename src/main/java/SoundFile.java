/*
 * Loads and saves sound data as arrays of doubles. read() opens a file through AudioSystem and
 * rejects anything that is not mono, at the given sampling rate, 2 bytes per frame and signed PCM.
 * It then turns each byte pair into a double with Quantize. write() turns doubles into bytes with
 * Quantize and saves them as a 16-bit mono little-endian WAVE file. Both methods report failure
 * through errormessage, which is cleared at the start of each call, and read() also returns null.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/* SoundFile:
 * Read and write sound files.
 * Assumes sound files are mono, 16 bit signed PCM without compression.
 */
public class SoundFile {
  public int samplingrate;
  Quantize quantize = new Quantize();
  /**
   * Null after a successful read or write; otherwise it holds a text that names the file and the
   * problem.
   */
  String errormessage = null;

  // constructor
  public SoundFile(int samplingrate) {
    this.samplingrate = samplingrate;
  }

  // read a sound file
  public double[] read(String filename) {
    byte[] samplebytes;
    errormessage = null;
    File soundfile = null;
    AudioInputStream audioInputStream;
    double[] samples;

    // open audio
    soundfile = new File(filename);
    try {
      audioInputStream = AudioSystem.getAudioInputStream(soundfile);
    } catch (UnsupportedAudioFileException e) {
      System.out.println("unsupported audio file format");
      errormessage = "error: " + filename + " unsupported audio file format";
      return null;
    } catch (IOException e) {
      errormessage = "error: could not open " + filename;
      System.out.println("IO error");
      return null;
    }

    try {
      // check audio properties
      AudioFormat format = audioInputStream.getFormat();
      if (format.getChannels() != 1) {
        errormessage = "error: " + filename + " is not mono";
        return null;
      }
      // The int rate is widened to float for the compare, so the file's rate must match it
      // exactly.
      if (samplingrate != format.getSampleRate()) {
        System.out.println("wrong sampling rate");
        errormessage = "error " + filename + " has wrong samplingrate";
        return null;
      }
      // With one channel, two bytes per frame means 16-bit samples.
      if (format.getFrameSize() != 2) {
        System.out.println("wrong frame size");
        errormessage = "error " + filename + " has wrong framesize";
        return null;
      }
      if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
        System.out.println("not signed PCM");
        errormessage = "error: " + filename + " is not signed PCM";
        return null;
      }

      // read audio bytes
      int availableBytes = audioInputStream.available();
      samplebytes = new byte[availableBytes];
      int totalRead = audioInputStream.read(samplebytes);
      if (totalRead != availableBytes) {
        System.out.println("read error");
        errormessage = "error: " + filename + " read error";
        return null;
      }
      // convert 2 byte samples to double values, respecting endianness
      boolean bigEndian = format.isBigEndian();
      // Two bytes make one sample, so an odd trailing byte is dropped.
      samples = new double[totalRead / 2];
      for (int i = 0; i < samples.length; i++) {
        // The low byte is passed first in both cases: for big-endian data it is the second byte of
        // each pair, for little-endian data the first.
        if (bigEndian)
          samples[i] = quantize.signedpcm(samplebytes[2 * i + 1], samplebytes[2 * i]);
        else
          samples[i] = quantize.signedpcm(samplebytes[2 * i], samplebytes[2 * i + 1]);
      }
    } catch (Exception e) {
      errormessage = "error: " + filename + " IO error";
      System.out.println("IO error");
      return null;
    } finally {
      // Runs on every path after the stream opened, including the early returns for a wrong
      // format.
      try {
        audioInputStream.close();
      } catch (IOException e) {
      }
    }

    return samples;
  }

  // write a sound file
  public void write(String filename, double[] data) {
    int nsamples = data.length;
    byte[] samples = quantize.signedpcm(data, 0, nsamples);
    File soundFile = new File(filename);
    ByteArrayInputStream bais = new ByteArrayInputStream(samples);
    AudioFormat audioFormat = new AudioFormat(samplingrate, 16, 1, true, false); // PCM, 16 bit samples, mono,
                                                                                 // signed, little endian.
    AudioInputStream audioInputStream = new AudioInputStream(bais, audioFormat, nsamples);
    errormessage = null;
    try {
      System.out.println("writing file " + filename);
      // On failure errormessage is set, and no exception reaches the caller.
      AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, soundFile);
    } catch (Exception e) {
      System.out.println("error writing file " + filename);
      errormessage = "error: could not write " + filename;
    }
  }

}
