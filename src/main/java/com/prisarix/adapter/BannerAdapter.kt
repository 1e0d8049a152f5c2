/*
 * Shows each entry of a list of string-keyed maps as one full-size, center-cropped banner page.
 * onCreateHolder builds a bare ImageView for each page without inflating a layout, and onBindView
 * has Glide load the value stored under the "图片" key into that view.
 */
package com.prisarix.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.HashMap

class BannerAdapter(mDatas: List<HashMap<String, Any>>) :
    com.youth.banner.adapter.BannerAdapter<HashMap<String, Any>, BannerAdapter.BannerViewHolder>(mDatas) {

    inner class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        /**
         * parent is forced non-null, so a null parent throws here.
         */
        val context = parent!!.context
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        data: HashMap<String, Any>?,
        position: Int,
        size: Int
    ) {
        val context: Context? = holder?.itemView?.context
        // A null holder or context throws at the forced unwraps, and a map without the "图片" key
        // passes null to load.
        Glide.with(context!!)
            .load(data?.get("图片"))
            .into(holder!!.imageView)
    }

}
