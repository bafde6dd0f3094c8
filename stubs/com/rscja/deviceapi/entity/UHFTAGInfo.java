// Stand-in for the com.rscja.deviceapi UART reader API: one tag read, which only the hardware makes.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
  private final String epc;

  public UHFTAGInfo(String epc) {
    this.epc = epc;
  }

  public String getEPC() {
    return epc;
  }
}
