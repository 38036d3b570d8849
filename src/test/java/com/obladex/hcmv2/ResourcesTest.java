/*
 * Two checks on the resources behind R, run under Robolectric. One inflates every layout whose XML
 * file sits in the app's own source layout folder, and it collects failures instead of stopping at
 * the first, so one run reports every broken layout. The other checks that each id in AttrIds
 * resolves to a resource of type attr.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt made R from: every layout of the app inflates, and AttrIds' numbers name declared attrs. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The names come from the source tree, relative to the working directory, so R.layout
        // fields that come from libraries are skipped.
        List<String> own = Arrays.asList(new File("src/main/res/layout").list());
        int count = 0;
        for (Field layout : R.layout.class.getFields()) {
            if (!own.contains(layout.getName() + ".xml")) continue;
            count++;
            try {
                // A throwaway FrameLayout is passed as the parent so that layout params can be
                // resolved, and attachToRoot false keeps the view unattached.
                inflater.inflate(layout.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.add(layout.getName() + ": " + e);
            }
        }
        // This fails if an XML file in the folder has no matching R.layout field, because count
        // then falls short of the number of files.
        assertEquals(own.size(), count);
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void attrIdsNameDeclaredAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        for (int id : AttrIds.attrIds) {
            assertEquals("attr", context.getResources().getResourceTypeName(id));
        }
        // Only the first element of singleAttrIds is checked.
        assertEquals("attr", context.getResources().getResourceTypeName(AttrIds.singleAttrIds[0]));
    }
}
