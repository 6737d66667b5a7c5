//-----------------------------------------------------------
// Frame windows out of a sequence of speech samples 
//-----------------------------------------------------------
public class Frame {
  /**
   * Both values come from FeatureExtractionParameters, as does the buffer size, so the buffer
   * length always equals framewidth.
   */
  private int framewidth;
  private int frameshift;
  double[] buffer = new double[FeatureExtractionParameters.framewidth];
  
  /**
   * Zeroes the buffer, so the first frame after init is padded with silence.
   */
  public void init() { 
    for (int i = 0 ; i < buffer.length ; ++i) buffer[i] = 0.0;
  }
  
  public Frame() {
    framewidth   = FeatureExtractionParameters.framewidth;
    frameshift   = FeatureExtractionParameters.frameshift;
    // A width or shift of 1 or less stops the program.
    if ((framewidth <= 1) || (frameshift <= 1)) {
      System.out.println("framewidth/shift must be greater than 1");
      System.exit(-1);
    }
  }


  //------------------------------------------------
  // Return next buffer assuming sequential samples
  //------------------------------------------------
  public void frame(double[] input, double[] output) {
    // Online mode: input must hold exactly frameshift samples. With 256/128, each call moves the
    // newer 128 values down and appends the 128 new ones, so consecutive frames overlap by 128.
    if ((input.length != frameshift)
	|| (output.length != framewidth)) {
      System.out.println("invalid block length");
      System.exit(-1);
    }

    // shift buffer
    for (int i = frameshift; i < framewidth ; ++i)
      buffer[i-frameshift] = buffer[i];

    // append input
    for (int i = 0; i < frameshift ; ++i)
      buffer[framewidth-frameshift+i] = input[i];

    // output buffer
    for (int i = 0; i < framewidth; ++i)
      output[i] = buffer[i];
  }

  //-------------------------------------------------
  // Return frame identified by frame index
  //-------------------------------------------------
  public void frame(double[] input, int index, double[] output) {
    int pos;
    if (output.length !=framewidth) {
      System.out.println("memory allocation error in Frame.frame()");
      System.exit(-1);
    }
    // The frame starts index*frameshift samples in, so index 3 covers samples 384 to 639.
    pos = index * frameshift;
    for (int i=0; i<framewidth;i++) {
      // Positions past the end of the signal are filled with 0.0, so the last frame is
      // zero-padded.
      if (pos >= input.length) output[i] = 0.0;
      else output[i] = input[pos];
      pos++;
    }
  }

  //------------------------------------------------------
  // Return number of frames of a given sequence input
  //------------------------------------------------------
  public int numframes(double[] input) {
    // Counts only frames that start within input.length-framewidth. A trailing remainder shorter
    // than frameshift is dropped, except that a short signal still gives one frame.
    if (input.length < framewidth) return 1;
    else return ((input.length-framewidth)/frameshift + 1);
  }
}
