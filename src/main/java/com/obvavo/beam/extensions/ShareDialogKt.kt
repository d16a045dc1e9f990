/*
 * Turns the callback-based Facebook ShareDialog into a Single. The callback is registered on the
 * dialog, then show opens it. The dialog calls exactly one of success, cancel or error, and that
 * call becomes the Single's only signal. If the subscriber has already been disposed, the result
 * is dropped.
 */
package com.obvavo.beam.extensions

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.widget.ShareDialog
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Single

/**
 * Results arrive only if the activity forwards onActivityResult to callbackManager. Without a post
 * id the item gets ShareItem.ID_NOT_PROVIDED; a cancel becomes UserActionCancelledException.
 */
fun ShareDialog.rxShareContent(callbackManager: CallbackManager, content: ShareContent<*, *>): Single<ShareItem> =
        Single.create { emitter ->
            registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    if (!emitter.isDisposed) emitter.onSuccess(ShareItem(result.postId ?: ShareItem.ID_NOT_PROVIDED))
                }

                override fun onCancel() {
                    if (!emitter.isDisposed) emitter.onError(UserActionCancelledException())
                }

                override fun onError(error: FacebookException) {
                    if (!emitter.isDisposed) emitter.onError(error)
                }
            })
            // Opened only after the callback is registered, and only when the Single is
            // subscribed.
            show(content)
        }
