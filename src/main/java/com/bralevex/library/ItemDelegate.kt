/*
 * Describes one view type of a BaseProviderMultiAdapter. A subclass supplies the type id, the
 * layout and convert; the default createViewHolder inflates that layout under the parent. The
 * adapter is reached through a weak reference set by setAdapter. The remaining hooks do nothing by
 * default, and the long-click hooks return false, so subclasses override only what they need.
 */
package com.bralevex.library

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

abstract class ItemDelegate<T> {
    abstract fun getItemType(): Int
    abstract fun getLayoutResId(): Int
    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    abstract fun convert(holder: BaseViewHolder, item: T)
    /**
     * Held weakly so that the delegate never keeps the adapter alive; getAdapter returns null
     * before setAdapter is called or after the adapter has been collected.
     */
    private var adapterRef: WeakReference<BaseProviderMultiAdapter<T>>? = null

    open fun getAdapter(): BaseProviderMultiAdapter<T>? {
        return adapterRef?.get()
    }

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>) {
        adapterRef = WeakReference(adapter)
    }

    open fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(parent.getItemView(getLayoutResId()))
    }

    /**
     * Allocated only on first access, with no synchronization, so access is assumed to come from a
     * single thread; the getters below hand out these same mutable lists, so edits by callers are
     * shared.
     */
    private val headerPositions: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf() }
    private val footerPositions: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf() }

    fun getHeaderPositionList(): ArrayList<Int> = headerPositions

    fun getFooterPositionList(): ArrayList<Int> = footerPositions

    open fun onItemClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ) {
    }

    /**
     * 长按回调方法
     */
    open fun onItemLongClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ): Boolean {
        // false reports the long click as not consumed.
        return false
    }

    open fun onViewAttached(holder: BaseViewHolder) {}
    open fun onViewDetached(holder: BaseViewHolder) {}

    open fun onBindStarted(viewHolder: BaseViewHolder, position: Int) {}

    /**
     * No-op by default, so partial updates with payloads change nothing unless a subclass
     * overrides this.
     */
    open fun convertPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {
    }

    /**
     * 子控件点击回调方法
     */
    open fun onItemChildClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ) {
    }

    /**
     * 子控件长按回调方法
     */
    open fun onItemLongChildClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        // false leaves the child long click unconsumed.
        return false
    }
}
