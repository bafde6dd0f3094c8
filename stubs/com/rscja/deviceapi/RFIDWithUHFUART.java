// Stand-in for the com.rscja.deviceapi UART reader API: a plain reader with no hardware. The tags
// in its field are the EPCs, in hex and separated by commas, of the system property uhf.tags.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

public class RFIDWithUHFUART {
  private static final RFIDWithUHFUART INSTANCE = new RFIDWithUHFUART();
  private static final int EPC_BANK = 1;

  private final Deque<UHFTAGInfo> buffer = new ArrayDeque<>();
  private boolean powered = false;
  private int power = 30;
  private byte frequencyMode = 0;

  public static RFIDWithUHFUART getInstance() {
    return INSTANCE;
  }

  public synchronized boolean init() {
    powered = true;
    return true;
  }

  /** Puts one read of each tag in the field into the buffer. */
  public synchronized boolean startInventoryTag() {
    if (!powered) {
      return false;
    }
    for (String epc : tagsInField()) {
      buffer.add(new UHFTAGInfo(epc));
    }
    return true;
  }

  /** The next read, or null when the buffer is empty. */
  public synchronized UHFTAGInfo readTagFromBuffer() {
    return buffer.poll();
  }

  public synchronized boolean stopInventory() {
    return true;
  }

  /**
   * Reads cnt words of bank from word ptr on the first tag whose filter bank holds filterData in
   * its filterCnt bits from bit filterPtr. Only the EPC bank is kept: a CRC word, a PC word, the EPC.
   */
  public synchronized String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                                      String filterData, int bank, int ptr, int cnt) {
    int filterFrom = filterPtr / 4;
    int filterTo = filterFrom + filterCnt / 4;
    for (String epc : tagsInField()) {
      String epcBank = String.format("0000%04X%s", (epc.length() / 4) << 11, epc);
      if (filterBank == EPC_BANK && filterTo <= epcBank.length()
          && epcBank.substring(filterFrom, filterTo).equalsIgnoreCase(filterData)) {
        int from = ptr * 4;
        int to = from + cnt * 4;
        return bank == EPC_BANK && to <= epcBank.length() ? epcBank.substring(from, to) : null;
      }
    }
    return null;
  }

  public synchronized int getPower() {
    return power;
  }

  public synchronized boolean setPower(int power) {
    if (power < 1 || power > 30) {
      return false;
    }
    this.power = power;
    return true;
  }

  public synchronized int getFrequencyMode() {
    return frequencyMode;
  }

  public synchronized boolean setFrequencyMode(byte frequencyMode) {
    if (frequencyMode < 0) {
      return false;
    }
    this.frequencyMode = frequencyMode;
    return true;
  }

  private static List<String> tagsInField() {
    return Arrays.stream(System.getProperty("uhf.tags", "").split(","))
        .map(String::trim).filter(epc -> !epc.isEmpty()).collect(Collectors.toList());
  }
}
