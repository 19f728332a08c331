/*
 * Finds the holder at an adapter position through the pager's first RecyclerView child, or null if
 * either is absent.
 */
package com.bravatec.android.lib.android.extensions

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.findViewHolder(position: Int): RecyclerView.ViewHolder? =
    children.firstOrNull {
        it is RecyclerView
    }?.let { it as RecyclerView }?.findViewHolderForAdapterPosition(position)
