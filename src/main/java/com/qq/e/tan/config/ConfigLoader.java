package com.qq.e.tan.config;

import android.content.Context;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.mediation.AdnConfigLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The last config answer, kept in files/tan_config_cache.json. data is null until a config has been
 * received once.
 */
public final class ConfigLoader {
    public static final String FILE_NAME = "tan_config_cache.json";
    public ConfigData data;

    public ConfigLoader(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                data = new ConfigData(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger2.log("o", "read config cache failed", e, 1);
            }
        }
    }

    public static void save(Context context, String content) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger2.log("o", "write config cache failed", e, 1);
        }
    }

    /**
     * Applies a cached answer so ad units can load before the first config request returns.
     */
    public static void apply(String content) {
        try {
            JSONObject data = new JSONObject(content).optJSONObject("data");
            if (data != null) {
                AdnConfigLoader.create(GlobalsHolder.state.context).applyConfig(data, Boolean.FALSE, null);
            }
        } catch (Exception e) {
            Logger2.log("o", "apply config cache failed", e, 1);
        }
    }
}
