// Plays the React Native host's part: registers both packages, then calls their modules'
// @ReactMethods from lines of standard input, "Module.Method arg…" or "sleep MS".
import com.dravitix.DraviTixPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.ralnelix.RalneLixPackage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads commands until end of input, and prints each call's result whenever the module resolves
 * its Promise, which may be after later lines have run.
 */
public class ExampleHost {
  public static void main(String[] args) throws Exception {
    ReactApplicationContext reactContext = new ReactApplicationContext();
    Map<String, NativeModule> modules = new HashMap<>();
    for (ReactPackage reactPackage : List.of(new DraviTixPackage(), new RalneLixPackage())) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        // Modules are keyed by getName, so a later package's module with the same name replaces an
        // earlier one.
        modules.put(module.getName(), module);
      }
    }
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line = input.readLine(); line != null; line = input.readLine()) {
      // A blank line splits into one empty word, which matches no module and is skipped silently
      // below.
      String[] words = line.trim().split("\\s+");
      if (words[0].equals("sleep")) {
        Thread.sleep(Long.parseLong(words[1]));
        continue;
      }
      String call = words[0];
      String[] names = call.split("\\.", 2);
      NativeModule module = modules.get(names[0]);
      Method method = null;
      // The parameter count must equal the word count because the call word stands in for the
      // trailing Promise: a line with two arguments has three words and matches a three-parameter
      // method, and when several match, the last one found wins.
      for (Method candidate : module == null ? new Method[0] : module.getClass().getMethods()) {
        // A @ReactMethod takes the line's arguments, then the Promise.
        if (candidate.isAnnotationPresent(ReactMethod.class) && names.length == 2
            && candidate.getName().equals(names[1]) && candidate.getParameterCount() == words.length) {
          method = candidate;
        }
      }
      if (method == null) {
        if (!call.isEmpty()) {
          System.out.println(call + ": no such " + (module == null ? "module" : "method"));
        }
        continue;
      }
      Class<?>[] types = method.getParameterTypes();
      Object[] values = new Object[types.length];
      // Each argument word becomes an int or a double when its parameter has that type, and
      // otherwise stays a String.
      for (int i = 0; i < types.length - 1; i++) {
        String word = words[i + 1];
        values[i] = types[i] == int.class ? Integer.parseInt(word)
            : types[i] == double.class ? Double.parseDouble(word) : word;
      }
      // The last parameter gets a Promise that prints the call name and the value whenever it is
      // resolved.
      values[types.length - 1] = (Promise) value -> System.out.println(call + " -> " + value);
      method.invoke(module, values);
    }
    // Ends the program also while a read's thread is still running.
    System.exit(0);
  }
}
