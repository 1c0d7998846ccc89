/*
 * Implements p91 by forwarding composition calls to g.b and answering flag queries from
 * constructor fields, while tracking registered composers and recorded sets. Composers enter e
 * through l, and sets passed to k land in d. o and q remove composer entries (composer.c) from
 * every recorded set and unregister the composers. n and b move g.z in opposite directions, so
 * they only balance when paired.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class u81(
    @JvmField val g: ComposerImpl,
    @JvmField val a: Int,
    @JvmField val b: Boolean,
    @JvmField val c: Boolean,
    holder: ba1
) : p91() {
    /**
     * Created on the first k call; o and q skip the removal loop while it is still null.
     */
    @JvmField
    var d: HashSet<MutableSet<Any?>>? = null

    @JvmField
    val e = LinkedHashSet<ComposerImpl>()

    @JvmField
    val f: py5

    init {
        val initialValue = v26.i
        jf6.x()
        f = jf6.t(initialValue, zm6.a)
    }

    override fun a(composition: tg1, content: h61) {
        g.b.a(composition, content)
    }

    override fun b() {
        g.z--
    }

    override fun c(): Boolean = c

    override fun d(): Boolean = b

    override fun e(): w26 = f.value as w26

    override fun f(): Int = a

    override fun g(): CoroutineContext = g.b.g()

    override fun h() {
    }

    override fun i(composition: tg1) {
        g.b.i(g.g)
        g.b.i(composition)
    }

    override fun j(reference: af5): ze5 = g.b.j(reference)

    override fun k(set: MutableSet<Any?>) {
        var sets = d
        if (sets == null) {
            sets = HashSet()
            d = sets
        }
        sets.add(set)
    }

    override fun l(composer: ComposerImpl) {
        e.add(composer)
    }

    override fun m(composition: tg1) {
        g.b.m(composition)
    }

    override fun n() {
        g.z++
    }

    override fun o(composer: ComposerImpl) {
        d?.forEach { it.remove(composer.c) }
        e.remove(composer)
    }

    override fun p(composition: tg1) {
        g.b.p(composition)
    }

    // Removes the entries of all registered composers from the recorded sets
    fun q() {
        // With e empty nothing runs, even if sets exist. With 2 composers and 3 sets there are 6
        // remove calls before e is cleared.
        if (e.isNotEmpty()) {
            val sets = d
            if (sets != null) {
                for (composer in e) {
                    for (set in sets) {
                        set.remove(composer.c)
                    }
                }
            }
            e.clear()
        }
    }
}
