/*
 * Typed preference wrappers over the "Pref" SharedPreferences file, each keyed by the name of the
 * static Manager_Pref field that holds it. getValue reads the stored value with a default, and if
 * reading fails it removes the key and returns the default. Only the enum and boolean wrappers
 * have code.
 */
package com.zalvara.exafe.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.config.exafeKeysecConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Manager_Pref {

    // The name of the static field holding the preference object is used as its key
    private static String findFieldName(Object fieldObj) {
        // Wrappers don't override equals, so the match is by identity, and an instance not held in
        // a static field of this class gets null.
        Field[] fields = Manager_Pref.class.getDeclaredFields();
        for (Field f : fields) {
            if (Modifier.isStatic(f.getModifiers())) {
                try {
                    if (f.get(null).equals(fieldObj)) return f.getName();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static class Preference_enum<T extends Enum<T>> {
        private Class<T> enumclass;
        private T defaultValue;

        public Preference_enum(Class<T> enumclass, T defaultValue) {
            this.enumclass = enumclass;
            this.defaultValue = defaultValue;
        }

        public T getValue() {
            T retVal;
            SharedPreferences sp = JHProject_AndroidApp.getAndroidApp().getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            try {
                // For example, keypadUiPref reads key "keypadUiPref" with default "YELLOW", and a
                // stored name that isn't in the enum makes valueOf throw, so the key is cleared
                // and YELLOW returned.
                retVal = Enum.valueOf(enumclass, sp.getString(findFieldName(this), defaultValue.name()));
            } catch (Exception e) {
                SharedPreferences.Editor spe = sp.edit();
                spe.remove(findFieldName(this));
                spe.commit();
                retVal = defaultValue;
            }
            return retVal;
        }
    }

    public static class Preference_int {
    }

    public static class Preference_String {
    }

    public static class Preference_float {
    }

    public static class Preference_boolean {
        private boolean defaultValue;

        public Preference_boolean(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean getValue() {
            boolean retVal;
            SharedPreferences sp = JHProject_AndroidApp.getAndroidApp().getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            try {
                // If another type is stored under the key, getBoolean throws, and the key is then
                // cleared.
                retVal = sp.getBoolean(findFieldName(this), defaultValue);
            } catch (Exception e) {
                SharedPreferences.Editor spe = sp.edit();
                spe.remove(findFieldName(this));
                spe.commit();
                retVal = defaultValue;
            }
            return retVal;
        }
    }

    public static class Preference_long {
    }

    /**
     * The raw constructor call needs the suppression to be assigned to the generic field type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Preference_enum<exafeKeysecConfig.KeypadUIType> keypadUiPref = new Preference_enum(exafeKeysecConfig.KeypadUIType.class, exafeKeysecConfig.KeypadUIType.YELLOW);

    /**
     * Stored under the key "enabledPref", with true until a value is saved.
     */
    public static Preference_boolean enabledPref = new Preference_boolean(true);
    public static Preference_boolean visiblePref = new Preference_boolean(true);
}
