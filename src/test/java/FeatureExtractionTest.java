/*
 * Tests of the feature extraction chain. They check the batch feature shape and repeatability
 * under both settings of the static online flag, and that an online stream restarts after init().
 * They compare FFT and DCT with direct sums, check the filterbank band edges and frame counting,
 * and trace long-term mean subtraction and delta regression on a ramp. restore() puts the shared
 * flag back after each test.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

public class FeatureExtractionTest {
  static double[] noise(int n, long seed) {
    Random random = new Random(seed);
    double[] x = new double[n];
    // A fixed seed makes the noise the same on every run.
    for (int i = 0; i < n; i++) x[i] = 1000.0 * random.nextGaussian();
    return x;
  }

  /**
   * online is static and shared by every FeatureExtraction, so it is reset to keep the tests
   * independent of their order.
   */
  @After public void restore() { FeatureExtractionParameters.online = true; }

  // both settings of online
  @Test public void batchFeaturesGiveOneRowOf24PerFrame() {
    for (boolean online : new boolean[] {true, false}) {
      FeatureExtractionParameters.online = online;
      FeatureExtraction fe = new FeatureExtraction();
      double[] x = noise(1000, 1);
      double[][] rows = fe.features(x);
      // (1000-256)/128 is 5 in integer division, plus 1 gives 6 frames. Each row has 24 values, 12
      // coefficients followed by 12 deltas, as in the regression test.
      assertEquals(6, rows.length);
      assertEquals(24, rows[0].length);
      // The same input gives the same rows on a second call, so batch features carry nothing over
      // between calls.
      assertArrayEquals(rows, fe.features(x));
      assertNotEquals(0.0, rows[3][1], 0.0);
      // 100 samples are fewer than one frame of 256 but still give one zero-padded frame.
      assertEquals(1, fe.features(noise(100, 2)).length);
    }
  }

  // after init() a stream gives the same vectors as on a new FeatureExtraction
  @Test public void onlineFeaturesStartAnewAfterInit() {
    double[] x = noise(1280, 3);
    double[][] first = stream(new FeatureExtraction(), x);
    FeatureExtraction fe = new FeatureExtraction();
    stream(fe, noise(1280, 4));
    fe.init();
    assertArrayEquals(first, stream(fe, x));
  }

  static double[][] stream(FeatureExtraction fe, double[] x) {
    // 1280 samples make 10 blocks of 128, and each call gives one vector.
    double[][] vectors = new double[x.length / 128][24];
    double[] block = new double[128];
    for (int t = 0; t < vectors.length; t++) {
      System.arraycopy(x, 128 * t, block, 0, 128);
      fe.onlinefeatures(block, vectors[t]);
    }
    return vectors;
  }

  @Test public void fftAndDctMatchTheirDirectSums() {
    double[] x = noise(256, 5);
    double[] power = new double[128];
    new FFT(256).powerspectrum(x, power);
    for (int k = 0; k < 128; k++) {
      double re = 0, im = 0;
      for (int n = 0; n < 256; n++) {
	re += x[n] * Math.cos(2 * Math.PI * k * n / 256);
	im -= x[n] * Math.sin(2 * Math.PI * k * n / 256);
      }
      // The tolerance is relative to the bin's power. The +1 keeps it above zero for a bin near
      // zero.
      assertEquals(re * re + im * im, power[k], 1e-6 * (re * re + im * im + 1));
    }
    double[] y = noise(15, 6);
    double[] c = new double[12];
    new DCT(15, 12).dct(y, c);
    for (int i = 0; i < 12; i++) {
      double sum = 0;
      for (int j = 0; j < 15; j++) sum += y[j] * Math.cos(Math.PI * i * (j + 0.5) / 15);
      assertEquals(sum, c[i], 1e-9);
    }
  }

  @Test public void filterbankBandEdgesAndFrameCounting() {
    Filterbank fb = new Filterbank(8000, 256, 200.0, 3700.0, 15);
    // 200 Hz * 256 / 8000 = 6.4, rounded up; 3700 * 256 / 8000 = 118.4, rounded down.
    assertEquals(7, fb.firstindex(0));      // ceil(6.4)
    assertEquals(118, fb.lastindex(14));    // floor(118.4)
    for (int i = 1; i < 15; i++) assertTrue(fb.firstindex(i) <= fb.frequencyindex(fb.midfreq[i]));
    Frame frame = new Frame();
    assertEquals(6, frame.numframes(new double[1000]));
    assertEquals(1, frame.numframes(new double[256]));
    assertEquals(1, frame.numframes(new double[100]));
    double[] out = new double[256];
    // Beyond the three given samples the frame is filled with zeros.
    frame.frame(new double[] {1, 2, 3}, 0, out);
    assertEquals(3.0, out[2], 0.0);
    assertEquals(0.0, out[3], 0.0);
  }

  @Test public void batchMeanSubtractionAndDeltas() {
    FeatureExtractionParameters.online = false;
    int frames = 8;
    double[][] ramp = new double[frames][12];
    for (int t = 0; t < frames; t++)
      for (int i = 0; i < 12; i++) ramp[t][i] = t + i;
    double[][] lts = new double[frames][12];
    new LongTermMeanSubtraction().longtermmeansubtraction(ramp, lts);
    // The column mean over 8 frames of t+4 is 7.5, so mean subtraction leaves t-3.5.
    assertEquals(0 - 3.5, lts[0][4], 1e-12);
    assertEquals(7 - 3.5, lts[7][4], 1e-12);
    double[][] batch = new double[frames][24];
    new Regression().regression(ramp, batch);
    assertEquals(ramp[4][5], batch[4][5], 0.0);
    // For a ramp that rises 1 per frame, the sum of k*(x[t+k]-x[t-k]) over k = 1, 2 is 1*2 + 2*4 =
    // 10, and the test expects it divided by 6. At frame 0 the terms before the start drop out.
    assertEquals(10.0 / 6.0, batch[4][17], 1e-12);
    assertEquals((ramp[1][5] + 2 * ramp[2][5]) / 6.0, batch[0][17], 1e-12);   // only k = 1, 2
    // the online delta of the centre frame, two calls back, is the batch one
    Regression online = new Regression();
    double[] out = new double[24];
    for (int t = 0; t <= 6; t++) online.regression(ramp[t], out);
    // After frames 0 to 6 have been fed, the static part of out is frame 4, two calls behind the
    // last input.
    assertEquals(ramp[4][5], out[5], 0.0);
    assertEquals(batch[4][17], out[17], 1e-12);
  }
}
