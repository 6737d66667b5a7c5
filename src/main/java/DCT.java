//-----------------------------------------------------------
// Discrete Cosine Transform of the log filterbank output
//-----------------------------------------------------------

public class DCT {
  /**
   * Row i is basis function i over the numfilters inputs, computed once so that each dct call is
   * only multiply-adds.
   */
  private double[][] cosine;   // cos(pi*i*(j+0.5)/numfilters)

  public DCT(int numfilters, int numdct) {
    if ((numfilters <= 0) || (numdct <= 0)) {
      System.out.println("numfilters and numdct must be positive");
      System.exit(-1);
    }
    cosine = new double[numdct][numfilters];
    for (int i = 0; i < numdct; i++)
      for (int j = 0; j < numfilters; j++)
	cosine[i][j] = Math.cos(Math.PI * i * (j + 0.5) / numfilters);
  }

  /**
   * output[i] is the unscaled sum over j of input[j]*cos(pi*i*(j+0.5)/numfilters), so output[0] is
   * the plain sum of the inputs. The input length must be numfilters and the output length numdct,
   * or the process exits.
   */
  public void dct(double[] input, double[] output) {

    // check on dimensions ...
    if ((output.length != cosine.length)
	|| (input.length != cosine[0].length))
    {
      System.out.println("dct dimension mismatch");
      System.exit(-1);
    }

    for (int i = 0; i < output.length; i++) {
      double sum = 0.0;
      for (int j = 0; j < input.length; j++)
	sum += cosine[i][j] * input[j];
      output[i] = sum;
    }
  }
}
