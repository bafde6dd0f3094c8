// Stand-in for the com.handheld.uhfr reader manager: a plain reader with no hardware. The tags in
// its field are the EPCs, in hex and separated by commas, of the system property uhf.tags.
package com.handheld.uhfr;

import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class UHFRManager {
  private static final UHFRManager INSTANCE = new UHFRManager();

  private int[] power = {30, 30};
  private Reader.Region_Conf region = Reader.Region_Conf.RG_NONE;

  public static UHFRManager getInstance() {
    return INSTANCE;
  }

  /** One inventory pass: waits timeout milliseconds, then answers a read of each tag in the field. */
  public List<Reader.TAGINFO> tagEpcTidInventoryByTimer(short timeout) {
    try {
      Thread.sleep(timeout);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    List<Reader.TAGINFO> tags = new ArrayList<>();
    for (String epc : System.getProperty("uhf.tags", "").split(",")) {
      if (!epc.isBlank()) {
        Reader.TAGINFO tag = new Reader.TAGINFO();
        tag.EpcId = HexFormat.of().parseHex(epc.trim());
        tags.add(tag);
      }
    }
    return tags;
  }

  public boolean stopTagInventory() {
    return true;
  }

  /** {read power, write power}. */
  public int[] getPower() {
    return power.clone();
  }

  public Reader.READER_ERR setPower(int readPower, int writePower) {
    if (readPower < 1 || readPower > 30 || writePower < 1 || writePower > 30) {
      return Reader.READER_ERR.MT_INVALID_PARA;
    }
    power = new int[] {readPower, writePower};
    return Reader.READER_ERR.MT_OK_ERR;
  }

  public Reader.Region_Conf getRegion() {
    return region;
  }

  public Reader.READER_ERR setRegion(Reader.Region_Conf region) {
    this.region = region;
    return Reader.READER_ERR.MT_OK_ERR;
  }
}
