/*
 * Checks the saver base class through an Integer subclass that stores values as decimal strings
 * under a key of its choosing. Two savers with different keys share one file name. The test shows
 * that a value outlives the saver that wrote it, that an unset key reads as null, and that
 * clearData on one saver empties the whole file, not just its own key.
 */
package com.qihoo360.accounts.ui.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.qihoo360.accounts.ui.base.tools.saver.BasicLocalSaveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicLocalSaveInfoTest {

    static class IntSaver extends BasicLocalSaveInfo<Integer> {
        private final String key;

        IntSaver(Context context, String key) {
            // Every instance uses the same file name, which is why clearing through one saver also
            // reaches the other saver's key.
            super(context, "shared_file");
            this.key = key;
        }

        @Override
        protected Integer convert(String content) {
            // Integer.valueOf throws NumberFormatException on non-numeric text; in this test only
            // values written by getSaveContent reach it.
            return Integer.valueOf(content);
        }

        @Override
        protected String getSaveContent(Integer content) {
            return String.valueOf(content);
        }

        @Override
        protected String getSaveKey() {
            return key;
        }
    }

    @Test
    public void savesReadsAndClearsTheWholeFile() {
        Context context = RuntimeEnvironment.getApplication();
        IntSaver a = new IntSaver(context, "a");
        IntSaver b = new IntSaver(context, "b");
        assertNull(a.getData());
        a.saveData(7);
        b.saveData(8);
        // A new instance reads 7, so the value lives in the file and not in the saver object that
        // wrote it.
        assertEquals(Integer.valueOf(7), new IntSaver(context, "a").getData());
        a.clearData();
        assertNull(a.getData());
        // b's 8 is gone too, which shows clearData wipes the shared file rather than only key a.
        assertNull(b.getData());
    }
}
