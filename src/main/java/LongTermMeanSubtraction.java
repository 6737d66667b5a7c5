//--------------------------------------------------------
// Long Term Mean Substraction to regularize
//--------------------------------------------------------

public class LongTermMeanSubtraction {

  // storage variables
  double[] longtermmean = new double[FeatureExtractionParameters.numdct];
  /**
   * buffer holds the previous input, and longtermmean holds a running mean. Both have numdct
   * entries, so inputs must not be longer.
   */
  double[] buffer       = new double[FeatureExtractionParameters.numdct];
  /**
   * Weight kept by the old mean at each update: 0.5 mixes old mean and previous frame equally.
   */
  double   alpha        = FeatureExtractionParameters.ltsalpha;
  boolean  initialized = false;

  public LongTermMeanSubtraction() { }

  public void init(){ initialized = false; }

  //----------------------------------------------------------
  // Online long term mean subtraction 
  //----------------------------------------------------------
  public void longtermmeansubtraction(double[] input, double[] output) {
    
    // initialize on first call
    if (!initialized) {
      // Seeding the mean and the buffer with the first input makes the first output exactly zero:
      // x - 0.5*(x+x).
      for (int i = 0; i < input.length ; i++) {
	longtermmean[i] = input[i];
	buffer[i]       = input[i];
      }
      initialized = true;
    }

    // perform long term mean substraction
    for (int i = 0 ; i < input.length ; i++) {
      // The output is the previous frame minus the average of the current mean and the current
      // input, so results lag the input by one call.
      output[i] = buffer[i] -
      0.5 * (longtermmean[i] + input[i]);
      // The mean is updated only after the output is computed, and it uses the previous frame, not
      // the current one.
      longtermmean[i] = alpha * longtermmean[i]
	+(1.0-alpha) * buffer[i];
      buffer[i] = input[i];
    }
  }

  //----------------------------------------------------------
  // Batch version for long term mean subtraction
  //----------------------------------------------------------
  public void longtermmeansubtraction(double[][] input, double[][] output) {

    // The online branch resets state, so each batch call starts fresh, and it reproduces per-frame
    // streaming results.
    if (FeatureExtractionParameters.online) {
      init();
      for (int t = 0; t < input.length; t++) 
	longtermmeansubtraction(input[t],output[t]);  
    }
    else {
      // An empty sequence is left untouched. Otherwise each dimension is handled on its own.
      if (input.length == 0) return;
      int n = input[0].length;
      for (int i = 0; i < n; i++) {
	longtermmeansubtraction(input,output,i);
      }
    }
  }

  private void longtermmeansubtraction(double[][] input, double[][] output, 
				       int i) 
  {
    // Subtracts the plain mean over all frames in this dimension, so every output column sums to
    // about zero.
    double mean = 0.0;
    for (int t = 0; t < input.length; t++) mean = mean + input[t][i];
    mean = mean / input.length;
    for (int t = 0; t < input.length; t++)
      output[t][i] = input[t][i] - mean;
  }
}
