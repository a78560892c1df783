package com.prilano.BigBoss.fragment.intro

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.prilano.BigBoss.R
import com.prilano.BigBoss.util.Extra

/**
 * Key for the second argument Bundle entry; it is written by newInstance and read back in
 * onCreate.
 */
private val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [IntroFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class IntroFragment : Fragment() {

    private var position: Int = 0
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var uri: Uri? = null
        // Positions outside 0..4 leave uri null.
        when (position) {
            0 -> {
                // "res:/" followed by a resource id is the URI form Fresco uses for app resources.
                uri = Uri.parse("res:/" + R.drawable.intro1)
            }

            1 -> {
                uri = Uri.parse("res:/" + R.drawable.intro2)

            }
            2 -> {
                uri = Uri.parse("res:/" + R.drawable.intro3)

            }
            3 -> {
                uri = Uri.parse("res:/" + R.drawable.intro4)

            }
            4 -> {
                uri = Uri.parse("res:/" + R.drawable.intro5)

            }
        }


        // Runs after onCreate, so position has already been read from the arguments.
        view.findViewById<SimpleDraweeView>(R.id.image).setImageURI(uri,activity)


        Log.d("xxx","xxx "+ Fresco.getImagePipeline().isInBitmapMemoryCache(uri))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, position stays 0 and param2 stays null.
        arguments?.let {
            position = it.getInt(Extra.EXTRA_POSITION)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Fails fast if the host doesn't implement the listener, so onButtonPressed never needs a type
     * check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to a detached activity.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param position Index of the intro page.
         * @param param2 Parameter 2.
         * @return A new instance of fragment IntroFragment.
         */
        @JvmStatic
        fun newInstance(position: Int, param2: String) =
                IntroFragment().apply {
                    // Arguments go in a Bundle so that position and param2 survive fragment
                    // re-creation.
                    arguments = Bundle().apply {
                        putInt(Extra.EXTRA_POSITION, position)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
