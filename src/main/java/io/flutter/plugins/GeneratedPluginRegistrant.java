package io.flutter.plugins;

import com.brivatia.accelerate.aweseed_accelerate_plugin.AweseedAcceleratePlugin;
import com.brivatia.commonfunction.common_function.CommonFunctionPlugin;
import com.example.aweseed_core_plugin.AweseedCorePlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine; the embedding finds this class by reflection.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AweseedCorePlugin());
        flutterEngine.getPlugins().add(new AweseedAcceleratePlugin());
        flutterEngine.getPlugins().add(new CommonFunctionPlugin());
    }
}
