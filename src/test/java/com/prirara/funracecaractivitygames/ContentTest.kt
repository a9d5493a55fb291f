/*
 * Robolectric tests of the content loaders and the HTML module screens, working on files in the
 * app's files directory. The first test writes a module manifest and a quiz file, reads them back
 * through BaseActivity's loaders and checks that ModuleActivity notices when the quiz file is
 * deleted. The second test walks from a category list to a subcategory list to a content page,
 * passing each recorded intent to the next launch.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Creates any missing parent folders first, so any path under filesDir can be written.
     */
    private fun write(path: String, text: String) = File(files, path).apply { parentFile!!.mkdirs() }.writeText(text)

    /**
     * setup() runs create, start and resume, so the views are ready when the activity is returned.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    private fun pick(activity: Activity, position: Int): Intent {
        // Robolectric records the started intent instead of launching it, and nextStartedActivity
        // hands it back and removes it from the queue.
        activity.findViewById<ListView>(R.id.listView).performItemClick(null, position, 0)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun loadersReadAModuleWithAndWithoutItsFiles() {
        write("Module/9.json", """{"moduleId": "9", "moduleType": "Quiz", "moduleVersion": 3}""")
        write("Module/9/9.json", """[{"categoryName": "Wheels", "questions": ["How many?"]}]""")
        assertEquals(3, BaseActivity.moduleManifest("9", context).moduleVersion)
        assertEquals("How many?", BaseActivity.moduleQuizCategory("9", "9", context)[0].questions[0])
        // The user manifest is read from the content already present, and its first locked item is
        // expected to list only module 4.
        assertEquals(listOf("4"), BaseActivity.userManifest(context).lockedItems[0].moduleId)

        // create() is enough here because only checkIfModuleFileExists is called, and the next
        // lines show its answer follows whether Module/9/9.json exists.
        val activity = Robolectric.buildActivity(ModuleActivity::class.java).create().get()
        assertTrue(activity.checkIfModuleFileExists("9"))
        File(files, "Module/9/9.json").delete()
        assertFalse(activity.checkIfModuleFileExists("9"))
    }

    @Test
    fun categoryScreensLeadToTheContentPage() {
        val category = BaseActivity.moduleCategory("1", "1", context)
        val categories = launch(ModuleCategoryActivity::class.java, Intent().putExtra("module_category", category))
        val cars = launch(ModuleSubCategoryAcivity::class.java, pick(categories, 0))
        assertEquals("Cars", cars.findViewById<TextView>(R.id.titleTv).text)
        val page = launch(ContentActivity::class.java, pick(cars, 1))
        assertEquals("file://${files.path}/Module/1/html/blue.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The earlier intents were already consumed, so this click on the first list yields row
        // 1's own intent, whose url extra is read without launching it.
        assertEquals("file://${files.path}/Module/1/html/oval.html", pick(categories, 1).getStringExtra("url"))

        val words = BaseActivity.moduleContent("Module/4/words.json", context)
        // Opening the words content of module 4 this way is expected to set FLAG_SECURE on the new
        // page's window.
        ContentActivity.navigateToMe(page, words, "4", "Words", 0, false)
        val secure = launch(ContentActivity::class.java, shadowOf(page).nextStartedActivity)
        assertTrue(secure.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }
}
