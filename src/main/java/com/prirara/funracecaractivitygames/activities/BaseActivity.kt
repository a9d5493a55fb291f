/*
 * Shared base for the app's screens. It holds static readers that parse JSON files in filesDir,
 * dialog helpers, a simple list screen, the parental gate, the purchase flow and banner and
 * interstitial ads. A successful purchase sets the ITEM_PURCHASED preference, removes the banner
 * and notifies the listener from setOnIItemPurchased; isItemPurchased then suppresses ads. The
 * banner sits at the bottom of the content frame, and a view with id list_horizontal gets a
 * matching bottom margin so the two don't overlap. Network replies arrive through onSuccess and
 * onError, which subclasses can override.
 */
package com.prirara.funracecaractivitygames.activities

import ads.Ads
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import billing.BillingStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.enums.AdSubType
import com.prirara.funracecaractivitygames.enums.AdType
import com.prirara.funracecaractivitygames.models.Audio
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiCaller
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import java.io.File
import java.lang.reflect.Type

open class BaseActivity : FragmentActivity(), IDialogSingle {

    companion object {
        /**
         * Preference key written true by afterProductPurchased and read by isItemPurchased.
         */
        const val ITEM_PURCHASED = "is_item_purchased"

        /**
         * Each call builds a new Gson and reads the whole file synchronously on the calling
         * thread; a missing file or malformed JSON throws rather than returning null.
         */
        private fun <T> read(context: Context, path: String, type: Type): T =
            Gson().fromJson(File(context.filesDir, path).readText(), type)

        fun rootManifest(context: Context): Manifest = read(context, "Manifest.json", Manifest::class.java)

        fun userManifest(context: Context): UserModel = read(context, "User.json", UserModel::class.java)

        /**
         * With s = "m1" the file read is filesDir/Module/m1.json.
         */
        fun moduleManifest(s: String, context: Context): ModuleManifest =
            read(context, "Module/$s.json", ModuleManifest::class.java)

        /**
         * moduleQuizCategory reads this same path but as a list, so the file's JSON shape decides
         * which reader fits.
         */
        fun moduleCategory(s: String, moduleId: String, context: Context): ModuleCategory =
            read(context, "Module/$s/$moduleId.json", ModuleCategory::class.java)

        /**
         * A TypeToken keeps the ArrayList element type, which a plain class literal loses to
         * erasure.
         */
        fun moduleQuizCategory(s: String, moduleId: String, context: Context): ArrayList<ModuleQuizCategory> =
            read(context, "Module/$s/$moduleId.json", object : TypeToken<ArrayList<ModuleQuizCategory>>() {}.type)

        /**
         * path is relative to filesDir, e.g. Module/m1/cat1.json as built by
         * ModuleCategoryActivity.
         */
        fun moduleContent(path: String, context: Context): ModuleContent =
            read(context, path, ModuleContent::class.java)
    }

    private var mIItemPurchased: IItemPurchased? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mBanner: View? = null

    /**
     * Both SKUs derive from the running package name, e.g. package a.b gives a.b.unlock_all and
     * a.b.membership.
     */
    private val unlockSku get() = "$packageName.unlock_all"
    private val membershipSku get() = "$packageName.membership"

    /**
     * The trailing slash lets callers append relative paths directly, as setParentSectionImage
     * does with "Assets/".
     */
    fun fileDirectoryPath() = filesDir.absolutePath + "/"

    /**
     * Parses Manifest.json again on every call.
     */
    fun isSubscribeApp() = rootManifest(this).isSubscribeApp

    /**
     * Must run before getFirebaseAnalytics, which otherwise returns null.
     */
    fun firebaseAnalyticsInstance() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    fun getFirebaseAnalytics() = mFirebaseAnalytics

    /**
     * Returns a new ApiCaller each time; its results are posted to this activity's onSuccess or
     * onError on the main thread.
     */
    fun getApiCaller(activity: BaseActivity) = ApiCaller(activity)

    open fun onSuccess(body: String?, endPoint: String?) {}

    open fun onError(error: String?, endPoint: String?) {}

    fun setBackgroundMusic(audio: Audio?) = MusicUtility(this).playBackground(audio)

    fun showYesNoAlertDialog(
        title: String? = null,
        message: String,
        noAction: ((DialogInterface) -> Unit)? = null,
        yesAction: (DialogInterface) -> Unit
    ) {
        // Back and outside taps are disabled, so the dialog closes only through Yes or No.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(R.string.yes) { dialog, _ -> yesAction(dialog) }
            .setNegativeButton(R.string.no) { dialog, _ -> noAction?.invoke(dialog) ?: dialog.cancel() }
            .show()
    }

