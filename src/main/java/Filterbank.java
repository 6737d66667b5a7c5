//-------------------------------------
// Mel-Filterbank for Speech Processing
//-------------------------------------

public class Filterbank {

  // public constants
  public int      samplingrate;
  public int      framewidth;
  public double   minfreq;      // lowest frequency in HZ
  public double   maxfreq;      // highest frequency in HZ
  public  int     numchannels;  // number of channels = filters
  public  double[] midfreq;     // midfrequencies for filters  
  public  double[][] kernels;   // filter kernels
  public  int[]  first;         // first component of filter
  public  int[]  last;          // last component of filter

  // construct a filterbank with given dimensions
  // samplingrate       [in Hz]
  // framewidth
  // minfreq
  // maxfreq
  // numchannels
  public Filterbank(int _samplingrate, int _framewidth,
		    double _minfreq, double _maxfreq, int _numchannels) 
  {
    // An invalid range ends the whole process rather than throwing.
    if ((_minfreq < 0) || (_maxfreq <= _minfreq)) {
      System.out.println("invalid frequency range");
      System.exit(-1);
    }
    samplingrate = _samplingrate;
    framewidth   = _framewidth;
    minfreq      = _minfreq;
    maxfreq      = _maxfreq;      
    numchannels  = _numchannels;
    
    kernels      = new double[numchannels][];
    first        = new int[numchannels];
    last         = new int[numchannels];

    setmidfrequencies();
    setkernels();
  }

  // mid frequencies
  public double [] midFrequencyHz() { // accessor function
    return midfreq; 
  }
  private void setmidfrequencies() {
    double melmin   = melfromhz(minfreq);
    // The mel range is split into numchannels+1 equal gaps, so the centers lie strictly inside and
    // minfreq/maxfreq act as the outer triangle edges.
    double delta    = (melfromhz(maxfreq) - melmin) / (numchannels + 1);
    midfreq         = new double[numchannels];
    
    for (int i = 0; i < numchannels; i++) {
      midfreq[i]    = hzfrommel(melmin + (i + 1) * delta);
      // Centers must stay below Nyquist, inside the range and non-decreasing, or the process
      // exits.
      if ((midfreq[i] < 0) ||
	  (midfreq[i] >= samplingrate / 2.0) ||
	  (midfreq[i] < minfreq) || (midfreq[i] > maxfreq)) 
      {
	System.out.println("error in midfreq");
	System.exit(-1);
      }
      if ((i > 0) && (midfreq[i-1] > midfreq[i])) {
	System.out.println("error in midfreq");
	System.exit(-1);
      }
    }
  }

  // convert frequency scale to Mel Frequency
  public double melfromhz(double hz) {
    // mel = 2595*log10(1 + hz/700), for example 700 Hz gives about 781.2 mel. hzfrommel is the
    // exact inverse.
    return 2595.0 * Math.log(1.0 + hz / 700.0) / Math.log(10.0);
  }

  // reverse conversion to restore frequency
  public double hzfrommel(double mel) {
    return 700.0 * (Math.pow(10.0,mel / 2595.0) - 1.0);
  }

  // return filter kernel
  public double[] kernel(int i) {
    return kernels[i];
  }

  // return index of first signal component used by i-th mel filter 
  public int firstindex(int i) {
    return first[i];
  }

  // return index of last signal component used by i-th mel filter 
  public int lastindex(int i) {
    return last[i];
  }

  // build a triangular Kernel for frequencies
  // from  lower to upper with peak at center
  // scale to have total weight 1 
  // return kernel values for the frequency indices first..last
  public double[] trikernel(double lower, double center, double upper,
			    int first, int last) 
  {
    // A height of 2/(upper-lower) gives the triangle unit area. lscale and rscale are the slopes
    // of its two sides.
    double height  = 2.0 / (upper - lower);
    double lscale  = height / (center - lower);
    double rscale  = height / (upper - center);
    double[] kern  = new double[last - first + 1];
    
    for (int i = first; i <= last; i++) { 
      int j        = i - first; 
      // Bin i sits at samplingrate*i/framewidth Hz, which is 31.25 Hz per bin at 8000/256.
      double hz    = (double) samplingrate * i / framewidth;
      if (hz < center) 
	kern[j]    = lscale * (hz - lower);
      else 
	kern[j]    = height - rscale * (hz - center);
    }
    return kern;
  }

  // find a frequency index near given frequency
  public int frequencyindex(double hz) {
    // Rounds to the nearest bin and clamps to 0..framewidth/2-1, so the result is always a valid
    // powerspectrum index. For example 3700 Hz gives 118.4, which becomes 118.
    return Math.min(Math.max((int) Math.rint(framewidth
					     * hz / samplingrate),0),framewidth /2-1);
  }
 
  public int frequencyIndexFloor(double hz) {
    return (int) Math.floor(framewidth * hz
			    / samplingrate); 
  }

  public int frequencyIndexCeil(double hz) {
    return (int) Math.ceil(framewidth * hz
			   / samplingrate);
  }
  
  // set all filter kernels as triangles
  private void setkernels() {
    int[] bound       = new int[numchannels + 2];
    bound[0]          = frequencyindex(minfreq);
    bound[bound.length - 1] = frequencyindex(maxfreq);
    for (int i = 0; i < numchannels; i++)
      bound[i + 1]    = frequencyindex(midfreq[i]);

    // lowest filter uses min freq as lower bound
    first[0]          = frequencyIndexCeil(minfreq);
    last[0]           = frequencyIndexFloor(midfreq[1]);
    kernels[0]        = trikernel(minfreq,midfreq[0],midfreq[1],
				  first[0],last[0]);
    
    // general filters
    for (int i = 1; i < numchannels - 1; i++) {        
      first[i]        = frequencyIndexCeil(midfreq[i-1]);
      last[i]         = frequencyIndexFloor(midfreq[i+1]);
      kernels[i]      = trikernel(midfreq[i-1],midfreq[i],midfreq[i+1],
				  first[i],last[i]);
    }        

    // highest filter uses max freq as upper bound
    first[numchannels-1] = frequencyIndexCeil(midfreq[numchannels-2]);       
    last[numchannels-1]  = frequencyIndexFloor(maxfreq);       
    kernels[numchannels-1] =
      trikernel(midfreq[numchannels-2],midfreq[numchannels-1],
		maxfreq,first[numchannels-1],last[numchannels-1]); 
  }
  
  // compute filter bank output from short time spectrum
  public void filterbank(double[] input, double[] output) {
    // Only the output length is checked. input must reach at least index last[i] for every
    // channel.
    if (output.length != numchannels) {
      System.out.println("memory not allocated in filterbank");
      System.exit(-1);
    }
    for (int i = 0; i < numchannels; i++) {
      double sum = 0.0;
      int index   = 0;
      for (int j = first[i]; j <= last[i]; j++) {
	// index runs 0..last-first, matching the array built by trikernel.
	sum += kernels[i][index] * input[j];
	index++;
      }
      output[i] = sum; 
    } 
  }
}
