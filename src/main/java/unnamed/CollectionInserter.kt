/*
 * Function object whose behaviour depends on kind. Kinds 0 and 1 convert the argument to a float,
 * apply it at index on the stored ExtractService, and return Unit. The collection constructor sets
 * kind 2, and any kind other than 0 or 1 inserts the stored collection into the argument list at
 * index, returning addAll's Boolean.
 */
package unnamed

class CollectionInserter : (Any?) -> Any? {
    private val kind: Int
    private val target: Any?
    private val index: Int

    constructor(index: Int, collection: Collection<*>) {
        this.kind = 2
        this.index = index
        target = collection
    }

    constructor(target: ExtractService, index: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.index = index
    }

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0, 1 -> {
                val subList: ExtractService = target as ExtractService
                val targetIndex = index
                val floatValue = (value as Number).toFloat()
                ExtractService.applyValue(subList, targetIndex, floatValue)
                Unit
            }
            else -> {
                val list = (value as MutableList<Any?>)
                val targetIndex = index
                // The index must lie in 0..size of the list, or addAll throws
                // IndexOutOfBoundsException. For example, index 0 on [x] with [a, b] gives [a, b,
                // x].
                list.addAll(targetIndex, target as Collection<Any?>)
            }
        }
    }
}
