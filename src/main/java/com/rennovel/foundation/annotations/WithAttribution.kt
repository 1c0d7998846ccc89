package com.rennovel.foundation.annotations

/** Marks a BI event that the install attribution is to go with. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class WithAttribution
