/*
 * Groups map points greedily: each point not yet taken seeds a new cluster and pulls in every
 * remaining point lying within a zoom-dependent distance of that seed, not of the cluster's
 * running center. Each cluster's position is the plain average of its members' coordinates.
 * Membership is tracked by id in a set, so ids decide which points are already taken.
 */
package com.galberen.photo_trail

import com.amap.api.maps.model.LatLng
import kotlin.math.sqrt

/**
 * 简单网格聚合算法实现
 *
 * @property gridSize 网格大小，默认100
 */
class ClusterManager(
    private val gridSize: Int = 100
) {
    /**
     * 计算两点间距离（简化版）
     */
    private fun calculateDistance(p1: LatLng, p2: LatLng): Double {
        val dx = p1.latitude - p2.latitude
        val dy = p1.longitude - p2.longitude
        return sqrt(dx * dx + dy * dy) * 111000 // 粗略转换为米
    }

    /**
     * 执行聚合算法
     *
     * @param items 原始点列表
     * @param zoom 当前缩放级别
     * @return 聚合结果列表
     */
    fun cluster(items: List<ClusterItem>, zoom: Float): List<Cluster> {
        if (items.isEmpty()) return emptyList()

        // Zoom is divided by 10 and clamped to 0.1..10. With gridSize 100, zoom 15 gives 100 / 1.5
        // ≈ 66.7 m and zoom 0 gives 1000 m, so higher zoom makes tighter clusters.
        val clusterDistance = gridSize / (zoom / 10f).coerceIn(0.1f, 10f)
        val clusters = mutableListOf<Cluster>()
        val processed = mutableSetOf<String>()

        for (item in items) {
            // Items sharing an id count as one: a later duplicate is skipped here and never
            // appears in any cluster.
            if (processed.contains(item.id)) continue

            // 寻找附近的点
            val clusterItems = mutableListOf(item)
            processed.add(item.id)

            for (other in items) {
                if (processed.contains(other.id)) continue
                val distance = calculateDistance(item.position, other.position)
                if (distance < clusterDistance) {
                    clusterItems.add(other)
                    processed.add(other.id)
                }
            }

            // 创建聚合点
            val centerLat = clusterItems.map { it.position.latitude }.average()
            val centerLng = clusterItems.map { it.position.longitude }.average()

            clusters.add(
                Cluster(
                    position = LatLng(centerLat, centerLng),
                    items = clusterItems
                )
            )
        }

        return clusters
    }
}
