/*
 * Checks ClusterManager with grid size 100 on two points a set number of metres apart, using 111
 * 000 m per degree of latitude.
 */
package com.galberen.photo_trail

import com.amap.api.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test

class ClusterManagerTest {
    private val manager = ClusterManager(gridSize = 100)

    /** Points [metres] apart, north of each other. */
    private fun pair(metres: Double) =
        listOf(ClusterItem("a", LatLng(31.0, 121.0)), ClusterItem("b", LatLng(31.0 + metres / 111000, 121.0)))

    @Test
    fun distanceShrinksWithZoomWithinItsClamp() {
        // The merge distance shrinks as zoom grows: 60 m merges at 14 but not at 19. Yet at zoom 0
        // points 1100 m apart stay apart, and at zoom 500 points 9 m apart still merge, so the
        // distance is held within bounds.
        assertEquals(1, manager.cluster(pair(60.0), 14f).size)
        assertEquals(2, manager.cluster(pair(60.0), 19f).size)
        assertEquals(2, manager.cluster(pair(1100.0), 0f).size)
        assertEquals(1, manager.cluster(pair(9.0), 500f).size)
    }

    @Test
    fun clusterSitsAtTheMeanAndSkipsRepeatedIds() {
        // The third item repeats id a far away and is skipped, so the cluster holds only a and b
        // and sits at their mean, 20 m north of a.
        val items = pair(40.0) + ClusterItem("a", LatLng(10.0, 10.0))
        val cluster = manager.cluster(items, 14f).single()
        assertEquals(listOf("a", "b"), cluster.items.map { it.id })
        assertEquals(31.0 + 20.0 / 111000, cluster.position.latitude, 1e-9)
    }
}
