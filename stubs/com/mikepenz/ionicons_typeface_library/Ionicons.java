// Replacement for the Ionicons typeface of iconics (ionicons-typeface, not served here): an
// iconics-core 2.8.1 ITypeface with the one icon the code uses, ion_checkmark, drawn from a copy
// of DejaVu Sans Mono Bold (src/main/assets/fonts/ionicons-standin-dejavu-sans-mono-bold.ttf),
// whose CHECK MARK U+2713 stands in for the Ionicons glyph.
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * An iconics ITypeface that offers only ion_checkmark, unlike the real Ionicons typeface, which
 * offers its full icon set; so getIconCount gives 1, and getIcon throws IllegalArgumentException
 * from Icon.valueOf for any other icon name.
 */
public class Ionicons implements ITypeface {
    private static final String TTF_FILE = "fonts/ionicons-standin-dejavu-sans-mono-bold.ttf";
    private static Typeface typeface;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> chars = new HashMap<>();
        for (Icon icon : Icon.values()) {
            chars.put(icon.name(), icon.character);
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "2.0.1";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new ArrayList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "Ionic";
    }

    /**
     * This gives an empty string, where the real typeface gives its project's web address.
     */
    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Stand-in for Ionicons drawn from DejaVu Sans Mono Bold";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ion_checkmark('\u2713');

        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        private static ITypeface typeface;

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new Ionicons();
            }
            return typeface;
        }
    }
}
