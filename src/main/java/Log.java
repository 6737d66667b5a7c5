/**
 * Takes the natural log of each value plus a positive offset, so a zero filterbank output becomes
 * log(offset) and never negative infinity.
 */
public class Log {
  private double offset;

  public Log(double _offset) {
    if (_offset <= 0.0) {
      System.out.println("offset must be positive");
      System.exit(-1);
    }
    offset = _offset;    
  }

  public void log(double[] input, double[] output) {
    if ((input.length != output.length) || (input.length <= 0)) {
      System.out.println("log dimension mismatch");
      System.exit(-1);
    }
    for (int i = 0; i < input.length; i++) {
      output[i] = Math.log(input[i] + offset);
    }
  }
}
