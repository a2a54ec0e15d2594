/*
 * Checks two rules under Robolectric: how UpdateAppManager.util.versionCompare decides that the
 * second version is newer, and when DataInfo shows its load weight.
 */
package com.jaltelio.driver_client

import com.google.gson.Gson
import com.jaltelio.driver_client.model.DataInfo
import com.jaltelio.driver_client.utils.UpdateAppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on that read android.text.TextUtils. */
@RunWith(RobolectricTestRunner::class)
class AndroidRulesTest {

    @Test fun serverVersionNewerByNumberThenLength() {
        val newer = UpdateAppManager.util::versionCompare
        assertFalse(newer("1.0.0", ""))
        // A leading v on the second version is accepted, and with equal leading parts the longer
        // version counts as newer.
        assertTrue(newer("1.2", "v1.2.1"))
        // Parts compare as numbers, not text, so 10 comes after 9.
        assertTrue(newer("1.9.0", "1.10.0"))
        assertFalse(newer("1.10.0", "1.9.9"))
        assertFalse(newer("1.0.0", "1.0.0"))
        // A part that isn't a number throws rather than giving false.
        assertThrows(NumberFormatException::class.java) { newer("1.0.0", "1.0.beta") }
    }

    @Test fun loadWeightOnlyWithModuleAndValue() {
        fun text(install: Int, weight: String) =
            Gson().fromJson("{\"loadInstall\":$install,\"loadWeight\":\"$weight\"}", DataInfo::class.java).getLoadWeightText()
        // Only loadInstall 1 with a non-empty weight shows the weight; another install value or an
        // empty weight shows --.
        assertEquals(listOf("8.5吨", "--", "--"), listOf(text(1, "8.5吨"), text(2, "8.5吨"), text(1, "")))
    }
}
