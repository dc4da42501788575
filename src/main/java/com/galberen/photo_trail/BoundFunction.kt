package com.galberen.photo_trail

import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection

class BoundFunction(val bound: Any?, val kind: Int) : (Any?) -> Any? {
    /**
     * Kind 0 calls AMapView.matchesId; any other kind calls TypeReference.a.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> AMapView.matchesId(bound as String, p1 as ClusterItem)
        else -> TypeReference.a(bound as TypeReference, p1 as KTypeProjection)
    }
}
