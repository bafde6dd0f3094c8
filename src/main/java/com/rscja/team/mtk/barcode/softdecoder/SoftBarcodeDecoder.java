/*
 * Wraps a software barcode decode engine as a singleton BarcodeDecoder obtained through obtain().
 * open() initialises the engine in an app-private directory, registers ScanCallback and prepares
 * the scan LED, and startScan() and stopScan() drive scanning. The engine reports each scan to
 * ScanCallback, which turns it into a Message and posts it to a main-looper Handler. The Handler
 * builds a BarcodeEntity and hands it to the callback set by setDecodeCallback, so results reach
 * that callback on the main thread. The scanning flag and scanStartMillis are shared between
 * startScan and the callback.
 */
package com.rscja.team.mtk.barcode.softdecoder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dawn.decoderapijni.ServiceTools;
import com.dawn.decoderapijni.SoftEngine;
import com.dawn.decoderapijni.bean.AttrHelpBean;
import com.dawn.decoderapijni.bean.CodeEnableBean;
import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeSymbolUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.team.mtk.barcode.symbol.BarcodeSymbolMapper;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftBarcodeDecoder extends BarcodeDecoder{
    private String logTag = "DL2DSoftDecoder";
    private static SoftBarcodeDecoder instance;
    /**
     * Results are dropped while this is null, since each Handler case checks it first.
     */
    private DecodeCallback decodeCallback = null;
    /**
     * True from a successful startScan until stopScan, close or any engine callback clears it.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Reset by each startScan; the callback subtracts it from the current time to give decodeTime.
     */
    private long scanStartMillis = System.currentTimeMillis();
    private ScanLed scanLed = null;


    private SoftBarcodeDecoder(){}

    /**
     * Bound to the main looper, so decode callbacks run there. what 1 is a decoded barcode with
     * resultCode 1. Every other code yields an entity holding only errCode, equal to what, and a
     * resultCode: 4 gives 0, 2 gives -1, and 0, 3, 5, 6 and any other code give -2. For example,
     * postMessage(..., 7) yields errCode 7 with resultCode -2.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(0);
                        decodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 1:
                    byte[] msgBytes = msg.getData().getByteArray("msgBytes");
                    String aimId = msg.getData().getString("aimId");
                    int decodeTime = msg.getData().getInt("decodeTime");
                    // Decoded with the platform default charset; the raw bytes are also passed on
                    // unchanged in the entity.
                    String data = new String(msgBytes);
                    LogUtility_mtk.myLogDebug(logTag, "aimId:" + aimId + " data:" + data);
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setResultCode(1);
                        decodeEntity.setBarcodeData(data);
                        decodeEntity.setBarcodeBytesData(msgBytes);
                        // The symbology is looked up from the AIM ID, and the display name from
                        // that symbology.
                        decodeEntity.setBarcodeSymbology(BarcodeSymbolMapper.getInstance().getSymbology(aimId));
                        decodeEntity.setBarcodeName(BarcodeSymbolUtility.getInstance().getBarcodeName(decodeEntity.getBarcodeSymbology()));
                        decodeEntity.setAimId(aimId);
                        decodeEntity.setDecodeTime(decodeTime);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 2:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(2);
                        decodeEntity.setResultCode(-1);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 3:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(3);
                        decodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 4:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(4);
                        decodeEntity.setResultCode(0);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 5:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(5);
                        decodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                case 6:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(6);
                        decodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
                default:
                    if(decodeCallback != null){
                        BarcodeEntity decodeEntity = new BarcodeEntity();
                        decodeEntity.setErrCode(msg.what);
                        decodeEntity.setResultCode(-2);
                        decodeCallback.onDecodeComplete(decodeEntity);
                    }
                    break;
            }
        }
    };

    @Override
    public void close() {
        LogUtility_mtk.myLogDebug(logTag, "close()");
        // Shuts down the engine service before clearing the flags. scanLed stays set after free(),
        // so a later open() calls init() on the same object.
        ServiceTools.getInstance().deInit();
        setOpen(false);
        scanning.set(false);
        if(scanLed != null){
            scanLed.free();
        }
    }

    public void calibrateFocusDecode() {
        LogUtility_mtk.myLogDebug(logTag, "setFocusDecodeCalibration");
        SoftEngine.getInstance().setFocusDecodeCalibration();
    }

    @Override
    public String getDecoderSVersionInfo() {
        LogUtility_mtk.myLogDebug(logTag, "getDecoderSVersionInfo()");
        return SoftEngine.getInstance().getDecodeVersion();
    }

    @Override
    public boolean open(Context context) {
        // Engine files live in a private app directory named nlscan, which getDir creates if it is
        // absent.
        String path = context.getDir("nlscan",Context.MODE_PRIVATE).getAbsolutePath();
        // open() returns true on every path.
        ServiceTools.getInstance().startInit(context, path);
        LogUtility_mtk.myLogDebug(logTag, "open() result=true");
        setOpen(true);
        SoftEngine.getInstance().setScanningCallback(new ScanCallback());
        // The LED is fetched once and reused across opens.
        if(scanLed == null){
            scanLed = ScanLedManage.getInstance().getScanLed();
        }
        if(scanLed != null){
            scanLed.init(context);
        }
        return true;
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    @Override
    public void setTimeOut(int timeOut) {
        LogUtility_mtk.myLogDebug(logTag, "setTimeOut()  timeOut=" + timeOut);
        // Takes seconds and passes milliseconds, so 3 becomes 3000.
        SoftEngine.getInstance().setScanTimeout(timeOut * 1000);
    }

    @Override
    public boolean startScan() {
        // An active scan is only logged; the engine is still asked to start again.
        if(scanning.get()){
            LogUtility_mtk.myLogDebug(logTag, "startScan()  还在扫描中");
        }
        // Set before the engine call, so the measured decodeTime includes the time the startScan
        // call itself takes.
        scanStartMillis = System.currentTimeMillis();
        boolean result = ServiceTools.getInstance().startScan();
        LogUtility_mtk.myLogDebug(logTag, "startScan()  result=" + result);
        if(result){
            scanning.set(true);
        }
        return result;
    }

    @Override
    public void stopScan(){
        LogUtility_mtk.myLogDebug(logTag, "stopScan()");
        ServiceTools.getInstance().stopScan();
        scanning.set(false);
    }

    public static SoftBarcodeDecoder obtain(){
        // Double-checked: the lock is taken only while no instance exists, and the second check
        // stops two threads that both saw null from creating two instances.
        if(instance == null){
            synchronized (SoftBarcodeDecoder.class){
                if(instance == null){
                    instance = new SoftBarcodeDecoder();
                }
            }
        }
        return instance;
    }

    private class ScanCallback implements SoftEngine.ScanningCallback{
        @Override
        public int onScanningCallback(int event, int modeIn, byte[] result, int dataLen) {
            LogUtility_mtk.myLogDebug(logTag, "onScanningCallback  eventCode=" + event + "  length=" + dataLen);
            // Any event ends the scan, failures included.
            scanning.set(false);
            // Event 1 carries data. Any other event is posted as what -1, which the Handler
            // reports as errCode -1 with resultCode -2.
            if(event == 1){
                if(result == null) {
                    postMessage("onScanningCallback data==null ", 7);
                    return 0;
                }else if(result.length < dataLen || result.length < 129) {
                    postMessage("onScanningCallback 数据长度不够 ", 7);
                    return 0;
                }
                int i = 0;
                // The AIM ID is the bytes before the first zero byte; for a buffer starting ]Q1
                // followed by 0 it is three characters.
                while (result[i] != 0x00){
                    i++;
                }
                if(scanLed != null){
                    scanLed.blink();
                }
                long decodeTime = System.currentTimeMillis() - scanStartMillis;
                String aimId = new String(result, 0, i);
                // With dataLen 140 this copies indices 128 to 139, which is 12 bytes of data.
                byte[] msgBytes = Arrays.copyOfRange(result, 128, dataLen);
                Message message = new Message();
                Bundle data = new Bundle();
                // Elapsed milliseconds since the last startScan, narrowed to int.
                data.putInt("decodeTime", (int)decodeTime);
                data.putString("aimId", aimId);
                data.putByteArray("msgBytes", msgBytes);
                message.setData(data);
                message.what = 1;
                handler.sendMessage(message);
            }else {
                postMessage("onScanningCallback event code:" + event, -1);
            }
            return 0;
        }
    }

    public boolean updateFirmware2(String firmwarePath){
        LogUtility_mtk.myLogDebug(logTag, "updateFirmware()  Path=" + firmwarePath);
        return ServiceTools.getInstance().updateFirmware(firmwarePath);
    }

    public boolean scanUpdate2(byte[] filebuffer, int len){
        LogUtility_mtk.myLogDebug(logTag, "scanUpdate()  data="+len);
        int result = 0;
        LogUtility_mtk.myLogDebug(logTag, "scanUpdate() result="+result);
        return result == 0;
    }

    public List<CodeEnableBean> get2DCodes(){
        return ServiceTools.getInstance().get2DCodeEnableList();
    }

    public List<CodeEnableBean> getOtherCodes(){
        return ServiceTools.getInstance().getOtherCodeEnableList();
    }

    public List<CodeEnableBean> get1DCodes(){
        return ServiceTools.getInstance().get1DCodeEnableList();
    }

    public void setFocusDecodeEnabled(boolean enable){
        LogUtility_mtk.myLogDebug(logTag, "setFocusDecodeEnable ="+enable);
        // The engine takes 1 or 0 rather than a boolean.
        SoftEngine.getInstance().setFocusDecodeEnable(enable ? 1 : 0);
    }

    public boolean scanDisable(){
        // Disabling and enabling need a prior open(); before that, both return false without
        // touching the engine.
        if(!isOpen()) {
            LogUtility_mtk.myLogInfo(logTag, "scanDisable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(logTag, "scanDisable() begin ");
        // Only the engine is closed and isOpen() stays true, so scanEnable can reopen it.
        boolean nRet = SoftEngine.getInstance().Close();
        LogUtility_mtk.myLogInfo(logTag, "scanDisable() end nRet: " + nRet);
        return nRet;
    }

    public boolean scanEnable(){
        if(!isOpen()) {
            LogUtility_mtk.myLogInfo(logTag, "scanEnable()   isOpen()=false");
            return false;
        }
        LogUtility_mtk.myLogInfo(logTag, "scanEnable() begin ");
        boolean result = SoftEngine.getInstance().Open();
        LogUtility_mtk.myLogInfo(logTag, "scanEnable() end reuslt: " + result);
        return result;
    }

    public boolean setScanParam(String paramId, String encodeValue, String decodeValue){
        LogUtility_mtk.myLogDebug(logTag, "ScanSet  Id="+paramId+"  Param1="+encodeValue+"  Param2="+decodeValue);
        int result = SoftEngine.getInstance().ScanSet(paramId, encodeValue, decodeValue);
        // Any non-negative engine result counts as success and a negative one as failure.
        return result >= 0;
    }

    public String getScanParam(String paramId, String decodeValue){
        LogUtility_mtk.myLogDebug(logTag, "ScanGet  Id="+paramId+"  Param1="+decodeValue);
        return SoftEngine.getInstance().ScanGet(paramId, decodeValue);
    }

    public List<AttrHelpBean> getAttrHelps(String paramId){
        return ServiceTools.getInstance().getAttrHelpsBeans(paramId);
    }

    /**
     * Sends a status code to the Handler on the main thread, where what selects the entity that is
     * built.
     */
    private void postMessage(String msg, int what){
        LogUtility_mtk.myLogDebug(logTag, "sendMsg  data="+msg);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("msg_str", msg);
        message.setData(data);
        message.what = what;
        handler.sendMessage(message);
    }
}
