package screens

/**
 * A fragment that DeepNavigationController keeps in a tab's stack.
 */
interface Screen
