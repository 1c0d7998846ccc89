/*
 * switchingId picks the behavior: 0 finds arg's index among the provided keys, 1 copies a
 * Duration2, 2 calls context only for true, and other ids always call context; cases 2 and above
 * return Unit.
 */
package unnamed

class MappedLambda(val context: () -> Any?, val switchingId: Int) :
    Function1<Any?, Any?> {
    override operator fun invoke(arg: Any?): Any? {
        when (switchingId) {
            0 -> {
                val items = (context.invoke() as KeyedItemProvider) as KeyedItemProviderImpl
                val size = items.getItemCount()
                var index = 0
                while (true) {
                    // Linear scan that returns -1 when no key equals arg or there are no items.
                    if (index >= size) return -1
                    val key = items.getKey(index)
                    if (key == arg) return index
                    index++

                }
            }

            1 -> {
                return Duration2((context.invoke() as Duration2).packedValue)
            }


            2 -> {
                if (arg as Boolean) {
                    context.invoke()
                }
                return Unit
            }


        }
        context.invoke()
        return Unit
    }
}
