//-----------------------------------------
// Hamming Window to window a frame
//-----------------------------------------

public class HammingWindow {
  private double[] hamming;
  
  /**
   * The coefficient is 0.54-0.46*cos(2*pi*i/N), with N and not N-1 in the divisor, so it starts at
   * 0.08 and peaks at i=N/2.
   */
  public HammingWindow(int framewidth) {
    if (framewidth <= 1) {
      System.out.println("framewidth must be greater than 1");
      System.exit(-1);
    }
    hamming    = new double[framewidth];
    for (int i = 0; i < framewidth; i++) {
      hamming[i] = 0.54 - 0.46 * Math.cos(2.0 * Math.PI * ((double) i / framewidth));
    }
  }

  /**
   * Input, output and table must share one nonzero length, or the program stops.
   */
  public void window(double[] input, double[] output) {
    
    // check on dimensions ...
    if ((input.length != output.length)
	|| (input.length != hamming.length)
	|| (input.length <= 0)) 
    {
      System.out.println("window dimension mismatch");
      System.exit(-1);
    }

    // perform windowing ...
    for (int i = 0; i < input.length; i++) 
      output[i] = hamming[i] * input[i];  
  }   
}
