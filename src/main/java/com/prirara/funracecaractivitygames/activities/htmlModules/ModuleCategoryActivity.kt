/*
 * Lists a module's categories and routes each tap by the size of that category's content file.
 * Several entries open the sub-category list, and one entry opens its page directly.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory

open class ModuleCategoryActivity : BaseActivity() {

    companion object {
        fun navigateToMe(context: Context, moduleCategory: ModuleCategory) =
            context.startActivity(Intent(context, ModuleCategoryActivity::class.java).putExtra("module_category", moduleCategory))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is absent or of another type.
        val moduleCategory = intent.getSerializableExtra("module_category") as ModuleCategory
        val categories = moduleCategory.categories
        // On a tap the content path is rootPath when set, else Module/<moduleId>/, plus the
        // category's filePath, e.g. Module/m1/ + cat1.json.
        showList(ModuleActivity.getAppName(), categories.map { it.categoryName }) { position ->
            val moduleContent = moduleContent(
                (moduleCategory.rootPath ?: "Module/${moduleCategory.moduleId}/") + categories[position].filePath, this
            )
            // More than one entry goes to ModuleSubCategoryAcivity; a single entry opens
            // ContentActivity at position 0.
            if (moduleContent.contents.size > 1) {
                ModuleSubCategoryAcivity.navigateToMe(this, moduleContent, moduleCategory, position)
            } else {
                ContentActivity.navigateToMe(
                    this, moduleContent, moduleCategory.moduleId, categories[position].categoryName, 0,
                    moduleCategory.isScreenShotEnabled
                )
            }
        }
    }
}
