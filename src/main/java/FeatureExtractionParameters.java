//-------------------------------------
//             Parameters     
//-------------------------------------
public class FeatureExtractionParameters {

  // signal parameters
  public static int     samplingrate = 8000;
  public static int     framewidth   = 256;
  /**
   * A shift of half the width gives 50% overlap. Online framing expects blocks of exactly this
   * many samples.
   */
  public static int     frameshift   = 128;

  // frequency parameters
  public static double  minfreq      = 200.0;
  public static double  maxfreq      = 3700.0;
  
  // filter bank and cepstrum parameters
  public static int     numfilters   = 15;
  public static int     numdct       = 12;
  /**
   * Must equal 2*numdct, since regression adds one delta per cepstral coefficient.
   */
  public static int     featuredim   = 24;
  public static double  logoffset    = 0.1;

  // online or batch processing
  public static boolean online       = true;

  // smoothing factor of the long term mean subtraction
  public static double  ltsalpha     = 0.5;
}
