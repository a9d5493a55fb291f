/*
 * Robolectric tests of the main screen. They cover the images it loads on launch, where the start
 * button leads, the content update flow against a local ContentServer, purchase and restore
 * through BillingStore, the parental lock in front of outside links, and the mute and back
 * buttons. Each test starts a fresh MainActivity with start(), which also stores it for the
 * helpers that click views and read the next started intent. Manifest.json is edited before
 * start() to switch on subscribe mode or change the module list.
 */
package com.prirara.funracecaractivitygames

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import billing.BillingStore
import com.prirara.funracecaractivitygames.activities.*
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * A fresh wrapper on each read, over the same stored preferences.
     */
    private val prefs get() = SharedPrefManager.getInstance(activity)
    private val unlockSku = "com.prirara.funracecaractivitygames.unlock_all"

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity = it }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /**
     * Pops the next recorded intent, so each call sees a different one and null once none are
     * left.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    private fun startedClass() = started()?.component?.className

    /**
     * Repacks the current files as a downloadable zip, with "Race Car" in Manifest.json replaced
     * by the given title so the tests can tell when new content has replaced the old.
     */
    private fun contentZip(title: String) = zipOf(files) { name, bytes ->
        if (name == "Manifest.json") bytes.decodeToString().replace("Race Car", title).toByteArray() else bytes
    }

    private fun answerParentalLock(right: Boolean) {
        // The dialog fragment is added by a posted transaction, so the looper must run before the
        // fragment can be found.
        idle()
        val lock = activity.supportFragmentManager.findFragmentByTag("Parental Lock") as ParentalLockDialog
        val dialog = lock.dialog as AlertDialog
        // The product of lock.first and lock.second is the accepted answer, and an empty entry
        // counts as wrong.
        dialog.findViewById<EditText>(android.R.id.edit).setText(if (right) "${lock.first * lock.second}" else "")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * BillingStore.owned is a static set, so a product added in one test would otherwise stay
     * owned in the next.
     */
    @After
    fun clearStore() = BillingStore.owned.clear()

    @Test
    fun launchesOnTheBundledContentWithTheScreenKeptOn() {
        start()
        // Each of these images comes from the content files, and a missing file would leave its
        // drawable null.
        for (id in listOf(R.id.mainLayoutMain, R.id.startIv, R.id.upgradeIv, R.id.restoreIv, R.id.rateIv, R.id.moreAppsIv)) {
            assertNotNull(activity.findViewById<ImageView>(id).drawable)
        }
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun startOpensTheGridOrTheOnlyModule() {
        start()
        click(R.id.startIv)
        assertEquals(ModuleActivity::class.java.name, startedClass())

        // With only module 2 listed, start skips the grid and opens that module directly; module 2
        // is a quiz and is handed its folder as semi_path.
        edit("Manifest.json") { it.replace("\"1\", \"2\", \"3\", \"4\"", "\"2\"") }
        start()
        click(R.id.startIv)
        val quiz = started()!!
        assertEquals(QuizCategoryActivity::class.java.name, quiz.component!!.className)
        assertEquals("Module/2/", quiz.getStringExtra("semi_path"))
    }

    @Test
    fun subscribeAppAsksForNewContentWhenNeverOrLongAgoChecked() {
        subscribe()
        start()
        click(R.id.startIv)
        // No check time is stored yet, so a dialog asks about new content. The negative button
        // skips the update, opens the grid and stores the check time.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(ModuleActivity::class.java.name, startedClass())
        assertNotNull(prefs.getStringByKey("last_modified_date"))

        // Clears the recorded dialogs, so a dialog that never appears reads as null.
        ShadowDialog.reset()
        click(R.id.startIv)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(ModuleActivity::class.java.name, startedClass())

        // A stored check time that the app treats as stale brings the question back.
        prefs.setStringForKey("2026-01-01 10:00:00", "last_modified_date")
        click(R.id.startIv)
        assertEquals(string(R.string.content_update_desc), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
    }

    @Test
    fun yesDownloadsTheNextVersionAndARefusalKeepsTheContent() {
        subscribe()
        val manifest = File(files, "Manifest.json").readText()
        val routes = HashMap<String, ByteArray>()
        ContentServer(routes).use {
            start()
            click(R.id.startIv)
            yes()
            // With no route for the zip, the server answers 404. The error shows as a toast, the
            // dialog closes, Manifest.json is untouched and no screen opens.
            waitFor { toast()?.startsWith("HTTP 404") == true }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(manifest, File(files, "Manifest.json").readText())
            assertNull(started())

            // The app asks for the next version as funracecaractivitygames/2.zip. Serving that zip
            // lets the second attempt succeed, store 2 as last_version and go on to the grid.
            routes["funracecaractivitygames/2.zip"] = contentZip("Version 2")
            click(R.id.startIv)
            yes()
            waitFor { toast() == string(R.string.content_update_successful) }
        }
        assertTrue(File(files, "Manifest.json").readText().contains("Version 2 Activities"))
        assertEquals(2, prefs.getIntegerByKey("last_version", 1))
        assertEquals(ModuleActivity::class.java.name, startedClass())
    }

    @Test
    fun downloadFilesReplacesAllContentWithVersionOneAfterItArrives() {
        val routes = HashMap<String, ByteArray>()
        ContentServer(routes).use {
            start()
            // Download files fetches version 1 with no question asked, and after a 404 the
            // existing module files are still in place.
            click(R.id.tvDownloadFiles)
            waitFor { toast()?.startsWith("HTTP 404") == true }
            assertTrue(File(files, "Module/1.json").exists())
            routes["funracecaractivitygames/1.zip"] = contentZip("Fresh")
            click(R.id.tvDownloadFiles)
            // The default 0 keeps this check false until the new zip has been unpacked and
            // last_version is set to 1.
            waitFor { prefs.getIntegerByKey("last_version", 0) == 1 }
        }
        // The root manifest in memory is reloaded from the downloaded Manifest.json.
        assertEquals("Fresh Activities", activity.mRootManifest!!.moduleTitle.name)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun upgradeBuysOnlyWhenTheStoreSaysPaid() {
        start()
        // While the product is not owned, the purchase answers unpaid, so a toast reports it and
        // the upgrade button stays visible.
        click(R.id.upgradeIv)
        idle()
        val lock = activity.supportFragmentManager.findFragmentByTag("SubCategory Activity") as LevelLockDialog
        (lock.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(string(R.string.purchase_not_completed), toast())
        assertEquals(View.VISIBLE, visibility(R.id.upgradeIv))

        // Once unlock_all is owned, the purchase succeeds and a further dialog is confirmed; after
        // that the upgrade and restore buttons are both gone.
        BillingStore.owned.add(unlockSku)
        click(R.id.upgradeIv)
        idle()
        yes()
        assertTrue(prefs.getBooleanByKey("is_item_purchased"))
        assertEquals(View.GONE, visibility(R.id.upgradeIv))
        assertEquals(View.GONE, visibility(R.id.restoreIv))

        // With the membership flag on in the manifest and the membership product owned, a single
        // click marks the app as purchased, with no dialog confirmed.
        SharedPrefManager.getInstance(activity).setBooleanForKey(false, "is_item_purchased")
        edit("Manifest.json") { it.replace("\"isAllAppMembershipAvailable\": false", "\"isAllAppMembershipAvailable\": true") }
        BillingStore.owned.add("com.prirara.funracecaractivitygames.membership")
        start()
        click(R.id.upgradeIv)
        assertTrue(prefs.getBooleanByKey("is_item_purchased"))
    }

    @Test
    fun restoreNeedsAnEarlierPurchase() {
        start()
        click(R.id.restoreIv)
        // Restore with nothing owned only shows a toast.
        assertEquals(string(R.string.not_purchased_item), toast())

        BillingStore.owned.add(unlockSku)
        click(R.id.restoreIv)
        yes()
        assertEquals(string(R.string.you_are_all_set), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)
        assertEquals(View.GONE, visibility(R.id.restoreIv))
    }

    @Test
    fun rateMoreAppsAndParentSectionAskTheParentsFirst() {
        start()
        click(R.id.rateIv)
        // A wrong answer shows a toast and starts nothing, while a right answer opens the store
        // listing through a market URL.
        answerParentalLock(false)
        assertEquals(string(R.string.wrong_answer), toast())
        assertNull(started())
        answerParentalLock(true)
        assertEquals("market://details?id=com.prirara.funracecaractivitygames", started()!!.dataString)

        click(R.id.moreAppsIv)
        answerParentalLock(true)
        val page = started()!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://www.publisher.example/bundles/listing-android.html", page.getStringExtra("url"))

        click(R.id.parentSectionIv)
        answerParentalLock(true)
        assertEquals("https://www.publisher.example/parents.html", started()!!.getStringExtra("url"))
    }

    @Test
    fun muteTogglesTheMusicAndBackAsksBeforeLeaving() {
        // Registers music.wav with ShadowMediaPlayer so that the player accepts it as a data
        // source, prepares and starts; an unregistered source is rejected and backgroundPlayer
        // would stay null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${files.path}/Assets/music.wav"), ShadowMediaPlayer.MediaInfo(1000, 0))
        start()
        // The first click mutes, which sets the stored flag and releases the shared player; the
        // second click unmutes and starts a new player.
        click(R.id.muteUnMuteIvMain)
        assertTrue(prefs.getBooleanByKey(Constants.IS_MUTED))
        assertNull(MusicUtility.backgroundPlayer)
        click(R.id.muteUnMuteIvMain)
        assertFalse(prefs.getBooleanByKey(Constants.IS_MUTED))
        assertNotNull(MusicUtility.backgroundPlayer)

        // Back opens a confirmation dialog instead of finishing, and only yes finishes the
        // activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        yes()
        assertTrue(activity.isFinishing)
    }
}
