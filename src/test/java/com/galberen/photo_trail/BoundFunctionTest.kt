/*
 * Checks BoundFunction's two kinds. Kind 0 is a predicate that is true only for the ClusterItem
 * whose id is the bound value. Kind 1 renders a KTypeProjection as text.
 */
package com.galberen.photo_trail

import com.amap.api.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf

class BoundFunctionTest {
    @Test
    fun kindZeroMatchesTheItemIdOthersRenderAProjection() {
        val matches = BoundFunction("m1", 0)
        assertEquals(true, matches(ClusterItem("m1", LatLng(0.0, 0.0))))
        assertEquals(false, matches(ClusterItem("m2", LatLng(0.0, 0.0))))

        val render = BoundFunction(null, 1)
        val string = typeOf<String>()
        // Invariant shows the bare type, covariant adds out, and the star projection shows as *.
        assertEquals(listOf("kotlin.String", "out kotlin.String", "*"),
            listOf(KTypeProjection.invariant(string), KTypeProjection.covariant(string), KTypeProjection.STAR).map(render))
    }
}
