// Stand-in for the usage-statistics library's bucketing: an id falls in one of 256 buckets.
package com.jetbrains.fus.reporting.model

fun userIdToBucket(userId: String): Int = Math.floorMod(userId.hashCode(), 256)
