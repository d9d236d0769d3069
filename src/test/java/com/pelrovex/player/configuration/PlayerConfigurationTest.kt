/*
 * Checks PlayerConfiguration's Parcelable contract: writeToParcel writes seven strings in
 * constructor order with nulls kept, and a parcelled TEST_CONFIGURATION reads back equal.
 */
package com.pelrovex.player.configuration

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerConfigurationTest {
    @Test
    fun `writeToParcel writes the seven fields in order, absent ones as null`() {
        val parcel = Parcel.obtain()
        PlayerConfiguration("id", null, "store-id", null, "1.0", null, "ifa").writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        // dataAvail 0 shows that nothing, such as flags or extra fields, follows the seventh
        // string.
        assertEquals(listOf("id", null, "store-id", null, "1.0", null, "ifa"), List(7) { parcel.readString() })
        assertEquals(0, parcel.dataAvail())
    }

    @Test
    fun `a parcelled configuration reads back equal`() {
        val parcel = Parcel.obtain()
        // writeParcelable also writes the class name, so readParcelable finds the CREATOR through
        // this class loader.
        parcel.writeParcelable(PlayerConfiguration.TEST_CONFIGURATION, 0)
        parcel.setDataPosition(0)

        assertEquals(PlayerConfiguration.TEST_CONFIGURATION, parcel.readParcelable(javaClass.classLoader))
    }
}
