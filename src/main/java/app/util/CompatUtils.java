/*
 * Stateless static helpers, each one call into an Android or java.time API with an argument fixed,
 * such as the pixel unit for text auto-sizing or the UTC offset for instants. They add no checks,
 * so bad arguments fail inside the underlying API.
 */
package app.util;

import android.graphics.ColorSpace;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import widget.AutofillTarget;

/**
 * Collection of small static wrappers around Android and java.time APIs.
 */
public abstract class CompatUtils {
    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static String formatIsoDate(LocalDateTime dateTime) {
        // ISO_LOCAL_DATE prints only year, month and day, so the time of day is dropped.
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // Keeps the same instant, expressed with a zero offset.
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void setAutoSizeUniform(TextView view, int minSizePx, int maxSizePx, int granularityPx) {
        // All three sizes are taken as raw pixels, not scaled units.
        view.setAutoSizeTextTypeUniformWithConfiguration(minSizePx, maxSizePx, granularityPx,
                TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setFontVariation(TextView view, String settings) {
        view.setFontVariationSettings(settings);
    }

    public static void setAutoSizePresets(TextView view, int[] presetSizesPx) {
        view.setAutoSizeTextTypeUniformWithPresetSizes(presetSizesPx, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setImportantForAutofill(AutofillTarget target) {
        target.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
