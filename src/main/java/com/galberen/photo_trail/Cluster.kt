package com.galberen.photo_trail

import com.amap.api.maps.model.LatLng

/**
 * 聚合点
 *
 * @property position 聚合中心点（取平均值）
 * @property items 聚合的单个点列表
 */
data class Cluster(
    val position: LatLng,
    val items: List<ClusterItem>
) {
    val size: Int get() = items.size
    /**
     * True for a lone point; ClusterManager never builds a Cluster with no items.
     */
    val isSingleItem: Boolean get() = items.size == 1
}
