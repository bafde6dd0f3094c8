/*
 * Bridges a UHF RFID handheld reader to React Native JavaScript. ConnectDevice must run first to
 * obtain the reader manager that the other methods use. StartRead starts a background thread that
 * keeps taking inventory and appends each EPC as a hex string to a shared list. GetListTag drains
 * that list, and StopRead clears the loop flag and stops inventory. The remaining methods read or
 * set power and region, reporting 0 on success and -1 on failure.
 */
package com.ralnelix;

import cn.pda.serialport.Tools;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.handheld.uhfr.UHFRManager;
import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ReactModule(name = RalneLixModule.NAME)
public class RalneLixModule extends ReactContextBaseJavaModule {
  public static final String NAME = "RalneLix";
  WritableMap resultData = new WritableNativeMap();

  /**
   * Filled by TagThread and emptied by GetListTag; duplicate reads of the same tag are kept as
   * separate entries.
   */
  private List<String> listTag = Collections.synchronizedList(new ArrayList<>());
  private Boolean connect = false, start = false;
  /**
   * Volatile so a running TagThread sees StopRead's write and leaves its loop after the current
   * round.
   */
  private volatile boolean loopFlag = false;
  private UHFRManager mUhfrManager = null;

  public RalneLixModule(ReactApplicationContext reactContext) {
    super(reactContext);

  }

  @Override
  public String getName() {
    return NAME;
  }


  @ReactMethod
  public void multiply(double a, double b, Promise promise) {
    promise.resolve(a * b);
  }

  @ReactMethod
  public void ConnectDevice(Promise promise) {
    mUhfrManager = UHFRManager.getInstance();
    // Resolves true only when getInstance returned a manager.
    promise.resolve(mUhfrManager != null);
  }

  @ReactMethod
  public void GetListTag(Promise promise) {
    WritableMap item = new WritableNativeMap();
    // TagThread waits while the list is read and drained, so no tag is lost in between.
    synchronized (listTag) {
      for (int i = 0; i < listTag.size(); i++) {
        // Keys follow read order, so two tags give key0 and key1, and numbering restarts at 0
        // after each drain.
        item.putString("key" + i, listTag.get(i));
      }
      listTag.clear();
    }
    promise.resolve(item);
  }

  @ReactMethod
  public void StartRead(Promise promise) {
    if (mUhfrManager != null) {
      loopFlag = true;
      // Each successful call starts another thread sharing the same flag and list.
      new TagThread().start();
    } else {
      loopFlag = false;
    }

    promise.resolve(loopFlag);
  }

  @ReactMethod
  public void StopRead(Promise promise) {
    loopFlag = false;
    // Resolves with the value stopTagInventory returns.
    promise.resolve(mUhfrManager.stopTagInventory());

  }

  class TagThread extends Thread {
    @Override
    public void run() {
      // Keep reading tags while the loop flag is set
      while (loopFlag) {

        // Each pass runs one timed inventory with 50 as the timer argument.
        List<Reader.TAGINFO> tagInfos = mUhfrManager
          .tagEpcTidInventoryByTimer((short) 50);
        for (Reader.TAGINFO tagInfo : tagInfos) {
          byte[] epc = tagInfo.EpcId;
          listTag.add(Tools.Bytes2HexString(epc, epc.length));
        }
      }
    }
  }

  @ReactMethod
  public void GetPower(Promise promise) {
    int[] powers = mUhfrManager.getPower();
    // Only the first element of the power array is returned, or 0 when the reader gives null.
    promise.resolve(powers != null ? powers[0] : 0);
  }

  @ReactMethod
  public void SetPower(int power, Promise promise) {
    // Resolves 0 when the reader answers MT_OK_ERR, otherwise -1.
    if (mUhfrManager.setPower(power, 10) == Reader.READER_ERR.MT_OK_ERR) {
      promise.resolve(0);
    } else {
      promise.resolve(-1);
    }
  }

  @ReactMethod
  public void GetFrequency(Promise promise) {
    Reader.Region_Conf bandMode = mUhfrManager.getRegion();
    // Resolves with the region constant's text form.
    promise.resolve(bandMode.toString());
  }

  @ReactMethod
  public void SetFrequency(int type, Promise promise) {
    Reader.Region_Conf bandMode = Reader.Region_Conf.RG_EU3;
    // Codes 0 to 6 pick a region; any other code, for example 9 or -1, falls back to RG_EU3, the
    // same as 6.
    switch (type) {
      case 0: bandMode = Reader.Region_Conf.RG_PRC; break;
      case 1: bandMode = Reader.Region_Conf.RG_NA; break;
      case 2: bandMode = Reader.Region_Conf.RG_NONE; break;
      case 3: bandMode = Reader.Region_Conf.RG_KR; break;
      case 4: bandMode = Reader.Region_Conf.RG_EU; break;
      case 5: bandMode = Reader.Region_Conf.RG_EU2; break;
      case 6: bandMode = Reader.Region_Conf.RG_EU3; break;
      default: bandMode = Reader.Region_Conf.RG_EU3; break;
    }
    if (mUhfrManager.setRegion(bandMode) == Reader.READER_ERR.MT_OK_ERR) {
      promise.resolve(0);
    } else {
      promise.resolve(-1);
    }

  }
}
