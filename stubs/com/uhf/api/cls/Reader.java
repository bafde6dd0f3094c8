// Stand-in for the com.uhf.api.cls types of the handheld reader API: only those the module names.
package com.uhf.api.cls;

public class Reader {
  public static class TAGINFO {
    public byte[] EpcId;
  }

  public enum READER_ERR {
    MT_OK_ERR,
    MT_INVALID_PARA
  }

  public enum Region_Conf {
    RG_NONE,
    RG_PRC,
    RG_NA,
    RG_KR,
    RG_EU,
    RG_EU2,
    RG_EU3
  }
}
