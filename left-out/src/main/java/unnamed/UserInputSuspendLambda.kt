/*
 * When invoked, runs a UserInputBlock for the controller and coinAmount through inputGate at
 * UserInput priority; the jj1 scope argument is not used.
 */
package unnamed

class UserInputSuspendLambda(
    private val controller: ScrollController,
    private val coinAmount: Long
) : suspend (jj1) -> Unit {

    override suspend fun invoke(scope: jj1) {
        controller.inputGate.runWithPriority(
            InputPriority.UserInput,
            UserInputBlock(controller, coinAmount, null)
        )
    }
}
