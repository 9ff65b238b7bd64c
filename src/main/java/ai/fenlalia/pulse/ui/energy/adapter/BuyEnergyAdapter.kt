/*
 * Turns a list of HfProduct into card rows, with DiffUtil working out which rows change when a new
 * list is submitted.
 */
package ai.fenlalia.pulse.ui.energy.adapter

import ai.fenlalia.pulse.databinding.ItemBuyEnergyBinding
import ai.fenlalia.pulse.model.HfProduct
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The energy products as cards: name, description and price. A tap hands the product to onClick.
 */
class BuyEnergyAdapter(
    private val onClick: (HfProduct) -> Unit
) : ListAdapter<HfProduct, BuyEnergyAdapter.ItemVH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<HfProduct>() {
            // Rows are matched by productId, so a product whose other fields change is rebound in
            // place instead of being removed and inserted.
            override fun areItemsTheSame(old: HfProduct, new: HfProduct): Boolean =
                old.productId == new.productId

            // Compares with HfProduct's equals, so any difference it sees triggers a rebind.
            override fun areContentsTheSame(old: HfProduct, new: HfProduct): Boolean =
                old == new
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH =
        ItemVH(ItemBuyEnergyBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        val item = getItem(position)
        holder.binding.tvTitle.text = item.productName
        holder.binding.tvDesc.text = item.productDesc
        holder.binding.tvPrice.text = item.priceText
        // The listener is set again on every bind, so a recycled holder passes the product it now
        // shows, not an earlier one.
        holder.binding.root.setOnClickListener { onClick(item) }
    }

    class ItemVH(val binding: ItemBuyEnergyBinding) : RecyclerView.ViewHolder(binding.root)
}
