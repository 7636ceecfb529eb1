package com.dormefen.android.apps.util;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.models.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the supported languages.
 */
public class LanguagesManager {

    /**
     * Gets all the supported languages. This is defined in the supported_language_codes and
     * supported_language_descriptions arrays.
     *
     * @return the supported languages
     */
    public static List<Language> getSupportedLanguages(IContext context) {
        List<Language> languages = new ArrayList<>();

        String[] languageCodes = context.getStringArray(R.array.supported_language_codes);
        String[] languageDescs = context.getStringArray(R.array.supported_language_descriptions);
        // Codes and descriptions are paired by index, so both arrays must exist with equal length.
        // Otherwise this fails at once instead of pairing them wrongly.
        if(languageCodes == null || languageDescs == null || languageCodes.length != languageDescs.length)
            throw new IllegalArgumentException("Missing or mismatched language codes and descriptions");

        for(int i = 0; i < languageCodes.length; i++) {
            languages.add(new Language(languageCodes[i], languageDescs[i]));
        }

        return languages;
    }

    /**
     * Check if the app supported multiple language
     *
     * @return true if the language supports multiple language
     */
    public static boolean isMultipleLanguagesSupported(IContext context) {
        String[] languageCodes = context.getStringArray(R.array.supported_language_codes);
        // Needs at least two codes. A missing array or a single code means only one language.
        return languageCodes != null && languageCodes.length >= 2;
    }
}
