package unnamed

/**
 * Changes are held as plain Any, so each element's type must be checked.
 */
public class ChangeList(public val changes: List<Any>)
