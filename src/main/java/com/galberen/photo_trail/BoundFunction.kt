package com.galberen.photo_trail

import kotlin.reflect.KTypeProjection

class BoundFunction(val bound: Any?, val kind: Int) : (Any?) -> Any? {
    /**
     * Kind 0 calls AMapView.matchesId; any other kind renders the type projection.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> AMapView.matchesId(bound as String, p1 as ClusterItem)
        else -> (p1 as KTypeProjection).toString()
    }
}
