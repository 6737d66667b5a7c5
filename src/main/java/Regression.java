//--------------------------------------------------------
// Regression analysis for 5 frames to regress a feature x(t)
// at time t
//--------------------------------------------------------

public class Regression {

  // buffer for 5 time frames
  double[][] buffer = new double[5][FeatureExtractionParameters.numdct];
  boolean  initialized = false;

  public Regression() {  }

  public void init(){ initialized = false; }

  //----------------------------------------------------------
  // Regression
  //----------------------------------------------------------
  public void regression(double[] input, double[] output) {

    // Width comes from the parameters, not from input.length, so input needs at least numdct
    // entries.
    int dimension = FeatureExtractionParameters.numdct;

    // fill the buffer with the first input after init()
    if (!initialized) {
      for (int i = 0; i < 5; i++) {
	for (int j = 0; j < dimension; j++)
	  buffer[i][j] = input[j];	
      }
      initialized = true;
    }

    // cycle and insert new value
    double[] tmp = buffer[4];
    for (int i = 4; i > 0; i--) buffer[i] = buffer[i-1];
    buffer[0]    = tmp;

    for (int i = 0 ; i < dimension ; i++) {
      buffer[0][i]   = input[i];
      // Weights 2,1,0,-1,-2 across the five buffered frames, newest first, divided by 6.
      double sum     = 2.0 * buffer[0][i] + 1.0 * buffer[1][i]
	- 1.0 * buffer[3][i] - 2.0 * buffer[4][i];
      // The static part is the frame from two calls earlier. Until five frames have passed, the
      // older rows hold the first input.
      output[i]           = buffer[2][i];
      // output must hold 2*numdct values.
      output[i+dimension] = sum / 6.0;
    }
  }

  public void regression(double[][] input, double[][] output) {
    
    if (input.length != output.length) {
      System.out.println("memory allocation error in regression");
      System.exit(-1);
    }

    // online regression
    if (FeatureExtractionParameters.online) {
      init();
      for (int t = 0; t < input.length; t++) 
	regression(input[t],output[t]);  
      return;
    }

    // batch processing 
    if (input.length == 0) return;
    int frames = input.length;
    int n      = input[0].length;    // dimension of a frame

    // loop over frames
    for (int t = 0; t < frames ; t++) {
      // loop over dimensions
      for (int i = 0; i < n; i++) {
	// The batch path keeps static features aligned with frame t, with no delay.
	output[t][i] =  input[t][i];       // copy static features unchanged
	double sum   =  0.0;
	for (int k = -2; k <= 2; k++) {              
	  // k = 0 serves as placeholder
	  int index = t + k;
	  // true value for existing frame
	  if ((index >= 0) && (index < frames) && (k != 0)) 
	    sum = sum + input[index][i] * k;
	}
	// At the edges, missing neighbours add nothing. For t = 0 only k = 1 and k = 2 contribute.
	output[t][i+n] = sum / 6.0;
      }
    }
  }
}
