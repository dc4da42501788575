package com.galberen.photo_trail

import com.amap.api.maps.model.LatLng

/**
 * 聚合输入点
 *
 * @property id 点的唯一标识
 * @property position 点的地理位置
 */
data class ClusterItem(
    val id: String,
    val position: LatLng
)
