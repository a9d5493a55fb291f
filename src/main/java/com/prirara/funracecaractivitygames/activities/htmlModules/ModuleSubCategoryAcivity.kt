/*
 * Second list level for a category with several pages. It receives the parsed ModuleContent, the
 * ModuleCategory and the tapped category index as extras and lists page names under the category
 * name. The chosen page opens in ContentActivity with the module's screenshot setting.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent

class ModuleSubCategoryAcivity : BaseActivity() {

    companion object {
        fun navigateToMe(context: Context, moduleContent: ModuleContent, moduleCategory: ModuleCategory, categoryPosition: Int) =
            context.startActivity(
                Intent(context, ModuleSubCategoryAcivity::class.java).putExtra("module_content", moduleContent)
                    .putExtra("module_category", moduleCategory).putExtra("category_position", categoryPosition)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val moduleContent = intent.getSerializableExtra("module_content") as ModuleContent
        val moduleCategory = intent.getSerializableExtra("module_category") as ModuleCategory
        // A missing position extra falls back to the first category.
        val categoryName = moduleCategory.categories[intent.getIntExtra("category_position", 0)].categoryName
        // The tapped row index goes straight on as the content position, so row order must match
        // contents order.
        showList(categoryName, moduleContent.contents.map { it.name }) { position ->
            ContentActivity.navigateToMe(
                this, moduleContent, moduleCategory.moduleId, categoryName, position, moduleCategory.isScreenShotEnabled
            )
        }
    }
}
