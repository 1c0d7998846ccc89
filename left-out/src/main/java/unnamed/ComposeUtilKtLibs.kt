/*
 * Holds unrelated top-level helpers: converting a sentence record into its serialized form,
 * scoring runs of equal cells in a byte grid, checking component providers for dependency cycles,
 * flattening a node tree and showing toasts. The dependency check builds a graph from provided and
 * required types. It then peels off nodes that nothing depends on until none remain, and reports
 * the components still tied up. showToast resolves a string resource and hands it to
 * showStyledToast with the standard style.
 */
package unnamed

import android.content.Context
import com.rennovel.voice.model.serialization.RawSentence
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

fun SentenceRecord.toRawSentence(): RawSentence {
    val sentence = sentence
    val content = sentence.content
    val text = content.text
    val rawText = content.rawText
    // The times list is [start, endExclusive] in whole milliseconds, so a range of 1.5 s..<4 s
    // gives [1500, 4000].
    val times = listOf(sentence.range.start.inWholeMilliseconds, sentence.range.endExclusive.inWholeMilliseconds)
    return RawSentence(text, rawText, times, speaker.id, sentence.id, sentence.content.tag)
}

// Penalty for runs of five or more equal cells in a row (or column): each run scores its length minus two.
fun runPenalty(matrix: BlockRunner, net: Boolean): Int {
    // When net is true this scans rows (outer index over height, cells[i][j]); when it is false it
    // scans columns with the indices swapped.
    val outer = if (net) matrix.height else matrix.width
    val inner = if (net) matrix.width else matrix.height
    val cells = matrix.cells as Array<ByteArray>
    var penalty = 0
    for (i in 0 until outer) {
        var previous: Byte = -1
        var run = 0
        for (j in 0 until inner) {
            val cell = if (net) cells[i][j] else cells[j][i]
            if (cell == previous) {
                run++
            } else {
                if (run >= 5) {
                    penalty += run - 2
                }
                run = 1
                previous = cell
            }
        }
        // The run still open at the end of a line is scored here; for example, a row ending in
        // seven equal cells adds 5.
        if (run >= 5) {
            penalty += run - 2
        }
    }
    return penalty
}

// Topological sort of the providers; throws when some components depend on each other in a cycle.
fun checkDependencyGraph(list: ArrayList<ComponentSpec>) {
    val hashMap = HashMap<Key, MutableSet<DependencyNode>>(list.size)
    var processed = 0
    for (component in list) {
        val node = DependencyNode(component)
        for (type in component.providedTypes) {
            // A non-zero kind marks a set provider, and several of those may share one key, while
            // a second provider of a plain key throws.
            val isSet = component.kind != 0
            val key = Key(type, isSet)
            if (!hashMap.containsKey(key)) {
                hashMap.put(key, HashSet())
            }
            val set = hashMap.get(key)!!
            if (!set.isEmpty() && !isSet) {
                throw IllegalArgumentException(String.format("Multiple components provide %s.", type))
            }
            set.add(node)
        }
    }
    for (nodes in hashMap.values) {
        for (node in nodes) {
            for (dependency in node.component.dependencies) {
                if (dependency.injection == 0) {
                    // Only dependencies with injection 0 become edges; kind 2 looks up the set
                    // key, and a type that nobody provides is skipped rather than reported.
                    val isSet = dependency.kind == 2
                    val providers = hashMap.get(Key(dependency.type, isSet)) ?: continue
                    for (provider in providers) {
                        node.dependencies.add(provider)
                        provider.dependents.add(node)
                    }
                }
            }
        }
    }
    val hashSet = HashSet<DependencyNode>()
    for (nodes in hashMap.values) {
        hashSet.addAll(nodes)
    }
    // Roots are providers that nothing depends on; removing each one frees its dependencies, and a
    // node joins the roots once its last dependent is gone.
    val roots = HashSet<DependencyNode>()
    for (node in hashSet) {
        if (node.dependents.isEmpty()) {
            roots.add(node)
        }
    }
    while (!roots.isEmpty()) {
        val node = roots.iterator().next()
        roots.remove(node)
        processed++
        for (dependency in node.dependencies) {
            dependency.dependents.remove(node)
            if (dependency.dependents.isEmpty()) {
                roots.add(dependency)
            }
        }
    }
    // If every component was peeled, there is no cycle. For A needing B and B needing A, neither
    // starts as a root, processed stays 0 and both are reported.
    if (processed == list.size) {
        return
    }
    val arrayList = ArrayList<ComponentSpec>()
    for (node in hashSet) {
        if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
            arrayList.add(node.component)
        }
    }
    throw CyclicDependencyException(arrayList)
}

/**
 * Walks the tree depth-first in pre-order; the set keeps first-visit order and ignores repeats,
 * but the children of a repeated node are still visited.
 */
fun collectNodes(list: List<Node>, linkedHashSet: LinkedHashSet<Node>) {
    for (node in list) {
        linkedHashSet.add(node)
        collectNodes(node.children, linkedHashSet)
    }
}

/**
 * Does nothing when the text or the context is null. Gravity and vertical offset are applied only
 * when the style sets them, and the horizontal offset is always 0.
 */
fun showStyledToast(context: Context?, sequence: CharSequence?, style: ToastStyle) {
    if (sequence != null && context != null) {
        val toast = ToastBuilder()
        toast.message = sequence.toString()
        val gravity = style.gravity
        if (gravity != null) {
            toast.gravity = gravity.toInt()
        }
        val offsetY = style.offsetY
        if (offsetY != null) {
            toast.offsetY = offsetY.toInt()
        }
        toast.offsetX = 0
        toast.icon = style.icon
        toast.background = style.background
        toast.textColor = style.textColor
        if (style.longDuration) {
            toast.longDuration = true
        }
        toast.show(context)
    }
}

fun Context?.showToast(messageRes: Int) {
    val style = ToastStyles.standard
    if (this != null) {
        showStyledToast(this, getString(messageRes), style)
    }
}
