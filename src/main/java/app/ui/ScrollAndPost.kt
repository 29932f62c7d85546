package app.ui

import androidx.recyclerview.widget.RecyclerView

/** Kotlin form of TextHelpers.scrollAndPost: scrolls to the position, then posts the focus task. */
fun scrollAndPost(recyclerView: RecyclerView, position: Int, target: RecyclerView, targetPosition: Int, kind: Int) =
    TextHelpers.scrollAndPost(recyclerView, position, target, targetPosition, kind)

/** Scrolls to [position] and focuses it there, with the list screens' focus kind 2. */
fun RecyclerView.scrollAndPost(position: Int) = TextHelpers.scrollAndPost(this, position, this, position, 2)
