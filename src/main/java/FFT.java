//-----------------------------------------------------------
// Fast Fourier Transform (radix 2) for the power spectrum
//-----------------------------------------------------------

public class FFT {
  private int      framewidth;
  /**
   * Half a period is enough, because the index k*step stays below half*step = framewidth/2.
   */
  private double[] cosine;      // cos(2*pi*k/framewidth), k < framewidth/2
  private double[] sine;        // sin(2*pi*k/framewidth), k < framewidth/2
  private int[]    reversed;    // bit reversed index
  /**
   * re and im are scratch arrays reused by every call, so one FFT object holds state while it
   * runs.
   */
  private double[] re;
  private double[] im;

  public FFT(int _framewidth) {
    // n & (n-1) clears the lowest set bit, which gives zero only for powers of two; 1 is rejected
    // separately.
    if ((_framewidth <= 1) || ((_framewidth & (_framewidth - 1)) != 0)) {
      System.out.println("framewidth must be a power of two");
      System.exit(-1);
    }
    framewidth = _framewidth;
    cosine     = new double[framewidth / 2];
    sine       = new double[framewidth / 2];
    for (int k = 0; k < framewidth / 2; k++) {
      cosine[k] = Math.cos(2.0 * Math.PI * k / framewidth);
      sine[k]   = Math.sin(2.0 * Math.PI * k / framewidth);
    }
    reversed = new int[framewidth];
    for (int i = 1; i < framewidth; i++)
      reversed[i] = (reversed[i >> 1] >> 1) | ((i & 1) * framewidth / 2);
    re = new double[framewidth];
    im = new double[framewidth];
  }

  //---------------------------------------------------------
  // output[k] = |X(k)|^2, not normalized, k < output.length
  //---------------------------------------------------------
  public void powerspectrum(double[] input, double[] output) {

    // check on dimensions ...
    if ((input.length != framewidth)
	|| (output.length > framewidth)
	|| (output.length <= 0))
    {
      System.out.println("fft dimension mismatch");
      System.exit(-1);
    }

    for (int i = 0; i < framewidth; i++) {
      // Storing the input in bit-reversed order lets the in-place butterflies finish with the bins
      // in natural order.
      re[reversed[i]] = input[i];
      im[reversed[i]] = 0.0;
    }

    // butterflies of growing size, twiddle factor e^(-2*pi*i*k/size)
    for (int size = 2; size <= framewidth; size *= 2) {
      int half = size / 2;
      // step is the stride through the twiddle tables. For framewidth 256 and size 4 it is 64,
      // which picks angles that are multiples of 2*pi/4.
      int step = framewidth / size;
      for (int start = 0; start < framewidth; start += size) {
	for (int k = 0; k < half; k++) {
	  int a     = start + k;
	  int b     = a + half;
	  double c  = cosine[k * step];
	  double s  = sine[k * step];
	  // (tr, ti) is (c - i*s) times (re[b] + i*im[b]), the value at b rotated by e^(-i*theta),
	  // before the sum and difference with the value at a.
	  double tr = c * re[b] + s * im[b];
	  double ti = c * im[b] - s * re[b];
	  re[b] = re[a] - tr;
	  im[b] = im[a] - ti;
	  re[a] = re[a] + tr;
	  im[a] = im[a] + ti;
	}
      }
    }

    // Only the first output.length bins are returned, for example 128 of 256 in the tests.
    for (int k = 0; k < output.length; k++)
      output[k] = re[k] * re[k] + im[k] * im[k];
  }
}
