package nativetabs

/**
 * The native list screen of a tab whose web tab is off.
 */
class NativeListFragment : NativeScreenFragment()