    fun showSimpleAlertDialog(title: String?, message: String, okAction: ((DialogInterface) -> Unit)?) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, _ -> okAction?.invoke(dialog) }
            .show()
    }

    /**
     * Yes calls finishAffinity, ending this activity and those below it in the task; No just
     * closes the dialog.
     */
    fun showExitDialog(title: String?, message: String) = showYesNoAlertDialog(title, message) { finishAffinity() }

    /**
     * Replaces the activity's whole content with activity_list; onPick gets the tapped row index,
     * which matches the index into names.
     */
    protected fun showList(title: String?, names: List<String?>, onPick: (Int) -> Unit) {
        setContentView(R.layout.activity_list)
        findViewById<TextView>(R.id.titleTv).text = title
        findViewById<ListView>(R.id.listView).apply {
            adapter = ArrayAdapter(this@BaseActivity, android.R.layout.simple_list_item_1, names)
            setOnItemClickListener { _, _, position, _ -> onPick(position) }
        }
    }

    /**
     * The image path is filesDir/Assets/ plus the manifest's parentSection image name.
     */
    fun setParentSectionImage(imageView: ImageView) =
        imageView.setImageFromFile(fileDirectoryPath() + "Assets/" + rootManifest(this).parentSection?.image)

    fun openParentSection() {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            // Runs only after a correct parental answer; the !! throws if the manifest has no
            // parentSection.
            override fun onSuccess() = WebViewActivity.navigateToMe(
                this@BaseActivity, rootManifest(this@BaseActivity).parentSection!!.url, getString(R.string.back)
            )
        }).show(supportFragmentManager, "Parental Lock")
    }

    fun setOnIItemPurchased(iItemPurchased: IItemPurchased) {
        mIItemPurchased = iItemPurchased
    }

    fun isItemPurchased() = SharedPrefManager.getInstance(this).getBooleanByKey(ITEM_PURCHASED)

    /**
     * BillingStore reports a boolean: true runs afterProductPurchased, false only shows a toast.
     */
    private fun purchase(sku: String) = BillingStore.purchase(sku) { paid ->
        if (paid) afterProductPurchased() else AppUtility.showToast(this, getString(R.string.purchase_not_completed))
    }

    override fun onSingleButtonClick() = purchase(unlockSku)

    fun buyMembership() = purchase(membershipSku)

    /**
     * Either SKU counts as a prior purchase; this check does not write the ITEM_PURCHASED
     * preference.
     */
    fun hasPreviouslyPurchased() = BillingStore.isOwned(unlockSku) || BillingStore.isOwned(membershipSku)

    fun afterProductPurchased() {
        // The flag is stored first, so removeBanner and the listener already see isItemPurchased
        // as true.
        SharedPrefManager.getInstance(this).setBooleanForKey(true, ITEM_PURCHASED)
        removeBanner()
        mIItemPurchased?.OnItemSuccessfullyPurchased()
    }

    // Ads: none once purchased
    fun showAds(adType: AdType, adSubType: AdSubType) = !isItemPurchased()

    fun checkForBannerAd(adSubType: AdSubType) {
        // mBanner stops a second banner on repeated calls; showAds ignores its arguments and
        // depends only on the purchase flag.
        if (mBanner == null && showAds(AdType.BANNER, adSubType)) {
            // Converts dp to pixels, e.g. a dp value of 50 at density 2.0 gives 100 px.
            val height = (Ads.BANNER_HEIGHT_DP * resources.displayMetrics.density).toInt()
            mBanner = Ads.banner(this).also {
                findViewById<ViewGroup>(android.R.id.content)
                    .addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
            }
        }
        // Runs even when no banner is added, keeping the list margin in step with the current
        // banner state.
        setCategoryListMargin()
    }

    fun checkForAds(bannerSubType: AdSubType, interSubType: AdSubType) {
        checkForBannerAd(bannerSubType)
        if (showAds(AdType.INTERSTITIAL, interSubType)) checkInterstitialAds()
    }

    fun checkInterstitialAds() = Ads.showInterstitial()

    fun removeBanner() {
        // The cast expects the banner to still have a parent.
        mBanner?.let { (it.parent as ViewGroup).removeView(it) }
        mBanner = null
        setCategoryListMargin()
    }

    fun setCategoryListMargin() {
        // Screens without list_horizontal skip this; otherwise the bottom margin becomes the
        // banner's pixel height, or 0 without a banner, and requestLayout applies it.
        val list = findViewById<View>(R.id.list_horizontal) ?: return
        (list.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = mBanner?.layoutParams?.height ?: 0
        list.requestLayout()
    }
}
