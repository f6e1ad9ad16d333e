/*
 * Inflates the settings layout and wires its more-apps text to open AdsvidActivity with the slide
 * transition.
 */
package malayalam.videostatus.status.malayalamvideostatus.fragmentsvid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.activityvid.AdsvidActivity
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithAnimation

/** The Setting tab: it opens the maker's other apps. */
class FragmentSettingvid : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
            FragmentSettingvid().apply {
                // No arguments are read; the Bundle only keeps the usual newInstance form.
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settingvid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isFinish is false, so the tabs stay on the back stack and back returns to them.
        view.findViewById<View>(R.id.tvMoreApps).setOnClickListener {
            NewIntentWithAnimation(requireActivity(), AdsvidActivity::class.java, true, false)
        }
    }
}
