/*
 * Start screen of the app. It loads the root manifest, fixes the screen orientation, draws its
 * buttons from downloaded asset files, and routes taps to start, purchase, restore, rate and
 * more-apps actions. Tapping start either opens the modules directly or, for subscription apps,
 * first offers to download the next numbered content zip once three days have passed since the
 * last check. The download path runs downloadZip, then DownloadZipListener, then onDownloadFinish,
 * then OnDownloadFinishTask, which unzips on a background thread and then rebuilds this screen or
 * navigates on. All of these share mRootManifest, mFileHelper and mProgressDialog, which
 * setOrientation creates before any other step reads them.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.downloader.PRDownloader
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.ImageUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile

import java.io.Serializable
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements IItemPurchased so a completed purchase can hide the upgrade and restore buttons while
 * this screen is open, and IDialogSingle as the callback for the LevelLockDialog opened by
 * upgrade().
 */
class MainActivity : BaseActivity(), IDialogSingle, IItemPurchased {

    /**
     * Public so OnDownloadFinishTask can reload it after a full content reset. Most uses unwrap it
     * with !!, so it must be loaded before setLayoutData or onResume run.
     */
    var mRootManifest: Manifest? = null
    /**
     * A single dialog reused for the whole download: the listener writes progress into it,
     * extraction changes its message, and every end path dismisses it.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Holds the id returned by mFileHelper.download so the cancel button can stop that download.
     * It becomes null if mFileHelper is null, and the cancel handler checks for that.
     */
    private var mDownloadId: Int? = -1
    private var mFileHelper: FileHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // setOrientation must run before setLayoutData and setBackgroundMusic because it loads
        // mRootManifest and creates mFileHelper and the progress dialog that they use.
        firebaseAnalyticsInstance()
        setOrientation()
        FirebaseAnalyticsTracking.removeAll()
        val imageView: ImageView = findViewById(R.id.startIv)
        ImageUtility.heartbeatAnimationOfView(imageView)
        setOnIItemPurchased(this)
        setLayoutData()
        setBackgroundMusic(mRootManifest!!.audio)
        (application as App).initScreenSaver()
    }

    /**
     * Despite its name, this also loads the manifest, the file helper and the non-cancelable
     * progress dialog. It then requests landscape or portrait from the manifest's appOrientation,
     * matching "Landscape" case-sensitively.
     */
    private fun setOrientation() {
        mRootManifest = rootManifest(this)
        mFileHelper = FileHelper(this)
        mProgressDialog = ProgressDialog(this).apply {
            setTitle(getString(R.string.please_wait))
            setCancelable(false)
        }
        // When the device is already landscape and the manifest wants landscape, no rotation is
        // needed, so the layout is shown at once.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && mRootManifest?.appOrientation != null
            && mRootManifest?.appOrientation.equals("Landscape")
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            val mainAct: RelativeLayout = findViewById(R.id.layout_main_activity)
            mainAct.visibility = View.VISIBLE

        } else {
            // Keep the layout hidden while the screen rotates to landscape
            val mainAct: RelativeLayout = findViewById(R.id.layout_main_activity)
            mainAct.visibility = View.INVISIBLE
            // The layout stays invisible here and onConfigurationChanged reveals it once the
            // rotation has happened.
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals("Landscape")) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                mainAct.visibility = View.VISIBLE
                // Any other appOrientation value, or none, means portrait. No rotation is waited
                // for, so the layout is shown now.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    private fun setLayoutData() {
        layoutAccordingToItemPurchased()
        // Throws if the manifest has no membership flag. The value is stored globally and decides
        // both the upgrade button's image and what tapping it does.
        Constants.IS_MEMBERSHIP_APP = mRootManifest?.isAllAppMembershipAvailable!!
        val imageView: ImageView = findViewById(R.id.mainLayoutMain)
        // Every image path is fileDirectoryPath() + "Assets/" + the manifest's file name, so these
        // images come from downloaded content on disk.
        imageView.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.bgImage, false)

        val moreApps: ImageView = findViewById(R.id.moreAppsIv)
        moreApps.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.moreAppsButton.image, false)

        val home: ImageView = findViewById(R.id.startIv)
        home.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.startButton.image, false)

        // The same button shows the premium image when membership is on and the share image
        // otherwise. The click handler below branches on the same flag.
        if (Constants.IS_MEMBERSHIP_APP) {
            val upgrade: ImageView = findViewById(R.id.upgradeIv)
            upgrade.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.premiumButton.image, false)
        } else {
            val upgrade: ImageView = findViewById(R.id.upgradeIv)
            upgrade.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.shareButton.image, false)
        }

        val restore: ImageView = findViewById(R.id.restoreIv)
        restore.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.restoreButton.image, false)

        val rate: ImageView = findViewById(R.id.rateIv)
        rate.setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.rateButton.image, false)

        val muteUnmuteIv: ImageView = findViewById(R.id.muteUnMuteIvMain)
        muteUnmuteIv.setForMuteImage(this, mRootManifest!!.audio)

        findViewById<ImageView>(R.id.startIv).setOnClickListener {
            start()
        }

        findViewById<ImageView>(R.id.upgradeIv).setOnClickListener {
            if (Constants.IS_MEMBERSHIP_APP) {
                buyMembership()
            } else {
                upgrade()
            }
        }

        findViewById<ImageView>(R.id.restoreIv).setOnClickListener {
            restore()
        }

        findViewById<ImageView>(R.id.rateIv).setOnClickListener {
            rate()
        }

        findViewById<ImageView>(R.id.moreAppsIv).setOnClickListener {
            moreApps()
        }

        findViewById<TextView>(R.id.tvDownloadFiles).setOnClickListener {
            // Downloads version 1 with deleteFiles set, which wipes the existing content and
            // reinstalls it from scratch instead of moving to the next version.
            downloadZip(1, true)
        }

        setParentSectionImage(findViewById<ImageView>(R.id.parentSectionIv))
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener {
            openParentSection()
        }

        // The more-apps button is hidden on the Samsung store build.
        if (Constants.isSamsungStoreApp(this)) {
            findViewById<ImageView>(R.id.moreAppsIv).visibility = View.GONE
        }
    }

    /**
     * Upgrade and restore are hidden together when the purchase flag is saved or this package does
     * not include purchases. It is also called from onResume and after a purchase, so the buttons
     * follow the stored state.
     */
    private fun layoutAccordingToItemPurchased() {
        var isItemPurchased = SharedPrefManager.getInstance(this).getBooleanByKey(ITEM_PURCHASED)
        var isPurchaseNotIncluded = Constants.isPurchaseNotIncluded(packageName)

        Log.d("IAP", "isItemPurchased = $isItemPurchased")
        Log.d("IAP", "isPurchaseNotIncluded = $isPurchaseNotIncluded")

        if (isItemPurchased || isPurchaseNotIncluded) {
            findViewById<ImageView>(R.id.upgradeIv).visibility = View.GONE
            findViewById<ImageView>(R.id.restoreIv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.upgradeIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.restoreIv).visibility = View.VISIBLE
        }
    }

    private fun moreApps() {
        MusicUtility(this).onSelection()
        // The external listing opens only after the parental lock dialog reports success.
        val parentDialog = ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                val nextButtonTitle: String = getString(R.string.back)
                val url = "https://www.publisher.example/bundles/listing-android.html"
                WebViewActivity.navigateToMe(this@MainActivity, url, nextButtonTitle)
            }
        })
        parentDialog.show(supportFragmentManager, "Parental Lock")
    }

    /**
     * Reveals the layout that setOrientation hid while waiting for the landscape rotation to
     * finish.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val mainAct: RelativeLayout = findViewById(R.id.layout_main_activity)
        mainAct.visibility = View.VISIBLE
    }

    private fun start() {
        MusicUtility(this).onSelection()
        // Non-subscription apps never check for content updates.
        if (!isSubscribeApp())
            moveToNextUIAfterStart()
        else
            checkForUpdatedContent()
    }

    /**
     * Offers an update when no check date is stored or when at least 3 whole days have passed. For
     * example, a date stored 2 days 23 hours ago gives toDays = 2, so the app navigates on, while
     * 3 days 1 hour gives 3 and shows the dialog.
     */
    private fun checkForUpdatedContent() {
        var lastModifiedDateStr =
            SharedPrefManager.getInstance(this).getStringByKey("last_modified_date")
        if (lastModifiedDateStr.isNullOrEmpty()) {
            Log.d("FileTAG", "Last modified date is null/empty. Showing content update dialog...")
            showContentUpdateDialog()
        } else {
            val lastModifiedDate = AppUtility.convertStingToDate(lastModifiedDateStr)
            // A date that fails to parse becomes 0, which makes the difference span decades, so
            // the dialog is shown.
            val lastModifiedDateInLong = lastModifiedDate?.time ?: 0L
            val currentDate = Calendar.getInstance()
            val diff = currentDate.timeInMillis - lastModifiedDateInLong
            val daysSpan = TimeUnit.MILLISECONDS.toDays(diff).toInt()
            Log.d("FileTAG", "Days diff from last modified date: $daysSpan")
            if (daysSpan >= 3) {
                Log.d("FileTAG", "Showing content update dialog...")
                showContentUpdateDialog()
            } else {
                Log.d("FileTAG", "Days span are less than 3, navigating next...")
                moveToNextUIAfterStart()
            }
        }
    }

    private fun showContentUpdateDialog() {
        showYesNoAlertDialog(
            getString(R.string.content_update_title),
            getString(R.string.content_update_desc),
            {
                it.cancel()
                // Skipping the update still stores today's date through
                // showSuccessAndNavigateToModuleUI, so the prompt stays quiet for the next three
                // days.
                showSuccessAndNavigateToModuleUI(false)
            },
            {
                it.cancel()
                // Asks for the next version after the last one installed. With nothing stored the
                // default is 1, so 2.zip is requested.
                val currentVersion = SharedPrefManager.getInstance(this)
                    .getIntegerByKey("last_version", 1)
                downloadZip(currentVersion + 1)
            })
    }

    /**
     * Builds the URL from the content server, "//", the app's folder name and the version. For
     * example, version 3 fetches "<folder>3.zip" and saves it as fileDirectoryPath() + "3.zip".
     * The dialog is shown before the download starts so the cancel button works from the first
     * moment.
     */
    private fun downloadZip(version: Int, deleteFiles: Boolean = false) {
        try {
            val fileUrl = "${Constants.CONTENT_SERVER}//" +
                    "${Constants.getAppFolderName(packageName)}$version.zip"
            val fileName = "$version.zip"
            val filePath = fileDirectoryPath() + fileName
            mProgressDialog?.setMessage(getString(R.string.initiating_download))
            mProgressDialog?.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.cancel_download)
            ) { dialogInterface, i ->
                if (mDownloadId != null) {
                    PRDownloader.cancel(mDownloadId!!)
                    mFileHelper?.deleteFile(filePath)
                    AppUtility.showToast(this@MainActivity, getString(R.string.cancelled))
                    showSuccessAndNavigateToModuleUI(false)
                } else {
                    AppUtility.showToast(this@MainActivity, getString(R.string.some_unknown_error))
                }
            }
            mProgressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.VISIBLE
            mProgressDialog?.show()
            // Progress, finish and error are reported through DownloadZipListener, which carries
            // the version, the reset flag and the target path forward.
            mDownloadId = mFileHelper?.download(fileUrl, fileName = fileName,
                downloadListener = DownloadZipListener(this, version, deleteFiles, filePath))
        } catch (e: Exception) {
            // Any exception while setting up the download closes the dialog so the screen is not
            // left blocked.
            e.printStackTrace()
            mProgressDialog?.dismiss()
            Log.e("FileTAG", "downloadZip() Exception: --> $e")
        }
    }

    /**
     * Hides the cancel button because the download is complete, then runs the extraction off the
     * main thread.
     */
    fun onDownloadFinish(filePath: String, version: Int, deleteFiles: Boolean) {
        mProgressDialog?.setMessage(getString(R.string.extracting))
        mProgressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
        doAsync(task = OnDownloadFinishTask(this, filePath, deleteFiles, version))
    }

    /**
     * Records today as the last check date whether the update succeeded, was declined or was
     * cancelled. This restarts the three-day interval used by checkForUpdatedContent.
     */
    private fun showSuccessAndNavigateToModuleUI(showSuccessToast : Boolean = true) {
        mProgressDialog?.dismiss()
        if (showSuccessToast)
            AppUtility.showToast(this@MainActivity, getString(R.string.content_update_successful), Toast.LENGTH_LONG)
        SharedPrefManager.getInstance(this).setStringForKey(AppUtility.getCurrentDateString(), "last_modified_date")
        moveToNextUIAfterStart()
    }

    private fun moveToNextUIAfterStart() {
        // With several modules in the sequence, the module list screen opens. With exactly one,
        // the app goes straight to that module's first screen, reading sequence[0].
        if (mRootManifest!!.sequence.size > 1) {
            startActivity(Intent(this@MainActivity, ModuleActivity::class.java))
        } else {
            val sequance = mRootManifest!!.sequence
            val moduleObj = moduleManifest(sequance[0], this)
            // The model carries the first quiz category only for "Quiz" modules, and the category
            // list only for "Html", "Matching" and "Blanks" modules. Every other slot is null.
            val model = CarouselModel(
                moduleObj.moduleName,
                moduleObj.moduleType, moduleObj.moduleId, moduleObj.moduleDesc,
                fileDirectoryPath() + "Assets/" + moduleObj.moduleIcon,
                fileDirectoryPath() + "Assets/" + moduleObj.cellImage,
                null,
                if (moduleObj.moduleType == "Quiz") {
                    moduleQuizCategory(
                        sequance[0],
                        moduleObj.moduleId,
                        this
                    )[0]
                } else {

                    null
                },
                if (moduleObj.moduleType?.equals("Html") == true || moduleObj.moduleType?.equals("Matching") == true || moduleObj.moduleType?.equals("Blanks") == true) {
                    moduleCategory(
                        sequance[0], moduleObj.moduleId, this
                    )
                } else {
                    null
                }
            )
            if (moduleObj.moduleType == "Quiz") {
                // Quiz screens get the category and the relative folder "Module/<moduleId>/" as
                // intent extras.
                val rootPath = "Module/" + moduleObj.moduleId + "/"
                val intent = Intent(this, QuizCategoryActivity::class.java)
                intent.putExtra("module_module", model.moduleQuizCategory as Serializable)
                intent.putExtra("semi_path", rootPath)
                startActivity(intent)
            } else if (moduleObj.moduleType == "Blanks") {
                // The fill-in-the-blank screen needs the module folder set on the category before
                // it is passed on.
                val rootPath = "Module/" + model.moduleId + "/"
                model.moduleCategory?.rootPath = rootPath
                FillInTheBlankCategoryActivity.navigateToMe(
                    this, model.moduleCategory!!,
                    rootPath
                )
            } else {
                // Html and Matching modules read the content of the first category. If there are
                // several content entries, the subcategory screen opens at index 0; otherwise the
                // category screen opens with the module folder as root.
                val rootPath = "Module/" + model.moduleId + "/" +
                        model.moduleCategory?.categories?.get(0)!!.filePath
                val categoryContent = moduleContent(rootPath, this)
                if ((categoryContent.contents?.size ?: 0) > 1) {
                    ModuleSubCategoryAcivity.navigateToMe(
                        this,
                        categoryContent,
                        model.moduleCategory!!,
                        0
                    )
                } else {
                    model.moduleCategory?.rootPath = "Module/" + moduleObj.moduleId + "/"
                    ModuleCategoryActivity.navigateToMe(this, model.moduleCategory!!)
                }
            }
        }
    }

    private fun upgrade() {
        MusicUtility(this).onSelection()
        val levelLockDialog = LevelLockDialog()
        // The dialog reports back through this activity's IDialogSingle implementation.
        levelLockDialog.setIDialogSingle(this)
        levelLockDialog.show(supportFragmentManager, "SubCategory Activity")
    }

    override fun OnItemSuccessfullyPurchased() {
        Log.d("IAP","OnItemSuccessfullyPurchased()")
        // Removes the banner and hides the purchase buttons right away, without waiting for the
        // next onResume.
        removeBanner()
        Log.d("IAP","layoutAccordingToItemPurchased()")
        layoutAccordingToItemPurchased()
    }

    private fun rate() {
        MusicUtility(this).onSelection()
        val parentDialog = ParentalLockDialog(this, RateParentalLockSuccess())
        parentDialog.show(supportFragmentManager, "Parental Lock")
    }

    private fun restore() {
        MusicUtility(this).onSelection()
        // Restores only when hasPreviouslyPurchased reports an earlier purchase. After the user
        // confirms, it applies the same unlock as a fresh purchase and then shows a confirmation.
        if (hasPreviouslyPurchased()) {
            showYesNoAlertDialog(
                message = getString(R.string.confirm_restore)
            ) {
                it.cancel()
                afterProductPurchased()
                showSimpleAlertDialog(
                    getString(R.string.you_are_all_set),
                    getString(R.string.in_app_restored),
                    null
                )
            }
        } else {
            Toast.makeText(this, getString(R.string.not_purchased_item), Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        val message: String = getString(R.string.exit_dialoge_home_message)
        // Replaces the default back behaviour with an exit confirmation that has an empty title.
        showExitDialog("", message)
    }

    override fun onResume() {
        super.onResume()
        // Banner, purchase buttons, music and mute icon are refreshed each time the screen
        // returns, so changes made on other screens show here.
        checkForBannerAd(AdSubType.ACTIVITY_BANNER)
        layoutAccordingToItemPurchased()
        setBackgroundMusic(mRootManifest?.audio)
        FirebaseAnalyticsTracking.removeAll()
        val muteUnmuteIvMain: ImageView = findViewById(R.id.muteUnMuteIvMain)
        muteUnmuteIvMain.setForMuteImage(this, mRootManifest!!.audio)
    }

    /**
     * Keeps a direct reference to the activity so it can update the shared dialog and file helper
     * during the download.
     */
    class DownloadZipListener(
        private val activity: MainActivity,
        private val version: Int,
        private val deleteFiles: Boolean,
        private val filePath: String
    ) : IDownloadListener {
        override fun onProgress(progressPercent: Int, progressSize: String) {
            // For example, it shows the downloading text followed by "(45%)" and, on the next
            // line, the size string from the downloader.
            activity.mProgressDialog?.setMessage("${activity.getString(R.string.downloading)} ($progressPercent%)\n$progressSize")
        }

        override fun onFinish(filePath: String) = activity.onDownloadFinish(filePath, version, deleteFiles)

        override fun onError(responseCode: Int?, errorMsg: String) {
            // Removes the partial zip so a later attempt starts clean. An empty error message
            // falls back to the generic error text.
            activity.mFileHelper?.deleteFile(filePath)
            activity.mProgressDialog?.dismiss()
            AppUtility.showToast(activity, errorMsg.ifEmpty { activity.getString(R.string.some_unknown_error) })
        }
    }

    // Extracts the downloaded content over the old one; deleteFiles first clears the old content
    class OnDownloadFinishTask(
        private val activity: MainActivity,
        private val filePath: String,
        private val deleteFiles: Boolean,
        private val version: Int
    ) : (AnkoAsyncContext<MainActivity>) -> Unit {
        override fun invoke(context: AnkoAsyncContext<MainActivity>) {
            // Runs on the background thread. With deleteFiles, every entry in filesDir except the
            // downloaded zip itself is removed before unzipping.
            if (deleteFiles) activity.filesDir.listFiles()?.filter { it.path != filePath }
                ?.forEach { activity.mFileHelper?.deleteDir(it) }
            val extracted = activity.mFileHelper!!.unzip(filePath, activity.fileDirectoryPath())
            // The zip is deleted whether or not extraction succeeded.
            activity.mFileHelper?.deleteFile(filePath)
            context.uiThread {
                // On failure the version is not saved, so the next update offer asks for the same
                // version again.
                if (!extracted) {
                    it.mProgressDialog?.dismiss()
                    AppUtility.showToast(it, it.getString(R.string.some_unknown_error))
                    return@uiThread
                }
                SharedPrefManager.getInstance(it).setIntegerForKey(version, "last_version")
                // After a full reset the user stays on this screen with the reloaded manifest and
                // rebuilt buttons. A normal update shows the success toast and moves on.
                if (deleteFiles) {
                    it.mProgressDialog?.dismiss()
                    it.mRootManifest = rootManifest(it)
                    it.setLayoutData()
                } else {
                    it.showSuccessAndNavigateToModuleUI()
                }
            }
        }
    }

    // Opens this app's page in the store
    inner class RateParentalLockSuccess : IParentalLockSuccess {
        override fun onSuccess() {
            try {
                // Tries the store app's market URI first. If no app can handle it, the same page
                // opens as a web URL instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
