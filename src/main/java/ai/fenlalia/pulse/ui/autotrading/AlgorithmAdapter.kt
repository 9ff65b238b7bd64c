/*
 * Shows trade algorithms in a list that diffs itself, with a title, a description and an
 * optimisation chip on each row. Labels and descriptions may be string-resource names or plain
 * text, and both are resolved when a row is bound. A tap on a row goes to onClick, and a tap on
 * its info button goes to onInfo.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.databinding.ItemAlgorithmBinding
import ai.fenlalia.pulse.model.TradeAlgorithm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class AlgorithmAdapter(
    private val onClick: (TradeAlgorithm) -> Unit,
    private val onInfo: (TradeAlgorithm) -> Unit
) : ListAdapter<TradeAlgorithm, AlgorithmAdapter.VH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TradeAlgorithm>() {
            // Rows match by the algorithm field alone, so a changed label or description updates
            // the row in place.
            override fun areItemsTheSame(oldItem: TradeAlgorithm, newItem: TradeAlgorithm) =
                oldItem.algorithm == newItem.algorithm

            override fun areContentsTheSame(oldItem: TradeAlgorithm, newItem: TradeAlgorithm) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemAlgorithmBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(val binding: ItemAlgorithmBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TradeAlgorithm) {
            // 尝试将 algorithmLabel 视为 string 资源名读取
            val ctx = binding.root.context
            // getIdentifier returns 0 when no string resource has this name, and then the raw
            // label text is shown as is.
            val labelId = ctx.resources.getIdentifier(item.algorithmLabel, "string", ctx.packageName)
            binding.tvTitle.text =
                if (labelId != 0) ctx.getString(labelId) else item.algorithmLabel

            // 将 description 作为字符串资源键解析；若找不到则回退直接展示
            val descKey = item.description ?: ""
            val descId = if (descKey.isNotEmpty()) {
                ctx.resources.getIdentifier(descKey, "string", ctx.packageName)
            } else 0
            binding.tvDesc.text = if (descId != 0) ctx.getString(descId) else descKey

            // The chip appears only for algorithms with enableOpt set.
            binding.chipHyperOpt.visibility =
                if (item.enableOpt) View.VISIBLE else View.GONE

            // 处理点击事件
            binding.root.setOnClickListener { onClick(item) }
            binding.btnInfo.setOnClickListener { onInfo(item) }
        }
    }
}
