// Stand-in for React Native's React host (the JS runtime is not rebuilt): it creates one
// ReactApplicationContext, builds the native modules of its packages on start, and calls a module's
// @ReactMethod method by module and method name, as JS calls it.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
  private final ReactApplicationContext reactContext;
  private final List<ReactPackage> packages;
  private final String jsMainModulePath;
  private final String jsBundleFilePath;
  private Map<String, NativeModule> modules;

  public ReactHost(Context context, List<ReactPackage> packages, String jsMainModulePath,
      String jsBundleFilePath) {
    this.reactContext = new ReactApplicationContext(context);
    this.packages = packages;
    this.jsMainModulePath = jsMainModulePath;
    this.jsBundleFilePath = jsBundleFilePath;
  }

  public List<ReactPackage> getPackages() { return packages; }

  public String getJsMainModulePath() { return jsMainModulePath; }

  public String getJsBundleFilePath() { return jsBundleFilePath; }

  public ReactApplicationContext getReactContext() { return reactContext; }

  /** The native modules by name, built from every package once. */
  public synchronized Map<String, NativeModule> getNativeModules() {
    if (modules == null) {
      modules = new LinkedHashMap<>();
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          modules.put(module.getName(), module);
        }
      }
    }
    return modules;
  }

  /** Calls the module's @ReactMethod method of that name, as JS does. */
  public Object callNativeMethod(String moduleName, String methodName, Object... args)
      throws Exception {
    NativeModule module = getNativeModules().get(moduleName);
    if (module == null) throw new IllegalArgumentException("No native module " + moduleName);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
          && method.getParameterCount() == args.length) {
        return method.invoke(module, args);
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }

  public void onHostResume(Activity activity) {
    getNativeModules();
    reactContext.onHostResume(activity);
  }

  public void onHostPause(Activity activity) {
    reactContext.onHostPause(activity);
  }
}
