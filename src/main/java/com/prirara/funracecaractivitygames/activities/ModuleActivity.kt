/*
 * Shows the app's modules as a grid of cards and opens, downloads, updates or deletes a module
 * when its card is tapped. onCreate runs setOrientedLayout, which loads the root and user
 * manifests, creates the file helper and progress dialog, and picks orientation and column count.
 * onResume and onConfigurationChanged call initial, which binds the header views and then builds
 * the list: subscription apps first fetch the server's module versions and build it in onSuccess
 * or onError, other apps build it at once. mProgressDialog also marks a running download; while it
 * shows, onResume leaves the list alone, and onDownloadFinish rebuilds the list after extraction.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.downloader.PRDownloader
import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ContentActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.helper.RecyclerScrollHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleVersion
import com.prirara.funracecaractivitygames.models.ModuleVersions
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.ImageUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_category.*

import java.io.File
import java.io.Serializable

class ModuleActivity : BaseActivity(), IItemPurchased, IAdClickListener {

    /**
     * APP_NAME lives in the companion, so every instance shares it. It stays empty until initial
     * copies the module title into it.
     */
    companion object {
        var APP_NAME = ""
        fun getAppName(): String = APP_NAME
    }

    private var mFileHelper: FileHelper? = null
    /**
     * Filled by setOrientedLayout. onCreate, initial and most helpers dereference it with !!, so
     * setOrientedLayout must run before any of them.
     */
    var mRootManifest: Manifest? = null
    var mUserManifest: UserModel? = null
    /**
     * Stays null for non-subscription apps or when the version fetch fails; the adapter and
     * isModuleUpdateAvailable accept null.
     */
    var mModuleVersions: ModuleVersions? = null
    /**
     * Shows download progress, and its isShowing state is also the "download running" flag read by
     * isDownloadInProgress.
     */
    private var mProgressDialog: ProgressDialog? = null
    private var backImage: String = ""
    /**
     * Holds the id returned by FileHelper.download; the dialog's cancel button passes it to
     * PRDownloader.cancel.
     */
    private var mDownloadId: Int? = -1

    /**
     * The last tapped card position; setAdapter scrolls back to it when the list is rebuilt after
     * a download or delete.
     */
    private var mCurrentModulePos = -1
    /**
     * Set by setOrientedLayout to 3 for landscape or 2 for portrait before setAdapter uses it for
     * the GridLayoutManager.
     */
    private var mGridColumnCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        setOrientedLayout()

        setOrientedLayout()
        val imageView = findViewById<ImageView>(R.id.tv_premium_header)
        ImageUtility.heartbeatAnimationOfView(imageView)
        // Registers this activity so OnItemSuccessfullyPurchased is called after a purchase.
        setOnIItemPurchased(this)

        checkForAds(AdSubType.ACTIVITY_BANNER, AdSubType.ACTIVITY_INTER)
        // Safe to dereference only because setOrientedLayout has already loaded mRootManifest.
        setBackgroundMusic(mRootManifest!!.audio)
    }

    // Returns the group id that locks the given module, or null when it is not locked
    private fun getLockedItems(item: ModuleManifest): String? {
        // The first entry whose moduleId contains the item's id and whose main item is locked
        // decides the result; matching entries without isMainItemLocked are skipped. mUserManifest
        // must already be loaded.
        for (lockedItem in mUserManifest!!.lockedItems) {
            val moduleId = lockedItem.moduleId
            if (moduleId.contains(item.moduleId)) {
                if (lockedItem.isMainItemLocked) {
                    return lockedItem.groupId
                }
            }
        }
        return null
    }

    /**
     * Each call reloads both manifests and creates a new FileHelper and a new progress dialog.
     */
    private fun setOrientedLayout() {

        mRootManifest = BaseActivity.rootManifest(this)
        mUserManifest = BaseActivity.userManifest(this)
        mFileHelper = FileHelper(this)

        mProgressDialog = ProgressDialog(this).apply {
            setTitle(getString(R.string.please_wait))
            setCancelable(false)
        }

        val deviceOrientation = resources.configuration.orientation
        // If the current orientation differs from the one the manifest asks for, the layout is
        // hidden so a wrongly oriented frame is not drawn while the activity rotates. The portrait
        // choice makes it visible again at once; landscape leaves it hidden until
        // onConfigurationChanged or the else branch shows it. Example: device in portrait,
        // manifest "Landscape" gives columns 3, an invisible layout and a landscape request.
        if (deviceOrientation != AppUtility.getIntOrientation(mRootManifest!!.appOrientation)) {
            layout_activity_module.visibility = View.INVISIBLE
            val requestedOrientation = if (mRootManifest?.appOrientation != null) {
                // equals with ignoreCase false matches only the exact text "Landscape"; any other
                // value, or null, selects portrait with 2 columns.
                if ("Landscape".equals(mRootManifest?.appOrientation, false)) {
                    mGridColumnCount = 3
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    mGridColumnCount = 2
                    layout_activity_module.visibility = View.VISIBLE
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                mGridColumnCount = 2
                layout_activity_module.visibility = View.VISIBLE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            setRequestedOrientation(requestedOrientation)

        } else {
            val requestedOrientation = if (mRootManifest?.appOrientation != null) {
                if ("Landscape".equals(mRootManifest?.appOrientation, false)) {
                    mGridColumnCount = 3
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    mGridColumnCount = 2
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                mGridColumnCount = 2
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            setRequestedOrientation(requestedOrientation)
            // The list margin is adjusted only when the requested orientation is landscape.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setCategoryListMargin()
            }
            layout_activity_module.visibility = View.VISIBLE
        }

    }

    /**
     * After a rotation the layout becomes visible again and initial rebuilds the header and the
     * module list for the new size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           setCategoryListMargin()
        }
        layout_activity_module.visibility = View.VISIBLE
        initial()
    }

    /**
     * Runs from onResume and onConfigurationChanged, so it sets up the listeners and rebuilds the
     * list on every call. It needs the manifests loaded by setOrientedLayout.
     */
    private fun initial() {
        setParentSectionImage(parentSectionIv)
        parentSectionIv.setOnClickListener {
            openParentSection()
        }

        APP_NAME = mRootManifest!!.moduleTitle.name

        val isItemPurchased =
            SharedPrefManager.getInstance(this).getBooleanByKey(ITEM_PURCHASED)
        // The premium header appears only in membership apps whose purchase flag in
        // SharedPrefManager is not set.
        if (Constants.IS_MEMBERSHIP_APP && !isItemPurchased) {
            tv_premium_header.setImageFromFile(
                fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.headerPremiumButton.image,
                false
            )
            tv_premium_header.visibility = View.VISIBLE
        } else {
            tv_premium_header.visibility = View.GONE
        }

        tv_premium_header.setOnClickListener {
            buyMembership()
        }

        // Falls back to "icon-back.png" when the manifest has no default back image.
        backImage =
            if (mRootManifest!!.defaultBackContentImage == null) {
                "icon-back.png"
            } else {
                mRootManifest!!.defaultBackContentImage!!
            }

        backIv.setImageFromFile(fileDirectoryPath() + "Assets/" + (backImage))

        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            onBackPressed()
        }

        layout_activity_module.setBackgroundFromFile(mRootManifest!!.bgImage)

        // The manifest's style.titleStyle must be non-null, because it is dereferenced with !!.
        moduleTitleTV.setStyle(mRootManifest?.moduleTitle?.name ?: "", mRootManifest?.style?.titleStyle!!, true)

        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)

        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Module_Name", APP_NAME, true, getFirebaseAnalytics())

        initModuleLayout()
    }

    /**
     * For subscription apps the list is built later, in the callback of the version request. If a
     * download dialog is showing, nothing happens, so the list is not rebuilt mid-download;
     * onDownloadFinish rebuilds it afterwards.
     */
    private fun initModuleLayout() {
        if (isSubscribeApp()) {
            if (isDownloadInProgress())
                return
            initModuleVersions()
        } else {
            setUpModuleLayout()
        }
    }

    /**
     * Builds one card per entry of the root manifest's sequence, in that order, and reads each
     * module's manifest. In the subscription branch, category data is read only when
     * checkIfModuleFileExists finds the module's JSON; otherwise it stays null until the module is
     * downloaded. Any exception drops the whole rebuild, shows a toast and leaves the current
     * adapter unchanged.
     */
    fun setUpModuleLayout() {
        try {
            val categoryList = ArrayList<CarouselModel>()
            for (s in mRootManifest!!.sequence) {
                val manifest = BaseActivity.moduleManifest(s, this)
                val carouselItem = if (!isSubscribeApp()) {
                    CarouselModel(
                        moduleName = manifest.moduleName,
                        itemType = manifest.moduleType,
                        moduleId = manifest.moduleId,
                        itemText = manifest.moduleDesc,
                        headerImage = fileDirectoryPath() + "Assets/" + manifest.moduleIcon,
                        bgImage = fileDirectoryPath() + "Assets/" + manifest.cellImage,
                        lockedGroupId = getLockedItems(manifest),
                        moduleQuizCategory = if (manifest.moduleType == "Quiz") {
                            // Only the first quiz category is kept; an empty result throws and
                            // lands in the catch below.
                            BaseActivity.moduleQuizCategory(
                                s,
                                manifest.moduleId,
                                this
                            )[0]
                        } else null,
                        moduleCategory = if (manifest.moduleType == "Html" || manifest.moduleType == "Matching" || manifest.moduleType == "Blanks") {
                            // In this branch only Html, Matching and Blanks modules get a
                            // category.
                            BaseActivity.moduleCategory(s, manifest.moduleId, this)
                        } else null
                    )
                } else {
                    CarouselModel(
                        moduleName = manifest.moduleName,
                        itemType = manifest.moduleType,
                        moduleId = manifest.moduleId,
                        itemText = manifest.moduleDesc,
                        headerImage = fileDirectoryPath() + "Assets/" + manifest.moduleIcon,
                        bgImage = fileDirectoryPath() + "Assets/" + manifest.cellImage,
                        lockedGroupId = getLockedItems(manifest),
                        moduleQuizCategory = if (checkIfModuleFileExists(manifest.moduleId) && manifest.moduleType == "Quiz") {
                            BaseActivity.moduleQuizCategory(
                                s,
                                manifest.moduleId,
                                this
                            )[0]
                        } else null,
                        moduleCategory = if (checkIfModuleFileExists(manifest.moduleId) && (manifest.moduleType == "Html" || manifest.moduleType == "Matching" ||
                                    manifest.moduleType == "Blanks" || manifest.moduleType == "Video")) {
                            // In this branch Video modules also get a category, and the card also
                            // carries the module's version and deletable flag.
                            BaseActivity.moduleCategory(s, manifest.moduleId, this)
                        } else null,
                        moduleVersion = manifest.moduleVersion,
                        isModuleDeletable = manifest.isDeletable == null
                    )
                }
                categoryList.add(carouselItem)
            }

            setAdapter(categoryList)
            RecyclerScrollHelper(list_horizontal, iv_scroll_down)

        } catch (e: Exception) {
            e.printStackTrace()
            AppUtility.showToast(this, getString(R.string.some_unknown_error))
            Log.e("SubscribeTAG", "setUpModuleLayout() Exception: --> $e")
        }
    }

    /**
     * The click handler first records the position and logs analytics. A locked card stops at the
     * lock dialog. In a subscription app, a tap on the delete button asks to delete. Otherwise a
     * downloaded, current module opens, and a missing or outdated one asks to download.
     */
    private fun setAdapter(list: ArrayList<CarouselModel>) {

        val adapter =
            GeneralModuleAdapter(
                this,
                this,
                list,
                mRootManifest!!,
                mModuleVersions
            ) { view: View?, item: CarouselModel, position: Int ->

                mCurrentModulePos = position
                item.itemType?.let { FirebaseAnalyticsTracking.append("$it,${item.itemText}") }

                // The lock applies only while isItemPurchased is false; it is checked at tap time,
                // so the same cards open once a purchase succeeds.
                if (item.lockedGroupId != null && !isItemPurchased()) {
                    MusicUtility(this).onSelection()
                    val levelLockDialog = LevelLockDialog(BaseActivity.rootManifest(this)).apply {
                        setIDialogSingle(this@ModuleActivity)
                    }
                    levelLockDialog.show(supportFragmentManager, "Module Activity")
                    return@GeneralModuleAdapter
                }

                try {
                    // The delete path is taken only in subscription apps, and only when the tapped
                    // view is the delete_module button.
                    if (isSubscribeApp() && view != null && view.id == R.id.delete_module) {
                        confirmDownloadModule(view, item, isUpdate = false, isDelete = true)
                    } else {
                        val moduleVersionItem = mModuleVersions?.versionOf(item.moduleId)
                        val isModuleUpdateAvailable =
                            isModuleUpdateAvailable(moduleVersionItem, item)
                        // Example: module JSON present, local version 2, server version 3 gives an
                        // update prompt; JSON present and versions equal opens the module; JSON
                        // missing gives a plain download prompt.
                        if (checkIfModuleFileExists(item.moduleId) && !isModuleUpdateAvailable) {
                            explodeAndNavigate(view, item)
                        } else {
                            confirmDownloadModule(view, item, isUpdate = isModuleUpdateAvailable)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                    Log.e("SubscribeTAG", "setAdapter() Exception: --> $e")
                }
            }
        list_horizontal.adapter = adapter

        list_horizontal.layoutManager = GridLayoutManager(this, mGridColumnCount)

        if (mCurrentModulePos >= 0) {
            list_horizontal.scrollToPosition(mCurrentModulePos)
        }
    }

    /**
     * With no view there is nothing to animate, so the module opens at once; otherwise navigation
     * waits for the explosion animation to end. The selection sound plays in both cases.
     */
    private fun explodeAndNavigate(view: View?, item: CarouselModel) {
        if (view == null) {
            typeOfModuleSelected(item)
            MusicUtility(this).onSelection()
            return
        }
        ExplosionField.attach2Window(this, object : IExplosionAnimListener {
            override fun onAnimEnd() {
                typeOfModuleSelected(item)
            }
        }).explode(view)
        MusicUtility(this).onSelection()
    }

    // An update is available only when the server has a newer version of an already downloaded module
    fun isModuleUpdateAvailable(moduleVersionItem: ModuleVersion?, carouselItem: CarouselModel): Boolean {
        // Missing versions default to 1 on both sides. Example: server entry null gives a null id
        // that never matches, so the result is false.
        val moduleVersion = moduleVersionItem?.moduleVersion ?: 1
        val carouselItemVersion = carouselItem.moduleVersion ?: 1
        val isNewerVersion =
            moduleVersionItem?.moduleId == carouselItem.moduleId && moduleVersion > carouselItemVersion
        val isModuleFileExists = checkIfModuleFileExists(carouselItem.moduleId)
        // Example: server 3, card 2, same id and JSON present gives true. Same versions but JSON
        // missing gives false, so the tap path treats the module as a fresh download.
        val result = isNewerVersion && isModuleFileExists
        Log.d("SubscribeTAG", "moduleVersionItem: [${moduleVersionItem?.moduleId} -> $moduleVersion]")
        Log.d("SubscribeTAG", "carouselItem: [${carouselItem.moduleId} -> $carouselItemVersion]")
        Log.d(
            "SubscribeTAG",
            "isModuleUpdateAvailable: [$isNewerVersion && $isModuleFileExists] = $result"
        )
        return result
    }

    /**
     * The request is tagged "moduleVersion.json", and onSuccess and onError use that tag to find
     * its result. An exception here is only logged, and the list is not built.
     */
    private fun initModuleVersions() {
        try {
            val appFolderName = Constants.getAppFolderName(packageName)
            val url = "${Constants.CONTENT_SERVER}/$appFolderName" + "Module/moduleVersion.json"
            val moduleVersions = ApiClient.getApiAssetsClient().getModuleVersions(url)
            getApiCaller(this).callService(moduleVersions, "moduleVersion.json")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SubscribeTAG", "getModuleVersions() Exception: --> $e")
        }
    }

    override fun onSuccess(body: String?, endPoint: String?) {
        when (endPoint) {
            "moduleVersion.json" -> {
                // The parsed versions must be stored before setUpModuleLayout, because the adapter
                // and the tap handler read mModuleVersions.
                mModuleVersions = Gson().fromJson(body, ModuleVersions::class.java)
                setUpModuleLayout()
            }
            else -> {}
        }
    }

    override fun onError(error: String?, endPoint: String?) {
        when (endPoint) {
            "moduleVersion.json" -> {
                // The list is still built without version data; with null versions
                // isModuleUpdateAvailable always returns false, so no update prompts appear.
                mModuleVersions = null
                setUpModuleLayout()
            }

            else -> {}
        }
    }

    /**
     * checkIfModuleFileExists looks for the same JSON file this removes, so after the rebuild the
     * module shows as not downloaded.
     */
    private fun deleteModule(carouselItem: CarouselModel) {
        /**
         * Deletes the html folder contents inside a particular module ID folder.
         * Deletes the Module JSON of a particular module ID folder.
         */
        mFileHelper?.deleteDir(File(fileDirectoryPath() + "Module/${carouselItem.moduleId}/html/"))
        mFileHelper?.deleteDir(File(fileDirectoryPath() + "Module/${carouselItem.moduleId}/${carouselItem.moduleId}.json"))
        setUpModuleLayout()
    }

    private fun confirmDownloadModule(
        view: View?,
        item: CarouselModel,
        isUpdate: Boolean,
        isDelete: Boolean = false
    ) {
        // Delete takes priority over update, and update over a plain download, when choosing the
        // prompt text.
        val msg = when {
            isDelete -> getString(R.string.confirm_delete_module)
            isUpdate -> getString(R.string.confirm_download_update_module)
            else -> getString(R.string.confirm_download_module)
        }
        // The first handler only closes the dialog, except when an update is declined: then the
        // already downloaded version still opens. The second handler deletes the module, or
        // downloads it using the update or full zip URL.
        showYesNoAlertDialog(item.itemText, msg, {
            it.cancel()
            if (!isDelete && isUpdate) {
                explodeAndNavigate(view, item)
            }
        }, {
            it.cancel()
            if (isDelete) {
                deleteModule(item)
            } else {
                downloadModuleZip(item, isUpdate)
            }
        })
    }

    /**
     * Updates come from the "Module/Update/" path and new modules from "Module/"; both are saved
     * as <moduleId>.zip in the module's own folder.
     */
    private fun downloadModuleZip(item: CarouselModel, isUpdate: Boolean) {
        try {
            val appFolderName = Constants.getAppFolderName(packageName)
            val url = if (isUpdate) {
                "${Constants.CONTENT_SERVER}/$appFolderName" + "Module/Update/${item.moduleId}.zip"
            } else {
                "${Constants.CONTENT_SERVER}/$appFolderName" + "Module/${item.moduleId}.zip"
            }

            val zipFileName = "${item.moduleId}.zip"

            val dirSavePath = fileDirectoryPath() + "Module/" + item.moduleId

            mProgressDialog?.setMessage(getString(R.string.initiating_download))
            mProgressDialog?.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.cancel_download)
            ) { dialogInterface, i ->
                if (mDownloadId != null) {
                    PRDownloader.cancel(mDownloadId!!)
                    mFileHelper?.deleteDir(File(dirSavePath))
                    AppUtility.showToast(this, getString(R.string.cancelled))
                } else {
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                }
            }

            // The button is made visible again because onDownloadFinish hides it during
            // extraction.
            mProgressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.VISIBLE
            mProgressDialog?.show()
            // The module folder is emptied before the download starts, so a failed or cancelled
            // update also removes the old content.
            mFileHelper?.deleteDir(File(dirSavePath))

            // Every listener callback updates mProgressDialog, so the dialog must exist before
            // this call.
            mDownloadId = mFileHelper?.download(url, dirSavePath, zipFileName, object : IDownloadListener {
                        override fun onProgress(progressPercent: Int, progressSize: String) {
                            mProgressDialog?.setMessage("${getString(R.string.downloading)} ($progressPercent%)\n$progressSize")
                        }

                        override fun onFinish(filePath: String) {
                            Log.d("FileTAG", "Downloading finished")
                            onDownloadFinish(filePath, dirSavePath)
                        }

                        override fun onError(
                            responseCode: Int?,
                            errorMsg: String
                        ) {
                            // The folder is cleared on every error, but the dialog is dismissed
                            // and a toast shown only when the error message is non-empty.
                            mFileHelper?.deleteDir(File(dirSavePath))
                            if (errorMsg.isNotEmpty()) {
                                mProgressDialog?.dismiss()
                                AppUtility.showToast(this@ModuleActivity, errorMsg)
                            }
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog?.dismiss()
            Log.e("FileTAG", "downloadModuleZip() Exception: --> $e")
        }
    }

    /**
     * Hiding the cancel button prevents cancelling during extraction. The extract callback
     * dismisses the dialog, which ends the isDownloadInProgress guard, and then rebuilds the list.
     */
    private fun onDownloadFinish(filePath: String, dirExtractPath: String) {
        mProgressDialog?.setMessage(this.getString(R.string.finishing_up))
        mProgressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
        mFileHelper?.extract(filePath, false, dirExtractPath) { _ ->
            mProgressDialog?.dismiss()
            setUpModuleLayout()
        }
    }

    /**
     * A module counts as downloaded only when Module/<id>/<id>.json exists as a regular file; a
     * null id gives the path "Module/null/null.json".
     */
    fun checkIfModuleFileExists(moduleId: String?): Boolean {

        return try {
            val json = fileDirectoryPath() + "Module/${moduleId}/$moduleId.json"
            val file = File(json)
            file.exists() && file.isFile
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Requires setOrientedLayout to have created the dialog, because it is dereferenced with !!.
     */
    private fun isDownloadInProgress(): Boolean {
        return mProgressDialog!!.isShowing
    }

    /**
     * For each module type an interstitial may be checked before navigation; unrecognised types do
     * nothing.
     */
    private fun typeOfModuleSelected(carouselItem: CarouselModel) {

        when (carouselItem.itemType) {
            "Html" -> {
                if (showAds(AdType.INTERSTITIAL, AdSubType.HTML)) {
                    checkInterstitialAds()
                }
                moveToHtmlModule(carouselItem)
            }
            "Quiz" -> {
                if (showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_NEXT)) {
                    checkInterstitialAds()
                }
                moveToQuiz(carouselItem)
            }
            "Video" -> {
                if (showAds(AdType.INTERSTITIAL, AdSubType.BLANKS_NEXT)) {
                    checkInterstitialAds()
                }
                moveToVideoCategory(carouselItem)
            }
            "Matching" -> {
                if (showAds(AdType.INTERSTITIAL, AdSubType.MATCHING_NEXT)) {
                    checkInterstitialAds()
                }
                moveToMatchingModule(carouselItem)
            }
            "Blanks" -> {
                if (showAds(AdType.INTERSTITIAL, AdSubType.BLANKS_NEXT)) {
                    checkInterstitialAds()
                }
                moveToFillInTheBlank(carouselItem)
            }
        }
    }

    /**
     * The card's category must be non-null with at least one entry, and only the first category's
     * content is read. Example: 2 categories opens the category list; 1 category with 3 contents
     * opens the sub-category screen at index 0; 1 content opens that content directly.
     */
    private fun moveToVideoCategory(item: CarouselModel) {
        val moduleCategory = item.moduleCategory!!
        val jsonFilePath = "Module/${moduleCategory.moduleId}/${moduleCategory.categories[0].filePath}"

        val moduleContent = BaseActivity.moduleContent(jsonFilePath, this)
        when {
            moduleCategory.categories.size > 1 -> {
                ModuleCategoryActivity.navigateToMe(this, moduleCategory)
            }
            moduleContent.contents.size > 1 -> {
                ModuleSubCategoryAcivity.navigateToMe(this, moduleContent, moduleCategory, 0)
            }
            else -> {
                ContentActivity.navigateToMe(
                    this,
                    moduleContent,
                    moduleCategory.moduleId,
                    moduleCategory.categories[0].categoryName,
                    0,
                    moduleCategory.isScreenShotEnabled
                )
            }
        }
    }

    /**
     * The quiz category and the module's relative root path are passed as the "module_module" and
     * "semi_path" extras.
     */
    private fun moveToQuiz(item: CarouselModel) {
        val rootPath = "Module/${item.moduleId}/"
        val intent = Intent(this, QuizCategoryActivity::class.java)
        intent.putExtra("module_module", item.moduleQuizCategory as Serializable)
        intent.putExtra("semi_path", rootPath)
        startActivity(intent)
    }

    private fun moveToFillInTheBlank(item: CarouselModel) {

        val rootPath = "Module/${item.moduleId}/"
        // The root path is stored on the category object before it is passed to the
        // fill-in-the-blank screen.
        item.moduleCategory?.rootPath = rootPath

        FillInTheBlankCategoryActivity.navigateToMe(this, item.moduleCategory!!, rootPath)
    }

    /**
     * Unlike Html and Video, a single category always opens the sub-category screen, even when it
     * has only one content.
     */
    private fun moveToMatchingModule(item: CarouselModel) {
        val moduleCategory = item.moduleCategory!!
        val jsonFilePath = "Module/${item.moduleId}/${moduleCategory.categories[0].filePath}"

        val moduleContent = BaseActivity.moduleContent(jsonFilePath, this)
        when {
            moduleCategory.categories.size > 1 -> {
                ModuleCategoryActivity.navigateToMe(this, moduleCategory)
            }
            else -> {
                ModuleSubCategoryAcivity.navigateToMe(this, moduleContent, moduleCategory, 0)
            }
        }
    }

    /**
     * Uses the same three-way choice as moveToVideoCategory: category list, then sub-category
     * list, then the first content directly.
     */
    private fun moveToHtmlModule(item: CarouselModel) {
        val moduleCategory = item.moduleCategory!!
        val jsonFilePath = "Module/${moduleCategory.moduleId}/${moduleCategory.categories[0].filePath}"

        val moduleContent = BaseActivity.moduleContent(jsonFilePath, this)
        when {
            moduleCategory.categories.size > 1 -> {
                ModuleCategoryActivity.navigateToMe(this, moduleCategory)
            }
            moduleContent.contents.size > 1 -> {
                ModuleSubCategoryAcivity.navigateToMe(this, moduleContent, moduleCategory, 0)
            }
            else -> {
                ContentActivity.navigateToMe(
                    this,
                    moduleContent,
                    moduleCategory.moduleId,
                    moduleCategory.categories[0].categoryName,
                    0,
                    moduleCategory.isScreenShotEnabled
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Redraws every card, removes the banner and recalculates the list margins now that the banner
     * is gone.
     */
    override fun OnItemSuccessfullyPurchased() {
        list_horizontal.adapter!!.notifyDataSetChanged()
        removeBanner()
        setCategoryListMargin()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Music, the mute icon, margins and ads are refreshed on every resume. While a download dialog
     * is showing, initial is skipped so the running download and its progress are not disturbed.
     */
    override fun onResume() {
        super.onResume()
        setCategoryListMargin()
        setBackgroundMusic(mRootManifest?.audio)
        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)

        checkForAds(AdSubType.ACTIVITY_BANNER, AdSubType.ACTIVITY_INTER)

        if (isSubscribeApp()) {
            if (isDownloadInProgress())
                return
            initial()
        } else {
            initial()
        }
    }
}
