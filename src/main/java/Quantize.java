//---------------------------------------------------
// Convert a pair of bytes in "Signed 16bit PCM little endian"
// to double sample point
//---------------------------------------------------

public class Quantize {
  // convert pair of bytes to a double value
  public double signedpcm(byte b1, byte b2) {
    // b1 is the low byte and b2 the high byte. Masking stops sign extension, and the short cast
    // restores the sign: FF FF gives -1, and 00 80 gives -32768.
    return (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
  }

  // convert array of bytes to double values
  public  double[] signedpcm(byte[] bytes) {
    // An odd trailing byte is ignored.
    double[] samples = new double[bytes.length / 2];
    signedpcm(bytes,samples);
    return samples;
  }

  // convert array of bytes to scaled double values
  public void signedpcm(byte[] bytes, double[] samples) {
    if (2 * samples.length != bytes.length) {
      System.out.println("error in allocation");
    }
    
    for (int i = 0; i < samples.length; i++) {
      samples[i] = signedpcm(bytes[2*i],bytes[2*i+1]);
    }
  }

  //---------------------------------------------------
  // Convert a double to pair of bytes in order be stored 
  // in a file or audio buffer
  //---------------------------------------------------
  public void signedpcm(double x, byte[] b) {
    // Adding 0.5 before flooring rounds to nearest on both sides of zero, for example -1.7
    // becomes -2.
    short s    = (short) Math.floor(x + 0.5);
    // Low byte first, matching the little-endian reading order above.
    b[0] = (byte) (0x00FF & s);
    b[1] = (byte) (s >> 8);
  }

  
  public byte[] signedpcm(double[] samples, int start, int stop) {
    // stop is exclusive, and each sample takes two bytes.
    byte byteArray[] = new byte[2*(stop-start)];
    int pos = 0;
    byte b[] = new byte[2];
    for (int i = start; i < stop; i++) {
      signedpcm(samples[i],b);
      byteArray[pos] = b[0]; pos++;
      byteArray[pos] = b[1]; pos++;     
    }

    return byteArray;
  }

}
