/*
 * Decides whether a share can go ahead and, if so, opens the upload screen. bind reads the beam,
 * the content type and either share details or an integration list from the extras. After a
 * network check it zips the beam size, the active integration count and the Wi-Fi state into a
 * ShareSize. A large share off Wi-Fi goes to the view for confirmation; any other share goes
 * straight to onShareConfirmedClick. That method logs analytics, shows a dialog when a selected
 * Instagram or Facebook app is missing or unusable, and otherwise starts UploadActivity, with each
 * subscription registered on the presenter.
 */
package com.obvavo.beam.presentation.share

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.share.upload.UploadActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.share.FacebookAppStatus
import com.obvavo.beam.repositories.share.FacebookSdkShareRepository
import com.obvavo.beam.repositories.share.InstagramShareRepository
import com.obvavo.beam.tools.ApplicationStatus
import com.obvavo.beam.tools.PlayStoreUtils
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import kotlin.math.roundToInt

class ShareRequirementsPresenter(
  private val integrationsRepository: IntegrationsRepository,
  private val instagramShareRepository: InstagramShareRepository,
  private val facebookSdkShareRepository: FacebookSdkShareRepository,
  private val recordFilesRepository: RecordFilesRepository,
  private val networkStateRepository: NetworkStateRepository,
  private val analyticsRepository: AnalyticsRepository

) : BasePresenter<ShareRequirementsContract.View>(), ShareRequirementsContract.Presenter {

  override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
    // The beam and content type must be present, but shareDetails and socialToBeamMore may be
    // null, and which one is set decides the extras passed on to the upload screen.
    beam = extras!!.getParcelable<Beam>("beamKey")!!
    shareContentType = extras.getSerializable("content_type") as ShareContentType
    shareDetails = extras.getParcelable(SHARE_DETAILS_EXTRA_KEY)
    socialToBeamMore = extras.getParcelableArrayList("social_integrations")
    // The network check runs first, so no size query starts while offline, and any failure goes to
    // BindErrorHandler.
    networkStateRepository.requireNetworkConnectedOrError()
      .andThen(getShareSize())
      .subscribe(
        {
          // Example: a 4 MB beam sent to 3 integrations gives 12 MB in total, which reaches the
          // limit of 10, so off Wi-Fi the user is asked first; on Wi-Fi, or below 10, the share
          // proceeds.
          if (!it.isOnWifi && it.totalSizeInMB >= SHARE_SIZE_LIMIT) {
            view.showNoWifiCheck(it)
          } else {
            onShareConfirmedClick(it)
          }
        },
        BindErrorHandler(view)
      )
      .register(this)
  }

  private fun getShareSize(): Single<ShareSize> {
    // Each source gives one value, and the Wi-Fi state uses firstOrError so the zip uses the
    // current state instead of waiting for later changes.
    return Single.zip(
      recordFilesRepository.getActiveBeamSize(shareContentType),
      integrationsRepository.getActiveIntegrations()
        .map(IntegrationCountMapper.instance),
      networkStateRepository.observeIsOnWifi().firstOrError(),
      Function3<Long, Int, Boolean, ShareSize> { size, integrationsCount, isOnWifi ->
        ShareSize(size, integrationsCount, isOnWifi)
      }
    )
  }

  /**
   * Each store or settings opener closes this screen afterwards, so the user must start the share
   * again after fixing the app.
   */
  override fun openInstagramPlayStore() {
    PlayStoreUtils.open(currentActivity(), "com.instagram.android")
    view.finish()
  }

  override fun openInstagramSettings() {
    PlayStoreUtils.openSettings(currentActivity(), "com.instagram.android")
    view.finish()
  }

  override fun openFacebookPlayStore() {
    PlayStoreUtils.open(currentActivity(), "com.facebook.katana")
    view.finish()
  }

  override fun openFacebookSettings() {
    PlayStoreUtils.openSettings(currentActivity(), "com.facebook.katana")
    view.finish()
  }

  /**
   * This is part of the contract, so it runs from bind and can also be called by the view with the
   * same ShareSize.
   */
  override fun onShareConfirmedClick(shareSize: ShareSize) {
    logShareEvents(shareSize)
    // The network is checked again because this call can come well after bind.
    networkStateRepository.requireNetworkConnectedOrError()
      .andThen(getSocialIntegrations())
      .subscribe(
        {
          // Only enabled integrations are checked for app requirements.
          val selectedIntegrations = it.filter { it.enabled }
          val hasInstagram = selectedIntegrations.any { it.type == SocialType.INSTAGRAM }
          val hasFacebook = selectedIntegrations.any { it.type == SocialType.FB }
          // Both app statuses are read even when that platform is not selected, and only the when
          // below decides which status matters.
          val instagramAppStatus = instagramShareRepository.checkAppStatus(currentActivity())
          val facebookAppStatus =
            facebookSdkShareRepository.checkFacebookAppStatus(currentActivity())
          // The branch order sets the priority: Instagram problems are shown before Facebook ones,
          // only the first match shows a dialog, and the upload starts only when nothing matches.
          when {
            hasInstagram && instagramAppStatus == ApplicationStatus.NOT_INSTALLED -> view.showInstallInstagramAppDialog()
            hasInstagram && instagramAppStatus == ApplicationStatus.DISABLED -> view.showEnableInstagramAppDialog()
            hasFacebook && facebookAppStatus == FacebookAppStatus.NOT_INSTALLED -> view.showInstallFacebookAppDialog()
            hasFacebook && facebookAppStatus == FacebookAppStatus.DISABLED -> view.showEnableFacebookAppDialog()
            hasFacebook && facebookAppStatus == FacebookAppStatus.FACEBOOK_LITE_INSTALLED -> view.showFacebookLiteInstalledAppDialog()
            else -> startUpload(shareSize.totalSizeInMB)
          }
        },
        ConfirmErrorHandler(view)
      )
      .register(this)
  }

  /**
   * An integration list passed in the extras is used as it is; otherwise the full stored list
   * comes from the repository.
   */
  private fun getSocialIntegrations(): Single<List<SocialIntegration>> {
    val integrations = socialToBeamMore
    return if (integrations != null) {
      Single.just(integrations)
    } else {
      integrationsRepository.get()
    }
  }

  /**
   * Nothing is logged without shareDetails, and the logged size is the single beam's rounded MB,
   * not multiplied by the integration count.
   */
  private fun logShareEvents(shareSize: ShareSize) {
    val details = shareDetails
    if (details != null) {
      analyticsRepository.logEvent(
        EventType.BEAM_NAME,
        if (details.name.isEmpty()) EventParameter.EMPTY else EventParameter.FILLED
      )

      analyticsRepository.logEvent(
        EventType.BEAM_DESCRIPTION,
        if (details.description.isEmpty()) EventParameter.EMPTY else EventParameter.FILLED
      )

      analyticsRepository.logEvent(
        EventType.BEAM_PACKAGE,
        if (beam.premium) EventParameter.PRO else EventParameter.FREE
      )

      analyticsRepository.logEvent(EventType.BEAM_SIZE, shareSize.beamSizeInMB.roundToInt().toString())
      analyticsRepository.logEvent(EventType.BEAM_TO, shareSize.integrationsCount.toString())
    }
  }

  /**
   * contentSize is the total MB across integrations, and this screen finishes right after the
   * upload screen is launched.
   */
  private fun startUpload(contentSize: Int) {
    view.startActivity(UploadActivity::class.java) {
      putExtra("content_size", contentSize)
      putExtra("content_type", shareContentType)
      val details = shareDetails
      if (details != null) {
        putExtra("name", details.name)
        putExtra("description", details.description)
      } else {
        putExtra("social_integrations", socialToBeamMore)
      }
      putExtra("beamKey", beam)
    }
    view.finish()
  }

  override fun onDialogCancel() {
    view.finish()
  }

  private fun currentActivity() = view.activity

  /**
   * Reduces the active integration list to its count for the zip, using one shared instance.
   */
  private class IntegrationCountMapper : Function<List<SocialIntegration>, Int> {
    override fun apply(t: List<SocialIntegration>): Int {
      return t.size
    }

    companion object {
      val instance = IntegrationCountMapper()
    }
  }

  /**
   * Set in bind; reading them before bind throws.
   */
  private lateinit var shareContentType: ShareContentType
  private lateinit var beam: Beam

  private var shareDetails: ShareDetails? = null
  private var socialToBeamMore: ArrayList<SocialIntegration>? = null

  /**
   * Shows the error through the view, which alerts and goes back.
   */
  private class BindErrorHandler(private val view: ShareRequirementsContract.View) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
      view.handleErrorAndShowAlertAndBack(throwable)
    }
  }

  private class ConfirmErrorHandler(private val view: ShareRequirementsContract.View) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
      view.handleErrorAndShowAlertAndBack(throwable)
    }
  }

  companion object {
    const val SHARE_DETAILS_EXTRA_KEY = "shareDetails"
    /**
     * Megabytes, compared inclusively with totalSizeInMB.
     */
    const val SHARE_SIZE_LIMIT = 10
  }
}
