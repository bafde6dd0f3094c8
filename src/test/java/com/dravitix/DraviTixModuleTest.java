package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Map;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;

public class DraviTixModuleTest {
  private static final String TAG_A = "E2000017221101441890ABCD";
  private static final String TAG_B = "300833B2DDD9014000000001";

  private DraviTixModule module;

  @Before
  public void registerAsTheHostDoes() {
    System.setProperty("uhf.tags", TAG_A + "," + TAG_B);
    module = (DraviTixModule) new DraviTixPackage()
        .createNativeModules(new ReactApplicationContext()).get(0);
  }

  /**
   * Returns the value the method resolved its promise with before returning, or null when it had
   * not resolved by then.
   */
  private static Object call(Consumer<Promise> method) {
    Object[] resolved = new Object[1];
    method.accept(value -> resolved[0] = value);
    return resolved[0];
  }

  @Test
  public void connectDeviceResolvesTrue() {
    assertEquals(true, call(module::ConnectDevice));
  }

  @Test
  public void inventoryListsEachTagOnceInReadOrder() throws InterruptedException {
    call(module::ConnectDevice);
    assertEquals(true, call(module::StartRead));
    try {
      // The first call waits too, so that it doesn't fall between the reads of the two tags.
      Map<?, ?> tags = Map.of();
      for (long end = System.currentTimeMillis() + 5000; tags.isEmpty() && System.currentTimeMillis() < end; ) {
        Thread.sleep(50);
        tags = (Map<?, ?>) call(module::GetListTag);
      }
      // The expected string depends on the map printing its entries in the order put, with keys
      // counting up from key0 in read order.
      assertEquals("{key0=" + TAG_A + ", key1=" + TAG_B + "}", tags.toString());
      // The test expects the previous GetListTag to have taken every tag listed so far, so an
      // immediate second call finds none.
      assertEquals("{}", call(module::GetListTag).toString());
    } finally {
      assertEquals(true, call(module::StopRead));
    }
  }

  @Test
  public void searchTagFindsOnlyTagsInTheField() {
    call(module::ConnectDevice);
    assertEquals(TAG_B, call(promise -> module.SearchTag(TAG_B, promise)));
    assertNull(call(promise -> module.SearchTag("E2000017221101441890FFFF", promise)));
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
  public void setFrequencySendsTheLowEightBits() {
    call(module::ConnectDevice);
    // 260 & 0xFF is 4, so mode 4 is expected; the low eight bits of 200, read as a signed byte,
    // are -56, and that call must fail and leave 4 in place.
    assertEquals(0, call(promise -> module.SetFrequency(260, promise)));
    assertEquals(4, call(module::GetFrequency));
    assertEquals(-1, call(promise -> module.SetFrequency(200, promise)));
    assertEquals(4, call(module::GetFrequency));
  }
}
