package unnamed

class RunWithLoadingLambda(
    val holder: AnimationOwner,
    val input: CollectArgument,
    val block: suspend (CollectArgument) -> Unit
) : suspend (jj1) -> Unit {
    override suspend fun invoke(scope: jj1) {
        // Set before the run and cleared only after kj1.d returns normally.
        holder.isLoading.value = true
        val runner = holder.runner
        val source = holder.source
        kj1.d(SourceBlockRunner(
            input,
            source,
            block,
            runner
        ))
        holder.isLoading.value = false
    }
}
