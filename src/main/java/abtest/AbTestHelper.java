/*
 * Assigns each install one paywall variant and maps it to the product that variant sells.
 * getVariant draws uniformly from the variant array on first use and stores the result, so later
 * calls and getUpgradeSku keep seeing the same variant until app data is cleared. The two switches
 * are read from resources on every call.
 */
package abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.recoverphotos.R;

import java.util.Arrays;
import java.util.Random;

/**
 * The paywall A/B test. Its switches, variants and the product id of each variant come from
 * res/values/abtest.xml; the variant is drawn once per install and kept in shared preferences.
 */
public class AbTestHelper {

    private static final String PREFS = "ab_test";
    private static final String KEY_VARIANT = "variant";
    private static final String KEY_ONBOARDING_SHOWN = "onboarding_shown";

    public static String getVariant(Context context) {
        SharedPreferences prefs = prefs(context);
        String variant = prefs.getString(KEY_VARIANT, null);
        // Only the first call draws; the array must not be empty, since nextInt(0) throws.
        if (variant == null) {
            String[] variants = context.getResources().getStringArray(R.array.ab_test_variants);
            variant = variants[new Random().nextInt(variants.length)];
            // commit writes before returning, so the draw stays fixed even if the process dies
            // right after.
            prefs.edit().putString(KEY_VARIANT, variant).commit();
        }
        return variant;
    }

    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.ab_test_enabled);
    }

    public static boolean isEnhancerEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.ab_test_enhancer_enabled);
    }

    /**
     * The product the paywall of this install's variant sells, or null when the variant has none.
     */
    public static String getUpgradeSku(Context context) {
        // The product sits at the variant's index: with variants a, b and one product, variant b
        // gives index 1 and so null; a stored variant no longer in the array gives -1 and null.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.ab_test_variants))
                .indexOf(getVariant(context));
        String[] skus = context.getResources().getStringArray(R.array.ab_test_skus);
        return index >= 0 && index < skus.length ? skus[index] : null;
    }

    public static void setOnboardingShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_ONBOARDING_SHOWN, shown).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
