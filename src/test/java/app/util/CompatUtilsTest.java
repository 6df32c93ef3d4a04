/*
 * Checks CompatUtils helpers against real framework objects under Robolectric: the sRGB color
 * space, ISO date formatting, the UTC offset, TextView auto-size and font variation settings, and
 * autofill importance. It then checks that ServiceHolder returns one ServiceClient tied to the
 * application context.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.ColorSpace;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import service.ServiceClient;
import widget.AutofillTarget;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void helpersActOnRealViewsAndTimes() {
        assertSame(ColorSpace.get(ColorSpace.Named.SRGB), CompatUtils.getSrgbColorSpace());
        // Only the date part is kept: 23:59 still formats as the same calendar day.
        assertEquals("2026-12-12", CompatUtils.formatIsoDate(LocalDateTime.of(2026, 12, 12, 23, 59)));
        assertEquals(ZoneOffset.UTC, CompatUtils.toUtcOffsetDateTime(Instant.EPOCH).getOffset());

        TextView text = new TextView(context);
        // Of these arguments, only the uniform type and the maximum of 40 are read back.
        CompatUtils.setAutoSizeUniform(text, 10, 40, 2);
        assertEquals(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, text.getAutoSizeTextType());
        assertEquals(40, text.getAutoSizeMaxTextSize());
        CompatUtils.setAutoSizePresets(text, new int[]{12, 24});
        assertArrayEquals(new int[]{12, 24}, text.getAutoSizeTextAvailableSizes());
        CompatUtils.setFontVariation(text, "'wght' 700");
        assertEquals("'wght' 700", text.getFontVariationSettings());

        AutofillTarget target = new AutofillTarget(context);
        CompatUtils.setImportantForAutofill(target);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, target.getImportantForAutofill());
    }

    @Test
    public void serviceHolderMakesOneClientPerProcessOnTheApplicationContext() {
        // The ContextWrapper shows that the client keeps the application context, not the wrapper
        // it was given. The second call, with a different context object, must return the same
        // client.
        ServiceClient client = ServiceHolder.getService(new ContextWrapper(context));
        assertSame(context, client.context);
        assertSame(client, ServiceHolder.getService(context));
    }
}
