/*
 * Exposes a UHF RFID reader to React Native as promise-based methods. ConnectDevice has to run
 * first, because every other method except GetListTag calls mReader directly. StartRead starts the
 * reader's inventory and a TagThread. That thread keeps moving EPCs from the reader buffer into
 * listTag until StopRead clears loopFlag. GetListTag drains that list for the JavaScript side. The
 * power and frequency methods pass their values straight to the reader.
 */
package com.dravitix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ReactModule(name = DraviTixModule.NAME)
public class DraviTixModule extends ReactContextBaseJavaModule{

    public static final String NAME = "DraviTix";
    public RFIDWithUHFUART mReader;
    WritableMap resultData = new WritableNativeMap();
    private  List<String> listTag = Collections.synchronizedList(new ArrayList<>());

    private Boolean connect= false ;
    private  Boolean start=false;
    /**
     * Volatile so that TagThread sees the write from StopRead and leaves its loop.
     */
    private  volatile boolean loopFlag = false;

    public DraviTixModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Returns false if getInstance throws or yields null; otherwise it returns the result of
     * init() on the reader.
     */
    public Boolean UHF_Init(){
        try {

            mReader = RFIDWithUHFUART.getInstance();
        } catch (Exception ex) {
            return false;

        }
        if (mReader != null) {

            return mReader.init();

        }
        return false;
    }
// check connect Device
  @ReactMethod
  public void ConnectDevice(Promise promise){

    promise.resolve(UHF_Init());
  }

  @ReactMethod
  public void GetListTag(Promise promise){
    WritableMap data = new WritableNativeMap();
    // Keys are "key0", "key1", … in read order. The same EPC read twice appears twice. An empty
    // list resolves an empty map.
    // TagThread waits while the list is read and drained, so no tag is lost in between.
    synchronized (listTag) {
      for (int i =  0 ; i<listTag.size() ;i++){
        data.putString("key"+i,listTag.get(i));
      }
      listTag.clear();
    }
    promise.resolve(data);
  }

  @ReactMethod
  public void SearchTag(String epc,Promise promise){
    promise.resolve(mReader.readData("00000000", 1, 32, 96, epc, 1, 2, 6));
  }


  @ReactMethod
  public void StartRead(Promise promise){
    // A thread is started only when the inventory starts, and each successful call starts another
    // TagThread. loopFlag is set before start() so the new thread does not exit at once.
    if(mReader.startInventoryTag()) {
      loopFlag = true;
      new TagThread().start();
    }
    else loopFlag = false;
    promise.resolve(loopFlag);
  }

  @ReactMethod
  public void StopRead(Promise promise){
    // Cleared first so that TagThread stops polling; the promise resolves to the reader's own stop
    // result.
    loopFlag = false;
    promise.resolve(mReader.stopInventory());

  }

  @ReactMethod
  public void  GetPower(Promise promise){
    promise.resolve(mReader.getPower());
  }


  @ReactMethod
  public void  SetPower(int power,Promise promise){
    // Resolves 0 on success and -1 on failure rather than a boolean.
    if(mReader.setPower(power))
    {
      promise.resolve(0);
    }
    else
      {
      promise.resolve(-1);
    }
  }

  @ReactMethod
  public void GetFrequency(Promise promise){
    promise.resolve(mReader.getFrequencyMode());
  }
  @ReactMethod
  public void SetFrequency(int frequency,Promise promise){
    // The cast keeps only the low 8 bits, so 2 stays 2 and 258 also becomes 2.
    if(mReader.setFrequencyMode((byte)frequency))
    {
      promise.resolve(0);
    }
    else
    {
      promise.resolve(-1);
    }
  }

  class TagThread extends Thread
  {
    public void run()
    {
      UHFTAGInfo tagInfo;
      // Polls without pausing; null results are skipped and the loop reads again.
      while(loopFlag)
      {
        tagInfo=mReader.readTagFromBuffer();
        if(tagInfo!=null)
        {
          listTag.add(tagInfo.getEPC());
        }
      }

    }
  }

  @Override
  public String getName() {
    return NAME;
  }
}
