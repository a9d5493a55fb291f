/*
 * Lists a quiz category's question strings under its name, read from the "module_module" extra;
 * taps do nothing.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.os.Bundle
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory

class QuizCategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val quizCategory = intent.getSerializableExtra("module_module") as ModuleQuizCategory
        showList(quizCategory.categoryName, quizCategory.questions) {}
    }
}
