/*
 * Navigator registered under "navigation" whose two factory overrides each return f81(this).
 */
package unnamed

@ml5("navigation")
class NavigationNavigator(navigatorProvider: ol5) :
    ik5(navigatorProvider) {

    override fun a(): ek5 {
        return f81(this)
    }

    override fun g_2(): gk5 {
        return f81(this)
    }
}
