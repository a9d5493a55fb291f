/*
 * Robolectric tests of the module grid: its layout, the screen each module type opens, locking and
 * purchase, and, in subscribe mode, downloading, updating and deleting module folders against a
 * local ContentServer. start() launches ModuleActivity, waits until the list has an adapter and
 * then runs the looper so the cells are laid out. open() clicks a cell, lets a second of
 * main-looper time pass and returns the class of the next screen, or null if none was started.
 */
package com.prirara.funracecaractivitygames

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingStore
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.*
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {
    /**
     * The server path prefix under which the app asks for module versions and zips.
     */
    private val folder = "funracecaractivitygames/Module/"
    private lateinit var activity: ModuleActivity
    private val list get() = activity.findViewById<RecyclerView>(R.id.list_horizontal)

    private fun start() {
        activity = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
        waitFor { list.adapter != null }
        idle()
    }

    /**
     * Only laid-out positions have a view holder, and the !! fails the test for any other
     * position.
     */
    private fun cell(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun status(position: Int) = cell(position).findViewById<TextView>(R.id.statusTv).text.toString()

    private fun open(position: Int): String? {
        cell(position).performClick()
        // Moves the clock on by a second so that a start posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    /**
     * A moduleVersion.json body that lists module 2 at version 1 and module 1 at the given
     * version.
     */
    private fun versions(version: Int) =
        """{"moduleVersions": [{"moduleId": "2", "moduleVersion": 1}, {"moduleId": "1", "moduleVersion": $version}]}""".toByteArray()

    /**
     * Waits until the latest dialog, shown while a download runs, has been dismissed.
     */
    private fun waitForProgress() = waitFor { !ShadowDialog.getLatestDialog().isShowing }

    @After
    fun clearStore() = BillingStore.owned.clear()

    @Test
    fun gridShowsTheModulesInTwoColumnsInPortrait() {
        start()
        // Four modules in two columns in portrait. The first module is unlocked and the
        // scroll-down hint is hidden.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals("Car Stories", cell(0).findViewById<TextView>(R.id.nameTv).text)
        assertEquals(View.GONE, cell(0).findViewById<View>(R.id.lockIv).visibility)
        assertEquals("Race Car Activities", activity.findViewById<TextView>(R.id.moduleTitleTV).text)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_scroll_down).visibility)
        activity.findViewById<View>(R.id.backIv).performClick()
        assertTrue(activity.isFinishing)

        // Swapping the orientation in Manifest.json changes the grid to three columns.
        edit("Manifest.json") { it.replace("Portrait", "Landscape") }
        start()
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun eachModuleTypeOpensItsScreen() {
        start()
        assertEquals(ModuleCategoryActivity::class.java.name, open(0))
        assertEquals(QuizCategoryActivity::class.java.name, open(1))
        assertEquals(ModuleSubCategoryAcivity::class.java.name, open(2))
    }

    @Test
    fun aLockedModuleOpensAfterThePurchaseAndTheBannerGoes() {
        start()
        // The list's bottom margin is above 0 while the module is locked and drops to 0 after the
        // purchase.
        val margin = { (list.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin }
        assertEquals(View.VISIBLE, cell(3).findViewById<View>(R.id.lockIv).visibility)
        assertTrue(margin() > 0)
        BillingStore.owned.add("com.prirara.funracecaractivitygames.unlock_all")
        // A locked cell opens the lock dialog instead of a screen, so nothing is started.
        assertEquals(null, open(3))
        val lock = activity.supportFragmentManager.findFragmentByTag("Module Activity") as LevelLockDialog
        (lock.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(View.GONE, cell(3).findViewById<View>(R.id.lockIv).visibility)
        assertEquals(0, margin())
        assertEquals(FillInTheBlankCategoryActivity::class.java.name, open(3))
    }

    @Test
    fun subscribeAppDownloadsAModuleAfterACancelOrARefusal() {
        subscribe()
        // Module 1 is zipped before its folder is deleted, so the server can hand it back.
        val zip = zipOf(File(files, "Module/1"))
        File(files, "Module/1").deleteRecursively()
        File(files, "Module/2").deleteRecursively()
        ContentServer(mapOf("${folder}moduleVersion.json" to versions(1), "${folder}1.zip" to zip)).use {
            start()
            // With its folder gone, module 1's cell offers a download.
            assertEquals(string(R.string.download), status(0))
            cell(0).performClick()
            // The first yes starts the download, and the second, on the dialog shown while it
            // runs, cancels it, which the toast reports.
            yes()
            yes()
            assertEquals(string(R.string.cancelled), toast())
            // Module 2 has no zip route, so its download fails with 404 and leaves no folder;
            // module 1 is also still absent after the cancel.
            cell(1).performClick()
            yes()
            waitFor { toast()?.startsWith("HTTP 404") == true }
            assertFalse(File(files, "Module/1/1.json").exists())
            assertFalse(File(files, "Module/2").exists())

            // The third attempt runs to the end, after which the cell reads downloaded and the
            // module opens.
            cell(0).performClick()
            yes()
            waitForProgress()
        }
        idle()
        assertEquals(string(R.string.downloaded), status(0))
        assertEquals(ModuleCategoryActivity::class.java.name, open(0))
    }

    @Test
    fun aNewerVersionIsOfferedNoOpensTheOldYesDownloadsTheUpdate() {
        subscribe()
        // The served update differs only in cars.json, where red becomes green, so the test can
        // tell that the new files arrived.
        val zip = zipOf(File(files, "Module/1")) { name, bytes ->
            if (name == "cars.json") bytes.decodeToString().replace("red", "green").toByteArray() else bytes
        }
        // Version 2 on the server against the local version 1 marks module 1 for update, which is
        // fetched from Update/1.zip.
        ContentServer(mapOf("${folder}moduleVersion.json" to versions(2), "${folder}Update/1.zip" to zip)).use {
            start()
            assertEquals(string(R.string.update), status(0))
            cell(0).performClick()
            // Refusing the update still opens the existing module.
            clickDialog(DialogInterface.BUTTON_NEGATIVE)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(ModuleCategoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            cell(0).performClick()
            yes()
            waitForProgress()
        }
        assertTrue(File(files, "Module/1/cars.json").readText().contains("green"))
    }

    @Test
    fun withoutModuleVersionsTheGridShowsAndDeleteRemovesAModule() {
        subscribe()
        // No route for moduleVersion.json, so the version check gets a 404, yet the grid still
        // fills; the server closes right after start.
        ContentServer(emptyMap()).use { start() }
        assertEquals(4, list.adapter!!.itemCount)
        // Deleting removes Module/1/1.json but keeps Module/1.json, so the cell offers a download
        // again.
        cell(0).findViewById<View>(R.id.delete_module).performClick()
        yes()
        idle()
        assertFalse(File(files, "Module/1/1.json").exists())
        assertTrue(File(files, "Module/1.json").exists())
        assertEquals(string(R.string.download), status(0))
    }
}
