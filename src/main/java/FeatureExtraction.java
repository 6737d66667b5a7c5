//--------------------------------------------
// Feature Extraction, online and offline
//--------------------------------------------
public class FeatureExtraction {
  
  // feature extraction parameters
  private int    samplingrate = FeatureExtractionParameters.samplingrate;
  /**
   * Each parameter is copied once, when the object is built, so changing
   * FeatureExtractionParameters later does not affect this instance.
   */
  private int    framewidth   = FeatureExtractionParameters.framewidth;
  private int    frameshift   = FeatureExtractionParameters.frameshift;
  private double minfreq      = FeatureExtractionParameters.minfreq;
  private double maxfreq      = FeatureExtractionParameters.maxfreq;
  private int    numfilters   = FeatureExtractionParameters.numfilters;
  private int    numdct       = FeatureExtractionParameters.numdct;
  private double logoffset    = FeatureExtractionParameters.logoffset;
  private int    featuredim   = FeatureExtractionParameters.featuredim;
  
  // storage area for intermediate values
  double[] samples;
  /**
   * These work buffers are allocated once and overwritten by every frame, so the public arrays
   * show only the most recent frame's intermediate values.
   */
  double[] sampleblock;
  public  double[] winsampleblock;
  public  double[] powerspectrum;
  public  double[] filterbankoutput;
  public  double[] logoutput;
  public  double[] dctoutput;
  public  double[] ltsoutput;
  
  // the building blocks of feature extraction
  Frame              frame;
  HammingWindow        window;
  FFT              fft;
  Filterbank       filterbank;
  Log              log;
  DCT              dct;
  LongTermMeanSubtraction lts;
  Regression       regression;

  //-------------------------------------------
  // Initialization of all necessary resources
  //-------------------------------------------
  public FeatureExtraction() {    
  
    // set variables
    window     = new HammingWindow(framewidth);
    // The window and FFT are sized to framewidth, and the filterbank maps that frame length to
    // frequency bins, so all three must share framewidth.
    frame      = new Frame();
    fft        = new FFT(framewidth);
    filterbank = new Filterbank(samplingrate,framewidth,minfreq,maxfreq,numfilters);
    log        = new Log(logoffset);
    dct        = new DCT(numfilters,numdct);
    lts        = new LongTermMeanSubtraction();
    regression = new Regression();  

    // allocate memory for intermediate values
    sampleblock      = new double[framewidth];
    winsampleblock   = new double[framewidth];
    // The power spectrum keeps framewidth/2 bins, for example 128 for 256. The filterbank reads up
    // to bin floor(256*3700/8000) = 118, which fits.
    powerspectrum    = new double[framewidth/2];
    filterbankoutput = new double[numfilters];
    logoutput        = new double[numfilters];
    dctoutput        = new double[numdct];
    ltsoutput        = new double[numdct];
  }

  //-------------------------------------------
  // Return feature dimension
  //-------------------------------------------
  public int featureDim() {
    // featuredim is its own parameter and is not derived from numdct, while features() always
    // builds rows of 2*numdct columns.
    return featuredim;
  }

  //-------------------------------------------
  // Initialize online feature extraction
  //-------------------------------------------
  public void init() { 
    // Call this before a new stream: it zeroes the frame buffer, and it makes the mean subtraction
    // and the regression re-seed from the next frame.
    frame.init(); 
    lts.init(); 
    regression.init();
  }

  //-------------------------------------------
  // Online feature extraction
  //-------------------------------------------
  public void onlinefeatures(double[] samples, double[] features) {
    // samples must hold exactly frameshift values, and features must hold 2*numdct values. Each
    // call shifts these samples into the frame buffer and runs one frame through every stage.
    frame.frame(samples,sampleblock);
    window.window(sampleblock,winsampleblock);
    fft.powerspectrum(winsampleblock,powerspectrum);
    filterbank.filterbank(powerspectrum,filterbankoutput);
    log.log(filterbankoutput,logoutput);
    dct.dct(logoutput,dctoutput);
    // The mean subtraction and the regression keep state between calls. The static half of
    // features is the frame from two calls earlier.
    lts.longtermmeansubtraction(dctoutput,ltsoutput);
    regression.regression(ltsoutput,features);
  }

  //------------------------------------------------------------
  // Batch feature extraction: return one feature vector per row
  //------------------------------------------------------------
  public double[][] features(double[] samples) {
    // A signal with 8000 samples gives (8000-256)/128+1 = 61 frames. A signal shorter than one
    // frame gives 1 zero-padded frame.
    int frames = frame.numframes(samples);
    double[][] dctfeat = new double[frames][numdct];
    double[][] ltsfeat = new double[frames][numdct];
    double[][] feat    = new double[frames][2*numdct];
    for (int t = 0; t < frames; t++) {
      // Frames are cut by index from the whole signal, and the DCT writes straight into row t, so
      // all cepstra exist before the sequence-level steps run.
      frame.frame(samples,t,sampleblock);
      window.window(sampleblock,winsampleblock);
      fft.powerspectrum(winsampleblock,powerspectrum);
      filterbank.filterbank(powerspectrum,filterbankoutput);
      log.log(filterbankoutput,logoutput);
      dct.dct(logoutput,dctfeat[t]);
    }
    // The online flag decides how these steps run: either each frame in turn with reset state, or
    // with whole-sequence means and centred deltas.
    lts.longtermmeansubtraction(dctfeat,ltsfeat);
    regression.regression(ltsfeat,feat);
    return feat;
  }

  /**
   * Prints one vector, one value per line, under a frame label.
   */
  void printVector(double[] y, int frame) {
    System.out.println("Frame Nr. " + frame);
    for (int i = 0 ; i < y.length ; i++)
      System.out.println(""+y[i]);
    System.out.println("");
  }
}
