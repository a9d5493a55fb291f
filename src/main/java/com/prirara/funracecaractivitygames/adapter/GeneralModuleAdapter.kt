/*
 * Binds module cards for a RecyclerView inside ModuleActivity: images, name, lock badge, download
 * status and a delete button. The lock shows for items with a lockedGroupId until a purchase is
 * recorded. Status and delete appear only in subscribe apps and depend on whether the module's
 * files exist and on the server version list. The card and the delete button both report taps to
 * onItemClick with the tapped view, so the caller tells them apart by view.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleVersions
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class GeneralModuleAdapter(
    private val context: Context,
    adClickListener: IAdClickListener,
    private val list: ArrayList<CarouselModel>,
    private val rootManifest: Manifest,
    private val moduleVersions: ModuleVersions?,
    private val onItemClick: (View?, CarouselModel, Int) -> Unit
) : RecyclerView.Adapter<GeneralModuleAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_module, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.itemView) {
        val item = list[position]
        // The adapter's context must be a ModuleActivity; the cast throws otherwise.
        val activity = context as ModuleActivity
        findViewById<ImageView>(R.id.cellIv).setImageFromFile(item.bgImage, false)
        findViewById<ImageView>(R.id.iconIv).setImageFromFile(item.headerImage)
        findViewById<TextView>(R.id.nameTv).text = item.moduleName
        findViewById<View>(R.id.lockIv).visibility =
            if (item.lockedGroupId != null && !activity.isItemPurchased()) View.VISIBLE else View.GONE

        val isDownloaded = activity.checkIfModuleFileExists(item.moduleId)
        findViewById<TextView>(R.id.statusTv).apply {
            visibility = if (rootManifest.isSubscribeApp) View.VISIBLE else View.GONE
            // Checked in order, e.g. a module whose files exist and for which
            // isModuleUpdateAvailable returns true shows Update.
            setText(when {
                !isDownloaded -> R.string.download
                // versionOf gives null when the list is missing or has no entry for this module,
                // and that null is passed on as is.
                activity.isModuleUpdateAvailable(moduleVersions?.versionOf(item.moduleId), item) -> R.string.update
                else -> R.string.downloaded
            })
        }
        findViewById<View>(R.id.delete_module).apply {
            // The button shows only when all three hold: subscribe app, module on disk, item
            // marked deletable.
            visibility = if (rootManifest.isSubscribeApp && isDownloaded && item.isModuleDeletable) View.VISIBLE else View.GONE
            // adapterPosition is read at click time, so it reflects moves since binding.
            setOnClickListener { onItemClick(it, item, holder.adapterPosition) }
        }
        setOnClickListener { onItemClick(it, item, holder.adapterPosition) }
    }
}
