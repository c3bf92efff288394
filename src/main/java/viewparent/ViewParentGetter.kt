/*
 * Maps a ViewParent to its own parent, which may be null.
 */
package viewparent

import android.view.ViewParent

object ViewParentGetter : (ViewParent) -> ViewParent? {
    override fun invoke(value: ViewParent) = value.parent
}
