/*
 * Checks RalneLixModule through RalneLixPackage: each test sets uhf.tags, builds the module, and
 * reads results through a Promise that stores the resolved value. The tests cover the product from
 * multiply, that StartRead needs ConnectDevice first, and that EPCs come back in upper case. They
 * also check that draining GetListTag during reading loses or repeats no read, and they cover the
 * power and region setters.
 */
package com.ralnelix;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;

public class RalneLixModuleTest {
  private static final String TAG_A = "E2000017221101441890ABCD";
  private static final String TAG_B = "300833B2DDD9014000000001";

  private RalneLixModule module;

  @Before
  public void registerAsTheHostDoes() {
    // One EPC in lower case: the module must report it in upper case.
    System.setProperty("uhf.tags", TAG_A.toLowerCase() + "," + TAG_B);
    module = (RalneLixModule) new RalneLixPackage()
        .createNativeModules(new ReactApplicationContext()).get(0);
  }

  /**
   * Gives back what the promise was resolved with before the call returned, and null otherwise.
   */
  private static Object call(Consumer<Promise> method) {
    Object[] resolved = new Object[1];
    method.accept(value -> resolved[0] = value);
    return resolved[0];
  }

  @Test
  public void multiplyResolvesTheProduct() {
    // 3 × 4 must resolve as the double 12.0, not the int 12.
    assertEquals(12.0, call(promise -> module.multiply(3, 4, promise)));
  }

  @Test
  public void startReadNeedsConnectDevice() {
    assertEquals(false, call(module::StartRead));
    assertEquals(true, call(module::ConnectDevice));
  }

  @Test
  public void inventoryListsTheFieldInUpperCaseHex() throws InterruptedException {
    call(module::ConnectDevice);
    assertEquals(true, call(module::StartRead));
    try {
      // Polls every 30 ms for up to 5 s until a pass has listed the field.
      Map<?, ?> tags = (Map<?, ?>) call(module::GetListTag);
      for (long end = System.currentTimeMillis() + 5000; tags.isEmpty() && System.currentTimeMillis() < end; ) {
        Thread.sleep(30);
        tags = (Map<?, ?>) call(module::GetListTag);
      }
      assertEquals(TAG_A, tags.get("key0"));
      assertEquals(TAG_B, tags.get("key1"));
    } finally {
      assertEquals(true, call(module::StopRead));
    }
  }

  @Test
  public void inventoryLosesNoTagReadWhileGetListTagDrains() throws InterruptedException {
    List<String> field = new ArrayList<>();
    for (int i = 0; i < 5000; i++) {
      // Pads each index to 20 upper-case hex digits after E200, which gives 5000 distinct 24-digit
      // EPCs; for example, 4999 becomes E200, then sixteen zeros, then 1387.
      field.add(String.format("E200%020X", i));
    }
    System.setProperty("uhf.tags", String.join(",", field));
    call(module::ConnectDevice);
    call(module::StartRead);
    List<Object> read = new ArrayList<>();
    try {
      // Drains GetListTag as fast as it can until twenty passes' worth of reads (100000) has come
      // in, or until 5 s have passed.
      for (long end = System.currentTimeMillis() + 5000; read.size() < 20 * field.size() && System.currentTimeMillis() < end; ) {
        read.addAll(((Map<?, ?>) call(module::GetListTag)).values());
      }
    } finally {
      call(module::StopRead);
    }
    // The pass running at StopRead still lists its tags.
    Thread.sleep(500);
    read.addAll(((Map<?, ?>) call(module::GetListTag)).values());
    // Each pass lists the whole field in order, so the reads are the field over and over.
    assertEquals(0, read.size() % field.size());
    for (int i = 0; i < read.size(); i++) {
      // Read i must equal field entry i mod 5000, so a single lost or doubled read shifts every
      // later one and fails the test.
      assertEquals(field.get(i % field.size()), read.get(i));
    }
  }

  @Test
  public void setPowerTakesOnlyValuesTheReaderAccepts() {
    call(module::ConnectDevice);
    assertEquals(0, call(promise -> module.SetPower(20, promise)));
    assertEquals(20, call(module::GetPower));
    assertEquals(-1, call(promise -> module.SetPower(99, promise)));
    assertEquals(20, call(module::GetPower));
  }

  @Test
  public void setFrequencyMapsTypesToRegions() {
    call(module::ConnectDevice);
    assertEquals(0, call(promise -> module.SetFrequency(0, promise)));
    assertEquals("RG_PRC", call(module::GetFrequency));
    call(promise -> module.SetFrequency(9, promise));
    assertEquals("RG_EU3", call(module::GetFrequency));
  }
}
