package malayalam.videostatus.status.malayalamvideostatus.presentervid

import com.rx2androidnetworking.Rx2ANRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import malayalam.videostatus.status.malayalamvideostatus.viewvid.BaseViewvid

/**
 * Sends the request off the main thread; its parsed result or its error reaches the view on the
 * main thread, with showProgress and hideProgress around it.
 */
fun <T> requestvid(view: BaseViewvid, request: Rx2ANRequest, type: Class<T>, success: (T) -> Unit) {
    view.showProgress()
    request.getObjectObservable(type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            view.hideProgress()
            success(it)
        }, {
            view.hideProgress()
            view.error(it)
        })
}
