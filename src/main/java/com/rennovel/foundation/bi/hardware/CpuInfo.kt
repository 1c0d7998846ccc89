package com.rennovel.foundation.bi.hardware

/** The CPU as /proc/cpuinfo and the cores' cpufreq files show it. */
class CpuInfo {
    var hardware: String? = null
    var procCpuInfo: String? = null
    var activeCoreCount = 0
    var averageCurrentFrequency = 0
    var frequencyRatio = 0f
}
