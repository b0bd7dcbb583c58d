/*
 * Binds welfare items into RecyclerView rows of icon, title, content and button label, and passes
 * each button tap with its item to a callback. updateData refills the held list in place and
 * redraws every row.
 */
package com.priratra.chengziqipao

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.priratra.chengziqipao.databinding.ItemWelfareBinding

class WelfareAdapter(
    private val context: Context,
    private var welfareList: MutableList<WelfareItem>,
    private val onItemClick: (WelfareItem) -> Unit = {}  // 点击监听器参数
) : RecyclerView.Adapter<WelfareAdapter.WelfareViewHolder>() {

    class WelfareViewHolder(val binding: ItemWelfareBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelfareViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare, parent, false)
        return WelfareViewHolder(ItemWelfareBinding.bind(view))
    }

    override fun onBindViewHolder(holder: WelfareViewHolder, position: Int) {
        val item = welfareList[position]

        // Only icons starting with "http" are loaded by Coil, showing the default icon while
        // loading or on error; any other value shows the default icon, which also replaces a
        // recycled row's old image.
        if (item.icon.startsWith("http")) {
            holder.binding.icon.load(item.icon) {
                placeholder(R.drawable.ic_welfare)
                error(R.drawable.ic_welfare)
            }
        } else {
            holder.binding.icon.setImageResource(R.drawable.ic_welfare)
        }
        holder.binding.title.text = item.title
        holder.binding.content.text = item.content
        holder.binding.button.text = item.button

        // 设置点击监听器
        holder.binding.button.setOnClickListener {
            onItemClick(item) // 传递点击事件
        }
    }

    override fun getItemCount(): Int = welfareList.size

    // updateData方法，支持更新数据
    fun updateData(newList: List<WelfareItem>) {
        // Clearing and refilling the same list instance keeps getItemCount in step with the new
        // data.
        welfareList.clear()
        welfareList.addAll(newList)
        notifyDataSetChanged()
    }
}
