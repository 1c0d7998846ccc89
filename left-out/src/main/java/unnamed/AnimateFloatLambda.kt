/*
 * Hands the owner's animatable a zero target and a 150-millisecond spec from vga.m.
 */
package unnamed

internal suspend fun animateFloatLambda(owner: SuspendTask) {
    val animatable = owner.animatable
    animatable.d(
        targetValue = 0f,
        animationSpec = vga.m(
            durationMillis = 150,
            easing = pg2.b,
        )
    )
}
