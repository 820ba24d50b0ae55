/*
 * Uses reflection to check that each static int field in a nested class of AppResources is a
 * resource id whose packaged entry name matches the field name and whose type matches the class
 * name. It also requires exactly 19 fields to be checked.
 */
package dev.alvato.tv

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppResourcesTest {
    @Test
    fun everyHardCodedIdNamesItsResourceInThePackagedTable() {
        val res = ApplicationProvider.getApplicationContext<Application>().resources
        var checked = 0
        for (group in AppResources::class.java.declaredClasses) {
            for (field in group.declaredFields) {
                val id = field.getInt(null)
                // Entry names may contain dots, but field names can't, so a field named a_b
                // matches the entry a.b.
                assertEquals(field.name, res.getResourceEntryName(id).replace('.', '_'))
                assertEquals(group.simpleName, res.getResourceTypeName(id))
                checked++
            }
        }
        // The fixed count fails the test if a field is added or removed without this number
        // changing.
        assertEquals(19, checked)
        assertEquals(0xFFB478FF.toInt(), res.getColor(AppResources.color.fg_accent, null))
    }
}
