// Stand-in for the cn.pda.serialport helpers of the handheld reader API; this part is plain work.
package cn.pda.serialport;

import java.util.HexFormat;

public class Tools {
  /** The first size bytes of b in upper-case hex. */
  public static String Bytes2HexString(byte[] b, int size) {
    return HexFormat.of().withUpperCase().formatHex(b, 0, size);
  }
}
