package com.valtavia.library.utils.language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Description:多语言，给context设置应用的语言
 */
public class MultiLanguageService {

    /**
     * The app offers no language choice, so the system default locale is applied.
     */
    public static Context changeContextLocale(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.getDefault());
        return context.createConfigurationContext(config);
    }
}
