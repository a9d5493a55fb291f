/*
 * Reuses the parent category list as is; its launcher sets rootPath on the category first, so
 * content files resolve under that path instead of Module/<moduleId>/.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.content.Context
import android.content.Intent
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory

class FillInTheBlankCategoryActivity : ModuleCategoryActivity() {

    companion object {
        /**
         * apply changes the caller's ModuleCategory object too, not only the copy sent in the
         * intent.
         */
        fun navigateToMe(context: Context, moduleCategory: ModuleCategory, rootPath: String) = context.startActivity(
            Intent(context, FillInTheBlankCategoryActivity::class.java)
                .putExtra("module_category", moduleCategory.apply { this.rootPath = rootPath })
        )
    }
}
