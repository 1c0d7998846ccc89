/*
 * Data holder for statistics over integer samples; every statistic is a public mutable field
 * except the private running sum of squared differences that std is derived from.
 */
package com.rennovel.foundation.bi

import unnamed.v94

@v94(generateAdapter = true)
data class LightDataSet(
		var count: Int = 0,
		var max: Int = 0,
		var min: Int = Int.MAX_VALUE,
		var mean: Int = Int.MIN_VALUE,
		var std: Double = 0.0
) {
	private var sumSquaredDiffs = 0.0

	// Running update of count, bounds, mean and standard deviation
	fun addSample(sample: Int) {
		min = kotlin.math.min(min, sample)
		max = kotlin.math.max(max, sample)
		count++
		val delta = sample - mean
		mean += delta / count
		val delta2 = sample - mean
		sumSquaredDiffs += delta * delta2
		if (count >= 2) {
			// Population form: it divides by count, and std waits for a second sample.
			std = kotlin.math.sqrt((sumSquaredDiffs / count))
		}
	}
}
